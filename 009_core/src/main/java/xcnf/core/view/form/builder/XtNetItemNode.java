package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.parser.XmlInReader;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.SimpleCnfMask;

/**
 * A net of keys of a form ({@code ni}): a keylist column whose keys are placed as single buttons
 * by key elements ({@code ki}, {@code kf}) that refer to the net by its index.
 * {@code lcss} and {@code css} place the net's label and field (without them the net only carries
 * the buttons), {@code column}, and optionally {@code size} (the number of keys, all of the
 * keylist if not given), {@code vcss} and {@code fcss} (how value text and button sit in their
 * cells).
 */
class XtNetItemNode implements TableNode {

    protected final boolean isFieldOnly;
    protected final String myTag;
    protected String lcss;
    protected String css;
    protected String columnName;
    /**
     * Stays -1 when no size element is read, and is handed to the NetSource that way.
     */
    protected int size = -1;
    protected NetSource netSource;

    XtNetItemNode(boolean isFieldOnly, String tag) {
        this.isFieldOnly = isFieldOnly;
        this.myTag = tag;
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        // The optional elements must come in this order: lcss, css, column, size, vcss, fcss. Each
        // is taken only if it is next, so an element out of order fails at the end tag check.
        if (!reader.checkStartTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
        }
        lcss = reader.tryStartTag("lcss") ? reader.readXml() : null;
        css = reader.tryStartTag("css") ? reader.readXml() : null;
        if (!reader.tryStartTag("column")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("column");
        }
        columnName = reader.readXml().trim();
        if (reader.tryStartTag("size")) {
            // A size that is no integer throws NumberFormatException, not IOException.
            size = Integer.parseInt(reader.readXml().trim());
        }
        String valueCss = reader.tryStartTag("vcss") ? reader.readXml() : inout.getDefaults().getChoiceValueCss();
        String fieldCss = reader.tryStartTag("fcss") ? reader.readXml() : inout.getDefaults().getChoiceFieldCss();
        if (!reader.checkEndTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + myTag);
        }
        int column = inout.getDataModel().findColumn(columnName);
        // The whole element has been read before an unknown column is reported.
        if (column == -1) {
            throw new IOException("net of keys of unknown column " + columnName);
        }
        netSource = new NetSource(valueCss, fieldCss, size);
        netSource.setModel(inout.getDataModel(), column);
        netSource.setMultiple();
        netSource.setMod(inout.getTableMode());
        // Only a select form switches the net to select mode; the other modes only pass the mode
        // on.
        if (inout.getTableMode() == DataPanel.Mode.SELECT) {
            netSource.setSelectMode(true);
        }
        MaskItem maskItem = SimpleCnfMask.makeMaskItem(inout.getTableMode(), inout.getDataModel(), column, netSource,
                inout.isAllNew(), inout.getModified(), inout.getDialogPanel());
        netSource.build();
        inout.getMaskItemList().add(maskItem);
        inout.getNsd().addNetSource(netSource);
        // A field-only net never places its label, even when lcss is given.
        if (lcss != null && !isFieldOnly) {
            place(inout, maskItem.getLabel(), lcss, true);
        }
        // A mask item without a field ignores css; isNetItem still reports the net as shown.
        if (css != null && maskItem.getField() != null) {
            place(inout, maskItem.getField(), css, false);
        }
    }

    /** @return true if the net is shown in the form, false if it only carries key buttons */
    boolean isNetItem() {
        return css != null || lcss != null;
    }

    NetSource getNetSource() {
        return netSource;
    }

    /** Puts label or field of the net into the form; the mask builder records them as well. */
    protected void place(XmlToTableOptions inout, Component component, String css, boolean isLabel) throws IOException {
        inout.getPanel().add(component, css);
    }
}
