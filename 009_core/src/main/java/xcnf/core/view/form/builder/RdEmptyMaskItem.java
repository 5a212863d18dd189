/*
 * Stands in the form for a field whose column the model lacks. Its label is a JLabel showing the
 * column name, and every other MaskItem method forwards to an EmptyMaskItem, so binding, values,
 * criteria and focus behave as for an empty place. getColumnName hands the kept name back, so the
 * builder can still write the element out.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.core.view.column.EmptyMaskItem;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * The place of a field whose column the model does not have: an empty place that shows the
 * column's name and keeps it, so the element stays in the form description.
 */
final class RdEmptyMaskItem implements MaskItem {

    private final String columnName;
    private final JLabel label;
    /**
     * Carries all behaviour except the label; each MaskItem method below, apart from getLabel,
     * delegates to it.
     */
    private final EmptyMaskItem empty = new EmptyMaskItem();

    RdEmptyMaskItem(String columnName) {
        this.columnName = columnName;
        // The label text is fixed at construction; the column name is the only thing the place
        // shows.
        this.label = new JLabel(columnName);
    }

    String getColumnName() {
        return columnName;
    }

    @Override
    public JComponent getLabel() {
        // Returns its own label instead of the empty item's, so the builder cell shows the missing
        // column's name.
        return label;
    }

    @Override
    public void setModel(DataModel data, int column) {
        // The model and column go to the empty item; getColumn and getDataModel read them back
        // from it.
        empty.setModel(data, column);
    }

    @Override
    public void setSelectDialogPanel(SelectDialogPanel panel) {
        empty.setSelectDialogPanel(panel);
    }

    @Override
    public void setEditColor(Color color) {
        empty.setEditColor(color);
    }

    @Override
    public MaskField getMaskField() {
        return empty.getMaskField();
    }

    @Override
    public int getLines() {
        return empty.getLines();
    }

    @Override
    public void loadValue(int row) {
        empty.loadValue(row);
    }

    @Override
    public boolean isEmpty(int row) {
        return empty.isEmpty(row);
    }

    @Override
    public void clearValue() {
        empty.clearValue();
    }

    @Override
    public void clearItem() {
        empty.clearItem();
    }

    @Override
    public int getColumn() {
        return empty.getColumn();
    }

    @Override
    public DataModel getDataModel() {
        return empty.getDataModel();
    }

    @Override
    public void loadCriteria(CriteriaSaveModel savedCriteria) {
        empty.loadCriteria(savedCriteria);
    }

    @Override
    public void saveCriteria(CriteriaSaveModel savedCriteria, long dataSessionId) {
        empty.saveCriteria(savedCriteria, dataSessionId);
    }

    @Override
    public void setFocus() {
        empty.setFocus();
    }
}
