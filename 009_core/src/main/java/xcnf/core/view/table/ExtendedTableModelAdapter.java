/*
 * Lets any plain TableModel be used where an ExtendedTableModel is required. Each TableModel call,
 * including adding and removing listeners, is passed unchanged to the wrapped model, so the
 * adapter holds no rows, columns or listeners of its own. Only findColumn is computed here, from
 * the wrapped model's column names.
 */
package xcnf.core.view.table;

import java.util.Objects;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Makes a plain table model an {@link ExtendedTableModel}: every call goes to the adapted model,
 * and a column is found by comparing its name.
 */
public final class ExtendedTableModelAdapter implements ExtendedTableModel {

	private final TableModel tableModel;

	public ExtendedTableModelAdapter(TableModel tableModel) {
		// A null model fails here with a NullPointerException, at construction, rather than at the
		// first passed-on call.
		this.tableModel = Objects.requireNonNull(tableModel);
	}

	@Override
	public int findColumn(String columnName) {
		// This is a linear scan that reads the column count once, and the first match wins. For
		// example, if columns 1 and 3 are both named "ID", the result is 1. Objects.equals also
		// lets a null name match a column whose name is null.
		for (int columnIndex = 0, columnCount = getColumnCount(); columnIndex < columnCount; columnIndex++) {
			if (Objects.equals(columnName, getColumnName(columnIndex))) {
				return columnIndex;
			}
		}
		// The result is -1 when no name matches, including for a model with zero columns.
		return -1;
	}

	@Override
	public int getRowCount() {
		return tableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return tableModel.getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return tableModel.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return tableModel.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return tableModel.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		tableModel.setValueAt(value, rowIndex, columnIndex);
	}

	@Override
	public void addTableModelListener(TableModelListener listener) {
		tableModel.addTableModelListener(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener) {
		tableModel.removeTableModelListener(listener);
	}
}
