package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * The button of a key of a net in the mask builder ({@code ki} with label, {@code kf} without):
 * its field row has TYPE 31 (30 without label), the net's column in MI_COLUMN_NAME and the key in
 * KI_KEY, its label row TYPE 14.
 */
final class RdKeyItemNode extends XtKeyItemNode implements RdTableNode {

    private final RdNodeSupport support;
    private Component labelComponent;
    private JComponent fieldComponent;

    /**
     * isFieldOnly picks both the element name and whether a label row is made.
     */
    RdKeyItemNode(XmlToRdOptions options, String xml, boolean isFieldOnly) {
        super(isFieldOnly, isFieldOnly ? "kf" : "ki");
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new button of the key of the net of the index at the cell */
    static String makeDefaultXml(boolean isFieldOnly, int col, int row, int ns, Object key) {
        StringBuilder xml = new StringBuilder(isFieldOnly ? "<kf>" : "<ki>");
        if (!isFieldOnly) {
            xml.append("<lcss>").append(col).append(',').append(row).append(",r,c</lcss>");
            col++;
        }
        xml.append("<css>").append(col).append(',').append(row).append(",c,c</css>");
        xml.append("<ns>").append(ns).append("</ns><key>").append(key).append("</key>");
        return xml.append(isFieldOnly ? "</kf>" : "</ki>").toString();
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        // The superclass hands label and button to place, which only keeps them. The rows must
        // exist before the cells are shown, because showing a cell writes ITEM_PANEL and
        // TABLE_NODE into its row.
        super.xmlToTable(reader, inout);
        String columnName = netSource.getColumnName();
        if (!isFieldOnly) {
            support.insertRow(true, RdNodeSupport.LABEL_TYPE, lcss, columnName);
        }
        support.insertRow(false, isFieldOnly ? 30 : 31, css, columnName);
        // This is set after the field row exists, since silentSet acts on that row. It is set
        // silently so that loading does not count as a change.
        support.silentSet(false, "KI_KEY", key);
        if (labelComponent != null) {
            support.place(this, inout, lcss, true);
        }
        support.place(this, inout, css, false);
    }

    /** Keeps label and button, which are placed once the rows of the key are recorded. */
    @Override
    protected void place(XmlToTableOptions inout, Component component, String cellCss, boolean isLabel) {
        if (isLabel) {
            labelComponent = component;
        } else {
            fieldComponent = (JComponent) component;
        }
    }

    /** Writes the key with the number its net has in the description written. */
    @Override
    public void rdToXml(XmlOutWriter xmlout, String cellCss, RdToXmlOptions options) throws IOException {
        if (options.addTableNode(this)) {
            // Numbers start again with each description, so the ns kept from loading is replaced
            // by the number for this write.
            int index = options.getRdNetSourceDesc().indexOf(netSource);
            support.setXml(CopyPaste.setElement(support.getXml(), "ns", Integer.toString(index)));
            support.write(xmlout, options.getTableLayout());
        }
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException {
        xmlToTable(xmlin, options);
    }

    /** The key has no properties but its places, which its table takes over. */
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
        return "key: " + key;
    }

    @Override
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
