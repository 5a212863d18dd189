package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * A net of keys in the mask builder ({@code ni}): its field row has TYPE 24 and the column in
 * MI_COLUMN_NAME, its label row TYPE 14. A net without places only carries the buttons of its key
 * elements.
 */
final class RdNetItemNode extends XtNetItemNode implements RdTableNode {

    private final RdNodeSupport support;
    private Component labelComponent;
    private JComponent fieldComponent;

    RdNetItemNode(XmlToRdOptions options, String xml) {
        super(false, "ni");
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /**
     * @param isFieldOnly true for a net without label
     * @param col the column of the label (of the field if without label), -1 for a net without
     *            places
     * @return the description of a new net of the column
     */
    static String makeDefaultXml(boolean isFieldOnly, int col, int row, String colName) {
        // col 2, row 0 with a label gives lcss 2,0,r,c and css 3,0,f,f. col -1 gives only the
        // column, a net with no cells.
        StringBuilder xml = new StringBuilder("<ni>");
        if (col >= 0) {
            if (isFieldOnly) {
                xml.append("<css>").append(col).append(',').append(row).append(",f,f</css>");
            } else {
                xml.append("<lcss>").append(col).append(',').append(row).append(",r,c</lcss>");
                xml.append("<css>").append(col + 1).append(',').append(row).append(",f,f</css>");
            }
        }
        return xml.append("<column>").append(colName).append("</column></ni>").toString();
    }

    /**
     * Adds a new net of the column to the form.
     *
     * @return the net
     */
    static RdNetItemNode makeDefaultNode(boolean isFieldOnly, XmlToRdOptions options, int col, int row, String colName)
            throws IOException {
        String xml = makeDefaultXml(isFieldOnly, col, row, colName);
        RdNetItemNode node = new RdNetItemNode(options, xml);
        node.xmlToRd(XtTableNode.readerOf(xml), options);
        return node;
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        super.xmlToTable(reader, inout);
        support.insertRow(false, 24, css, columnName);
        // TABLE_NODE is set here, since a net whose field is not shown never gets it from
        // RdTableLayout.add.
        support.silentSet(false, "TABLE_NODE", this);
        // A net without a label has no lcss and gets no label row.
        if (lcss != null) {
            support.insertRow(true, RdNodeSupport.LABEL_TYPE, lcss, columnName);
        }
        // Cells are shown only after their rows exist; place below only keeps the components.
        if (labelComponent != null) {
            support.place(this, inout, lcss, true);
        }
        if (fieldComponent != null) {
            support.place(this, inout, css, false);
        }
    }

    /** Keeps label and field, which are placed once the rows of the net are recorded. */
    @Override
    protected void place(XmlToTableOptions inout, Component component, String cellCss, boolean isLabel) {
        if (isLabel) {
            labelComponent = component;
        } else {
            // A field that is not a JComponent is dropped and then not shown.
            fieldComponent = component instanceof JComponent jcomponent ? jcomponent : null;
        }
    }

    @Override
    public void rdToXml(XmlOutWriter xmlout, String cellCss, RdToXmlOptions options) throws IOException {
        if (options.addTableNode(this)) {
            // The result is not used. The call gives the net its number the first time it is
            // written, and its key elements then write that number as ns.
            options.getRdNetSourceDesc().indexOf(netSource);
            support.write(xmlout, options.getTableLayout());
        }
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException {
        xmlToTable(xmlin, options);
    }

    /** The net has no properties but its places, which its table takes over. */
    @Override
    public void update() throws IOException {
        // Looks the field row up again by its NR, so the kept row index stays current.
        support.getItemRow(false);
    }

    @Override
    public int getItemRow(boolean isLabel) {
        return support.getItemRow(isLabel);
    }

    @Override
    public void setRdItemPanel(RdItemPanel panel, boolean isLabel) {
        support.setPanel(panel, isLabel);
    }

    @Override
    public ViewModel getItemModel() {
        return support.getItemModel();
    }

    @Override
    public Component getLabel() {
        return labelComponent;
    }

    @Override
    public JComponent getComponent() {
        return fieldComponent;
    }

    @Override
    public String getName() {
        return "net: " + columnName;
    }

    @Override
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
