/*
 * Reads a choice element and adds a multi-value choice field for one data-model column, plus an
 * optional label, to the panel. The element tag is "ci" by default or a caller-supplied tag. The
 * tags come in a fixed order: label css (unless field-only), css, column, then optional label,
 * type, sizes, cols, border, colours and font, and finally free-order configuration tags. Missing
 * optional values fall back to the options' Defaults and are packed into ChoiceFieldOptions.
 * makeChoiceItem then builds the field and its mask item, which go into the mask item list.
 * Protected hooks let subclasses record the item or place the components differently.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;
import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;

class XtChoiceItemNode implements TableNode {

    /**
     * When true, the lcss and l tags are not read and only the field component is added, with no
     * label.
     */
    protected final boolean isFieldOnly;
    /**
     * The element tag checked at both start and end, so one parser class can serve several element
     * names.
     */
    protected final String myTag;

    XtChoiceItemNode() {
        this(false, "ci");
    }

    XtChoiceItemNode(boolean isFieldOnly, String tag) {
        this.isFieldOnly = isFieldOnly;
        this.myTag = tag;
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
        }
        // label css tag
        String lcss = readLabelCss(reader);
        // css tag
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        String css = reader.readXml();
        // sql column tag
        if (!reader.tryStartTag("column")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
        }
        String colname = reader.readXml();
        // label tag
        String l = null;
        if (!isFieldOnly) {
            if (reader.tryStartTag("l")) {
                l = reader.readXml();
            }
        }
        // type tag
        int type = inout.getDefaults().getChoiceType();
        if (reader.tryStartTag("t")) {
            type = Integer.parseInt(reader.readXml());
        }
        double vcolSize = inout.getDefaults().getChoiceVcolSize();
        if (reader.tryStartTag("vc")) {
            vcolSize = Double.parseDouble(reader.readXml());
        }
        // field column tag
        double fcolSize = inout.getDefaults().getChoiceFcolSize();
        if (reader.tryStartTag("fc")) {
            fcolSize = Double.parseDouble(reader.readXml());
        }
        double scolSize = inout.getDefaults().getChoiceScolSize();
        if (reader.tryStartTag("sc")) {
            scolSize = Double.parseDouble(reader.readXml());
        }
        // cols tag
        int cols = inout.getDefaults().getChoiceCols();
        if (reader.tryStartTag("cols")) {
            cols = Integer.parseInt(reader.readXml());
        }
        // border tags
        Border border = XtTableNode.xmlToBorder(reader, DefaultsHelper.getBorder(inout.getDefaults(), Defaults::getChoiceBorder), inout.getDefaults());
        // color tags
        Color bg = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(inout.getDefaults(), Defaults::getChoiceBackground), "bg");
        Color fg = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(inout.getDefaults(), Defaults::getChoiceForeground), "fg");
        // font
        Font font = XtTableNode.xmlToFont(reader, DefaultsHelper.getFont(inout.getDefaults(), Defaults::getChoiceFont), "font");
        // choice configuration
        ChoiceConfiguration cfg = readConfiguration(reader, inout);
        // Gaps, value/field css and cm come from the free-order configuration block, which is read
        // after the font.
        ChoiceFieldOptions cfo = ChoiceFieldOptions.makeOptions(type, vcolSize, fcolSize, scolSize, border, bg, fg, font, cfg.hgap, cfg.vgap, cols, cfg.vcss,
            cfg.fcss, cfg.cm);
        // make maskItem
        MaskItem mi = makeChoiceItem(inout, colname, cfo);
        // The list receives makeChoiceItem's result as-is; the null check below only guards adding
        // components to the panel.
        inout.getMaskItemList().add(mi);
        // insert into item model
        insertIntoItemModel(l, lcss, css, inout);
        // link label and field
        if (mi != null) {
            if (!isFieldOnly) {
                // The label is added before the field, so it comes first in the panel's component
                // order.
                Component label = configureLabel(mi, l, fg, inout);
                addLabel(inout, label, lcss);
            }
            addField(inout, mi.getField(), css);
        }
        if (!reader.checkEndTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
        }
    }

    /**
     * In normal mode the label css is required and must be the first child; in field-only mode it
     * is neither read nor expected.
     */
    private String readLabelCss(XmlInReader reader) throws IOException {
        if (isFieldOnly) {
            return null;
        }
        if (!reader.tryStartTag("lcss")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("lcss");
        }
        return reader.readXml();
    }

    private record ChoiceConfiguration(int hgap, int vgap, String vcss, String fcss, String cm) {
    }

    /**
     * Loops over start tags until getStartTag returns null, so hgap, vgap, vcss, fcss and cm may
     * appear in any order. A repeated tag overwrites the earlier value. Gaps and css start from
     * the Defaults, while cm has no default and stays null when absent.
     */
    private static ChoiceConfiguration readConfiguration(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        // read configuration
        int hgap = inout.getDefaults().getChoiceHgap();
        int vgap = inout.getDefaults().getChoiceVgap();
        String vcss = inout.getDefaults().getChoiceValueCss();
        String fcss = inout.getDefaults().getChoiceFieldCss();
        String cm = null;
        for (String startTag = reader.getStartTag(); startTag != null; startTag = reader.getStartTag()) {
            if ("hgap".equals(startTag)) {
                hgap = Integer.parseInt(reader.readXml());
            } else if ("vgap".equals(startTag)) {
                vgap = Integer.parseInt(reader.readXml());
            } else if ("vcss".equals(startTag)) {
                vcss = reader.readXml();
            } else if ("fcss".equals(startTag)) {
                fcss = reader.readXml();
            } else if ("cm".equals(startTag)) {
                cm = reader.readXml();
            }
        }
        return new ChoiceConfiguration(hgap, vgap, vcss, fcss, cm);
    }

    /**
     * Label text is replaced only for JLabel or JButton labels. Other component types keep their
     * text even when l is given.
     */
    private static Component configureLabel(MaskItem mi, String l, Color fg, XmlToTableOptions inout) {
        Component label = mi.getLabel();
        if (l != null) {
            if (label instanceof JLabel) {
                JLabel fLabel = (JLabel) label;
                fLabel.setText(l);
            } else if (label instanceof JButton) {
                JButton bLabel = (JButton) label;
                bLabel.setText(l);
            }
        }
        Color maskLabelForeground = DefaultsHelper.getColor(inout.getDefaults(), Defaults::getMaskLabelForeground);
        if (maskLabelForeground != null && !(maskLabelForeground instanceof RdNullColor)) {
            label.setForeground(fg);
        }
        // The default mask label font is applied only when it is set and is not the RdNullFont
        // marker.
        Font maskLabelFont = DefaultsHelper.getFont(inout.getDefaults(), Defaults::getMaskLabelFont);
        if (maskLabelFont != null && !(maskLabelFont instanceof RdNullFont)) {
            label.setFont(maskLabelFont);
        }
        return label;
    }

    /**
     * Empty extension point; the base class records nothing.
     */
    protected void insertIntoItemModel(String l, String lcss, String css, XmlToTableOptions inout) throws IOException {
    }

    protected void addLabel(XmlToTableOptions inout, Component label, String lcss) {
        inout.getPanel().add(label, lcss);
    }

    protected void addField(XmlToTableOptions inout, Component field, String css) {
        inout.getPanel().add(field, css);
    }

    /**
     * If the column is not found (findColumn returns -1), an EmptyMaskItem is returned and no
     * ChoiceField is built. Otherwise the field gets its options, model column, multiple flag and
     * mode (plus select mode in SELECT) before the mask item is made. build runs last, after
     * makeMaskItem.
     */
    protected MaskItem makeChoiceItem(XmlToTableOptions inout, String colname, ChoiceFieldOptions cfo) {
        int col = inout.getDataModel().findColumn(colname);
        if (col == -1) {
            return new EmptyMaskItem();
        } else {
            ChoiceField field = new ChoiceField();
            field.setOptions(cfo);
            field.setModel(inout.getDataModel(), col);
            field.setMultiple();
            field.setMod(inout.getTableMode());
            if (inout.getTableMode() == DataPanel.Mode.SELECT) {
                field.setSelectMode(true);
            }
            MaskItem mi = SimpleCnfMask.makeMaskItem(inout.getTableMode(), inout.getDataModel(), col, field, inout.isAllNew(),
                inout.getModified(), inout.getDialogPanel());
            field.build();
            return mi;
        }
    }

}
