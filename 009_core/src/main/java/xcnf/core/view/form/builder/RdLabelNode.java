/*
 * Joins a text of the form description to the builder. Placing it records a TYPE 3 row holding the
 * text in the model of the elements and shows the label in the layout. update takes an edited text
 * back into the label and into the kept description, which rdToXml writes with the label's current
 * cell.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * A text in the mask builder ({@code l}, TYPE 3); its text is MI_MASK_LABEL of its row.
 */
final class RdLabelNode extends XtLabelNode implements RdTableNode {

    private final RdNodeSupport support;
    /**
     * The label shown in the layout; it stays null until place has run.
     */
    private JLabel label;

    RdLabelNode(XmlToRdOptions options, String xml) {
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new text at the cell */
    static String makeDefaultXml(int col, int row) {
        return "<l><css>" + col + "," + row + ",l,c</css><text>Text</text></l>";
    }

    @Override
    protected void place(XmlToTableOptions inout, Component component, String css) {
        // Kept before support.place, because the layout's add asks this node for getComponent to
        // build its cell.
        label = (JLabel) component;
        support.insertRow(false, 3, css, null);
        // Set silently, so the initial text does not count as an edit for update.
        support.silentSet(false, "MI_MASK_LABEL", text);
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

    /** Takes a changed text over. */
    @Override
    public void update() throws IOException {
        if (support.isModified(false, "MI_MASK_LABEL")) {
            Object newText = support.value(false, "MI_MASK_LABEL");
            // A cleared text becomes the empty string.
            text = newText == null ? "" : newText.toString();
            label.setText(text);
            // The kept description gets the new text too, so the next rdToXml writes it.
            support.setXml(CopyPaste.setElement(support.getXml(), "text", text));
        }
    }

    @Override
    public int getItemRow(boolean isLabel) {
        // A text has only a field row, so isLabel is ignored here and in setRdItemPanel.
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
        return label;
    }

    @Override
    public String getName() {
        return "label: " + text;
    }

    @Override
    public XmlToRdOptions getOptions() {
        return support.getOptions();
    }
}
