/*
 * Represents a button of the form inside the mask builder. It keeps XtButtonNode's reading of the
 * description but overrides its hooks: instead of a working button, it records a field row of type
 * 4 in the item model and places a disabled button in the builder's grid. The element's state
 * lives in the RdNodeSupport: the XML description, the item rows and the cell panel. update copies
 * an edited B_CL value back into the description's a element, and rdToXml writes the stored
 * description out once the table layout accepts the node.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * A button in the mask builder ({@code b}, TYPE 4).
 */
final class RdButtonNode extends XtButtonNode implements RdTableNode {

    private final RdNodeSupport support;
    private Component labelComponent;
    private JComponent fieldComponent;

    /**
     * The XML is stored before any reading, since update edits this text and rdToXml writes it
     * out.
     */
    RdButtonNode(XmlToRdOptions options, String xml) {
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new button at the cell, running a function of the panel */
    static String makeDefaultXml(int col, int row) {
        // The a element names DefaultButtonAction followed by REFRESH, the panel function the new
        // button runs; makeDefaultXml(2, 3) gives css 2,3,f,f, with the button filling the cell.
        return "<b><css>" + col + "," + row + ",f,f</css><a>" + DefaultButtonAction.class.getName()
                + " REFRESH</a><text>Button</text></b>";
    }

    @Override
    protected void insertIntoItemModel(String action, JButton label, Color bg, Color fg, Font font, Object nr,
            Integer isBig, String css, XmlToTableOptions inout) {
        // A button has only a field row, of type 4 and with no column; the action goes into B_CL,
        // the value that update checks for changes.
        support.insertRow(false, 4, css, null);
        support.silentSet(false, "B_CL", action);
    }

    /** The button does nothing in the builder. */
    @Override
    protected void addButton(XmlToTableOptions inout, JButton btn, String css) {
        // Disabling stops a click in the builder from running the action; the button is kept as
        // the component that getComponent returns, then placed at css as a non-label cell.
        btn.setEnabled(false);
        fieldComponent = btn;
        support.place(this, inout, css, false);
    }

    /** Takes a changed action over. */
    @Override
    public void update() throws IOException {
        // The a element is rewritten only when B_CL was edited; a null action is written as empty
        // text, not removed.
        if (support.isModified(false, "B_CL")) {
            Object action = support.value(false, "B_CL");
            support.setXml(CopyPaste.setElement(support.getXml(), "a", action == null ? "" : action.toString()));
        }
    }

    @Override
    public String getName() {
        return "button";
    }

    @Override
    public void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions options) throws IOException {
        // addTableNode decides whether this node is written; if it is, the description goes out in
        // the form's table layout.
        if (options.addTableNode(this)) {
            support.write(xmlout, options.getTableLayout());
        }
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException {
        // Reading is left to the inherited xmlToTable; the overridden hooks above are where this
        // class differs.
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
        // labelComponent is never assigned in this class, so this returns null: a button has no
        // label cell.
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
