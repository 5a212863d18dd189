package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JLabel;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * A field of a form ({@code mi} with label, {@code mf} without): {@code lcss} (with label),
 * {@code css}, {@code column}, optionally {@code class} (the class of the field, else the field of
 * the column), {@code l} (the label text), {@code fg} and {@code font} of the label.
 *
 * <p>An element {@code mi} without places sets the defaults of the labels of the fields of its
 * form: {@code fg} and {@code font}.
 */
class XtMaskItemNode implements TableNode {

    protected final boolean isFieldOnly;
    protected final String myTag;

    /**
     * By default an element with label, tag mi.
     */
    XtMaskItemNode() {
        this(false, "mi");
    }

    XtMaskItemNode(boolean isFieldOnly, String tagname) {
        this.isFieldOnly = isFieldOnly;
        this.myTag = tagname;
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
        }
        String lcss = null;
        // An mi without lcss is not a field but sets the label defaults; an mf always needs css.
        if (!isFieldOnly) {
            if (!reader.tryStartTag("lcss")) {
                // Reads the rest of the element up to its end tag; no item is made.
                readDefaults(reader, inout);
                return;
            }
            lcss = reader.readXml();
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        String css = reader.readXml();
        if (!reader.tryStartTag("column")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
        }
        String columnName = reader.readXml().trim();
        String type = reader.tryStartTag("class") ? reader.readXml().trim() : null;
        // Only an element with label reads l; otherwise the text stays null and the item's own
        // label text is kept.
        String label = !isFieldOnly && reader.tryStartTag("l") ? reader.readXml() : null;
        // fg and font fall back to the form's defaults, so a defaults element changes only the
        // fields that follow it in the description.
        Color foreground = XtTableNode.xmlToColor(reader,
                DefaultsHelper.getColor(inout.getDefaults(), Defaults::getMaskLabelForeground), "fg");
        Font font = XtTableNode.xmlToFont(reader, DefaultsHelper.getFont(inout.getDefaults(), Defaults::getMaskLabelFont),
                "font");
        if (!reader.checkEndTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + myTag);
        }

        MaskItem maskItem;
        try {
            // Reflection failures are turned into IOException, the one error the reader reports.
            maskItem = makeMaskItem(inout, columnName, type);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            throw new IOException("can't make field of class " + type + " for column " + columnName, exc);
        }
        // An item of null leaves the element out: it is neither listed nor placed.
        if (maskItem == null) {
            return;
        }
        // Items are listed in the order of the description.
        inout.getMaskItemList().add(maskItem);
        // Called before anything is placed in the panel.
        insertIntoItemModel(label, type, lcss, css);
        if (!isFieldOnly) {
            Component labelComponent = maskItem.getLabel();
            // The text is set only on a JLabel and only when l was given; other label components
            // get only fg and font.
            if (labelComponent instanceof JLabel jlabel && label != null) {
                jlabel.setText(label);
            }
            if (labelComponent != null) {
                if (foreground != null && !(foreground instanceof RdNullColor)) {
                    labelComponent.setForeground(foreground);
                }
                if (font != null && !(font instanceof RdNullFont)) {
                    labelComponent.setFont(font);
                }
            }
            // The label goes into the panel before the field.
            addLabel(inout, labelComponent, lcss, maskItem);
        }
        addField(inout, maskItem.getField(), css);
    }

    private void readDefaults(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        // No fallback is given, so only an fg actually written changes the default; a part not
        // given leaves its default as it was.
        Color foreground = XtTableNode.xmlToColor(reader, null, "fg");
        if (foreground != null) {
            inout.getDefaults().setMaskLabelForeground(foreground);
        }
        // The font is read against the label font of the parent defaults.
        Font font = XtTableNode.xmlToFont(reader, DefaultsHelper.getParentFont(inout.getDefaults(), Defaults::getMaskLabelFont),
                "font");
        if (font != null) {
            inout.getDefaults().setMaskLabelFont(font);
        }
        if (!reader.checkEndTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + myTag);
        }
    }

    /**
     * Makes the item of the column: with the field of the given class, else the field of the
     * column; for a column the model does not have, an empty place (which keeps the column's name
     * in the mask builder), or null to leave the element out.
     */
    protected MaskItem makeMaskItem(XmlToTableOptions prvOpts, String columnName, String type)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // findColumn gives -1 for a column the model does not have.
        int column = prvOpts.getDataModel().findColumn(columnName);
        if (column == -1) {
            // The mask builder (mustUse) keeps an empty place that remembers the column's name; a
            // form shown for data gets a plain empty item.
            return prvOpts.isMustUse() ? new RdEmptyMaskItem(columnName) : new EmptyMaskItem();
        }
        if (type == null) {
            return SimpleCnfMask.makeMaskItem(prvOpts.getTableMode(), prvOpts.getDataModel(), column, prvOpts.isAllNew(),
                    prvOpts.getModified(), prvOpts.getDialogPanel());
        }
        // The class is made through the context and must be a MaskField.
        MaskField field = ViewContexts.newInstanceOf(prvOpts.getContext(), type, MaskField.class);
        return SimpleCnfMask.makeMaskItem(prvOpts.getTableMode(), prvOpts.getDataModel(), column, field,
                prvOpts.isAllNew(), prvOpts.getModified(), prvOpts.getDialogPanel());
    }

    /**
     * Hook for the mask builder, which records the element in its model of the form's elements.
     */
    protected void insertIntoItemModel(String label, String type, String lcss, String css) {
        // a form shown for data keeps no model of its elements
    }

    protected void addLabel(XmlToTableOptions prvOpts, Component labelToAdd, String css, MaskItem mi) {
        // A null label places nothing, and the field is still placed.
        if (labelToAdd != null) {
            prvOpts.getPanel().add(labelToAdd, css);
        }
    }

    protected void addField(XmlToTableOptions prvOpts, Component fieldToAdd, String css) {
        // A null field places nothing.
        if (fieldToAdd != null) {
            prvOpts.getPanel().add(fieldToAdd, css);
        }
    }
}
