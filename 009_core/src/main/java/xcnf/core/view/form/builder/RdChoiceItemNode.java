/*
 * Serves the mask builder as a choice field, both with a label (ci) and without one (cf);
 * isFieldOnly decides which. While reading, makeChoiceItem records the column name,
 * insertIntoItemModel adds a label row (for ci only) and a field row (type 22 for cf, 21 for ci),
 * and addLabel and addField keep the components and place them in cells. update writes an edited
 * label into both the shown JLabel and the description's l element; rdToXml writes the stored
 * description.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * A choice field in the mask builder ({@code ci} with label, TYPE 21; {@code cf} without, TYPE 22).
 */
final class RdChoiceItemNode extends XtChoiceItemNode implements RdTableNode {

    private final RdNodeSupport support;
    private Component labelComponent;
    private JComponent fieldComponent;

    /**
     * Set by makeChoiceItem. insertIntoItemModel uses it as the column of both item rows, update
     * uses it as the fallback label text, and getName shows it, so these rely on it having been
     * set first.
     */
    private String columnName;

    RdChoiceItemNode(XmlToRdOptions options, String xml, boolean isFieldOnly) {
        // The flag also picks the element tag: cf for a field alone, ci for one with a label.
        super(isFieldOnly, isFieldOnly ? "cf" : "ci");
        support = new RdNodeSupport(options);
        support.setXml(xml);
    }

    /** @return the description of a new choice field with label of the column at the cell */
    static String makeDefaultXml(int col, int row, String colName) {
        // The label sits in the given cell, aligned r,c, and the field fills the next column;
        // makeDefaultXml(2, 5, "NAME") gives lcss 2,5,r,c and css 3,5,f,f.
        return "<ci><lcss>" + col + "," + row + ",r,c</lcss><css>" + (col + 1) + "," + row + ",f,f</css><column>"
                + colName + "</column></ci>";
    }

    @Override
    protected MaskItem makeChoiceItem(XmlToTableOptions inout, String colname, ChoiceFieldOptions cfo) {
        // Kept before delegating, because insertIntoItemModel and getName need the column name
        // later.
        columnName = colname;
        return super.makeChoiceItem(inout, colname, cfo);
    }

    @Override
    protected void insertIntoItemModel(String l, String lcss, String css, XmlToTableOptions inout) {
        // A cf element has no label, so only the ci case adds a label row and its MI_MASK_LABEL
        // text.
        if (!isFieldOnly) {
            support.insertRow(true, RdNodeSupport.LABEL_TYPE, lcss, columnName);
            support.silentSet(true, "MI_MASK_LABEL", l);
        }
        // The field row's type tells the two kinds apart: 22 without a label, 21 with one.
        support.insertRow(false, isFieldOnly ? 22 : 21, css, columnName);
    }

    @Override
    protected void addLabel(XmlToTableOptions inout, Component label, String lcss) {
        labelComponent = label;
        support.place(this, inout, lcss, true);
    }

    @Override
    protected void addField(XmlToTableOptions inout, Component field, String css) {
        // A field that is not a JComponent is kept as null, so getComponent returns null for it,
        // though the field is still placed.
        fieldComponent = field instanceof JComponent component ? component : null;
        support.place(this, inout, css, false);
    }

    /** Takes a changed label over. */
    @Override
    public void update() throws IOException {
        // For cf there is no label row, so the check is skipped entirely.
        if (!isFieldOnly && support.isModified(true, "MI_MASK_LABEL")) {
            Object label = support.value(true, "MI_MASK_LABEL");
            if (labelComponent instanceof javax.swing.JLabel jlabel) {
                // A cleared label shows the column name rather than empty text, while the
                // description's l element is set to null.
                jlabel.setText(label == null ? columnName : label.toString());
            }
            support.setXml(CopyPaste.setElement(support.getXml(), "l", label == null ? null : label.toString()));
        }
    }

    @Override
    public String getName() {
        // For example, the column NAME gives "choice: NAME".
        return "choice: " + columnName;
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
