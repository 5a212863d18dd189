/*
 * Holds a single value as a one-row, one-column table model so that table-based editors can show
 * and edit it outside a view. Its description, a column or a selector, is swapped in through the
 * two setters, each of which fires a structure change, and lookups for any column go to that one
 * description. Edits through setValueAt fire a cell update only on a real change. A confirmed copy
 * of the value lets isModified report unsaved edits until confirm is called.
 */
package xcnf.core.view;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.table.AbstractTableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.table.DataModel;

/**
 * A model of one value (one row, one column) described by a column or a selector, e.g. for a
 * single field outside of a view: the chosen access profile, the value of a filter.
 */
public final class SingleValueModel extends AbstractTableModel implements DataModel {

    private static final long serialVersionUID = 1L;

    private final transient ViewContext viewContext;

    /**
     * Null until one of the setters runs; column name, editability and the not-null check fall
     * back to defaults while it is null.
     */
    private EditDesc editDesc;

    private Object value;

    /** The value as last confirmed. */
    private Object confirmedValue;

    private boolean editing;

    public SingleValueModel(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * @param columnDesc the description of the value.
     */
    public void setColumnDesc(final AbstractColumnDesc columnDesc) {
        this.editDesc = columnDesc;
        // Structure change rather than cell update, as the column name and editor come from the
        // new description.
        fireTableStructureChanged();
    }

    /**
     * @param selectorDesc the description of the value as selection criterion.
     */
    public void setSelectorDesc(final SelectorDesc selectorDesc) {
        this.editDesc = selectorDesc;
        fireTableStructureChanged();
    }

    @Override
    public ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public EditDesc getEditDesc(final int columnIndex) {
        return editDesc;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // Without a description, AbstractTableModel's default name is used, "A" for column 0.
        return editDesc == null ? super.getColumnName(columnIndex) : editDesc.columnName;
    }

    @Override
    public int findColumn(final String columnName) {
        // Only the name of the one description matches, giving column 0; any other name, or no
        // description, gives -1.
        return editDesc != null && Objects.equals(editDesc.columnName, columnName) ? 0 : -1;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return value;
    }

    /**
     * Sets the value and tells the listeners if it changed.
     */
    @Override
    public void setValueAt(final Object newValue, final int rowIndex, final int columnIndex) {
        // Objects.equals keeps a set to an equal value, or null to null, from firing a needless
        // update.
        if (!Objects.equals(value, newValue)) {
            value = newValue;
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // getEditable returns a number; any nonzero value counts as editable.
        return editDesc != null && editDesc.getEditable(this, rowIndex) != 0;
    }

    @Override
    public Object checkValue(final Object newValue, final int rowIndex, final int columnIndex) throws Exception {
        return editDesc.checkValue(newValue, this, rowIndex);
    }

    @Override
    public String checkValueAt(final Object newValue, final int rowIndex, final int columnIndex) {
        // The message appears only when the value is null and the description demands a value;
        // with no description isNotNull is false, so every value passes.
        if (newValue == null && isNotNull(rowIndex, columnIndex)) {
            return "Das Feld '" + editDesc.getColumnLabel() + "' muss einen Wert haben.";
        }
        return null;
    }

    @Override
    public boolean isNotNull(final int rowIndex, final int columnIndex) {
        return editDesc != null && editDesc.isNotNull(this, rowIndex);
    }

    @Override
    public Color getMaskColor(final int rowIndex, final int columnIndex) {
        return editDesc.getMaskColor(rowIndex);
    }

    @Override
    public Optional<Color> getForegroundColor(final int rowIndex, final int columnIndex) {
        return editDesc.getForegroundColor(rowIndex);
    }

    /**
     * @return whether the value changed since it was last confirmed.
     */
    @Override
    public boolean isModified() {
        // Both start null, so a fresh model is unmodified; setting a value and then back to the
        // confirmed one is unmodified again.
        return !Objects.equals(value, confirmedValue);
    }

    @Override
    public void setEditing(final boolean editing, final boolean fire) {
        this.editing = editing;
        if (fire) {
            // Always cell 0,0, the only cell.
            fireTableCellUpdated(0, 0);
        }
    }

    /**
     * Takes the value as confirmed.
     */
    public void confirm() {
        confirmedValue = value;
    }

    @Override
    public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
        // The consumer runs before the value is confirmed and before listeners hear of it, so it
        // still sees isModified as it was.
        onConfirmBeforeFireConsumer.accept(null);
        confirm();
        fireTableCellUpdated(0, 0);
    }
}
