/*
 * Joins a framing panel of the form description to the builder. Placing it records a TYPE 16 row
 * without a column in the model of the elements and shows the panel in the layout. Its description
 * is written again with the panel's current cell.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * A framing panel in the mask builder ({@code p}, TYPE 16).
 */
final class RdPanelNode extends XtPanelNode implements RdTableNode {

    private final RdNodeSupport support;
    private JComponent component;

    RdPanelNode(XmlToRdOptions options, String xml) {
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new panel at the cell */
    static String makeDefaultXml(int col, int row) {
        return "<p><css>" + col + "," + row + ",f,f</css><etchedBorder></etchedBorder></p>";
    }

    @Override
    protected void place(XmlToTableOptions inout, Component componentToPlace, String css) {
        component = (JComponent) componentToPlace;
        // The row goes in before support.place, because the layout's add looks this field row up
        // to store the cell and the node in it.
        support.insertRow(false, 16, css, null);
        support.place(this, inout, css, false);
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

    /** The panel has no properties but its place, which its table takes over. */
    @Override
    public void update() throws IOException {
        // Only refreshes the kept row index; the panel's place is read from the layout when
        // rdToXml writes it.
        support.getItemRow(false);
    }

    @Override
    public int getItemRow(boolean isLabel) {
        // A panel has no label row, so isLabel is ignored here and in setRdItemPanel, and getLabel
        // stays null.
        return support.getItemRow(false);
    }

    @Override
    public void setRdItemPanel(RdItemPanel panel, boolean isLabel) {
        support.setPanel(panel, false);
    }

    @Override
    public ViewModel getItemModel() {
        return support.getItemModel();
    }

    @Override
    public Component getLabel() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return component;
    }

    @Override
    public String getName() {
        return "panel";
    }

    @Override
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
