package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.view.form.pane.SimpleLinkPane;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * The panel of a linked view in the mask builder ({@code li}, TYPE 33); the link's name is MI_COLUMN_NAME of its row.
 */
final class RdLinkNode extends XtLinkNode implements RdTableNode {

    private final RdNodeSupport support;
    private Component labelComponent;
    private JComponent fieldComponent;

    private String linkName;

    RdLinkNode(XmlToRdOptions options, String xml) {
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new link panel at the cell; its link is to be named */
    static String makeDefaultXml(int col, int row) {
        // The name stays empty until it is set in MI_COLUMN_NAME of the link's row; col 0, row 1
        // gives css 0,1,f,f.
        return "<li><css>" + col + "," + row + ",f,f</css><name></name></li>";
    }

    @Override
    protected void insertIntoItemModel(SimpleLinkPane panel, Border border, String css, String lname,
            XmlToTableOptions inout) {
        // The name is kept for getName, and the field row gets it as MI_COLUMN_NAME.
        super.insertIntoItemModel(panel, border, css, lname, inout);
        linkName = lname;
        support.insertRow(false, 33, css, lname);
    }

    @Override
    protected void addPanel(XmlToTableOptions inout, JPanel panel, String css) {
        fieldComponent = panel;
        // The field row was made in insertIntoItemModel; showing the cell fills its ITEM_PANEL and
        // TABLE_NODE.
        support.place(this, inout, css, false);
    }

    /** Takes a changed link name over; the panel is shown for it when the form is built again. */
    @Override
    public void update() throws IOException {
        if (support.isModified(false, "MI_COLUMN_NAME")) {
            Object name = support.value(false, "MI_COLUMN_NAME");
            // An empty name cell becomes an empty name element in the description.
            linkName = name == null ? "" : name.toString();
            support.setXml(CopyPaste.setElement(support.getXml(), "name", linkName));
        }
    }

    @Override
    public String getName() {
        return "link: " + linkName;
    }

    @Override
    public void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions options) throws IOException {
        if (options.addTableNode(this)) {
            support.write(xmlout, options.getTableLayout());
        }
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException {
        xmlToTable(xmlin, options);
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
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
