package xcnf.core.swing;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JTable;

/**
 * Helpers for the selection of {@link JTable}s in terms of model rows.
 */
public final class JTables {

	private JTables() {
		// hidden
	}

	/**
	 * @param table a table
	 * @return the model row of the selected (lead) row, -1 if none is selected
	 */
	public static int selectedModelRowOf(JTable table) {
		final int viewRow = table.getSelectedRow();
		// The view row is mapped to the model, because sorting or filtering may reorder the rows.
		return viewRow < 0 ? -1 : table.convertRowIndexToModel(viewRow);
	}

	/**
	 * @param table a table
	 * @return the model rows of the selected rows, in view order
	 */
	public static int[] selectedModelRowsOf(JTable table) {
		return Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray();
	}

	/**
	 * @param table a table
	 * @param modelRows model rows
	 * @return the view rows of those model rows that are shown (hidden ones are left out)
	 */
	public static int[] toExistingViewRowsOf(JTable table, int[] modelRows) {
		// Out-of-range model rows are dropped before conversion, which would otherwise fail with a
		// row sorter. Rows hidden by the filter convert to -1 and are dropped.
		return Arrays.stream(modelRows)
				.filter(modelRow -> modelRow >= 0 && modelRow < table.getModel().getRowCount())
				.map(table::convertRowIndexToView).filter(viewRow -> viewRow >= 0).toArray();
	}

	/**
	 * @param table a table
	 * @return the model column of each view column
	 */
	public static int[] mapColumnsToModelColumnsOf(JTable table) {
		final int[] modelColumns = new int[table.getColumnCount()];
		for (int i = 0; i < modelColumns.length; i++) {
			// View and model columns differ after the user drags a column.
			modelColumns[i] = table.convertColumnIndexToModel(i);
		}
		return modelColumns;
	}

	/**
	 * Selects a model row and scrolls it into view.
	 *
	 * @param table a table
	 * @param modelRow the model row
	 * @return true if the row is shown and was selected
	 */
	public static boolean selectModelRowOf(JTable table, int modelRow) {
		return selectModelRowOf(table, modelRow, true);
	}

	/**
	 * Selects a model row.
	 *
	 * @param table a table
	 * @param modelRow the model row
	 * @param scrollRectToVisible true to scroll the row into view
	 * @return true if the row is shown and was selected
	 */
	public static boolean selectModelRowOf(JTable table, int modelRow, boolean scrollRectToVisible) {
		// Checked before converting, because converting an out-of-range index can throw.
		if (modelRow < 0 || modelRow >= table.getModel().getRowCount()) {
			return false;
		}
		// A model row hidden by the filter converts to -1, which the view check turns into false.
		return selectViewRowOf(table, table.convertRowIndexToView(modelRow), scrollRectToVisible);
	}

	/**
	 * Selects model rows (those not shown are left out).
	 *
	 * @param table a table
	 * @param modelRows the model rows
	 */
	public static void selectModelRoswOf(JTable table, int[] modelRows) {
		// The old selection is cleared first, so only the given rows stay selected.
		table.clearSelection();
		addModelRowSelectionOn(table, modelRows);
	}

	/**
	 * Adds model rows to the selection (those not shown are left out).
	 *
	 * @param table a table
	 * @param modelRows the model rows
	 */
	public static void addModelRowSelectionOn(JTable table, int[] modelRows) {
		for (int viewRow : toExistingViewRowsOf(table, modelRows)) {
			// Rows are added one by one because the view rows need not be contiguous.
			table.addRowSelectionInterval(viewRow, viewRow);
		}
	}

	/**
	 * Selects a view row.
	 *
	 * @param table a table
	 * @param viewRow the view row
	 * @param scrollRectToVisible true to scroll the row into view
	 * @return true if the row exists and was selected
	 */
	public static boolean selectViewRowOf(JTable table, int viewRow, boolean scrollRectToVisible) {
		if (viewRow < 0 || viewRow >= table.getRowCount()) {
			return false;
		}
		table.setRowSelectionInterval(viewRow, viewRow);
		if (scrollRectToVisible) {
			// Scrolls to the row's first cell, spacing included.
			table.scrollRectToVisible(table.getCellRect(viewRow, 0, true));
		}
		return true;
	}

	/**
	 * Selects a view cell and scrolls it into view.
	 *
	 * @param table a table
	 * @param viewRow the view row
	 * @param viewColumn the view column
	 * @return true if the cell exists and was selected
	 */
	public static boolean selectViewRowOf(JTable table, int viewRow, int viewColumn) {
		if (viewRow < 0 || viewRow >= table.getRowCount() || viewColumn < 0 || viewColumn >= table.getColumnCount()) {
			return false;
		}
		// Replaces the selection and moves the lead to this cell, selecting the column too.
		table.changeSelection(viewRow, viewColumn, false, false);
		final Rectangle cell = table.getCellRect(viewRow, viewColumn, true);
		table.scrollRectToVisible(cell);
		return true;
	}

	/**
	 * Selects the first row, if there is one.
	 *
	 * @param table a table
	 * @return true if a row was selected
	 */
	public static boolean selectFirstRowOf(JTable table) {
		// The first row is scrolled into view as well.
		return selectViewRowOf(table, 0, true);
	}

	/**
	 * Selects the last row, if there is one, and scrolls it into view.
	 *
	 * @param table a table
	 * @return true if a row was selected
	 */
	public static boolean selectLastRowOf(JTable table) {
		// On an empty table this asks for row -1, which gives false.
		return selectViewRowOf(table, table.getRowCount() - 1, true);
	}

	/**
	 * @param table a table
	 * @return the model column of the selected (lead) column, -1 if none is selected
	 */
	public static int selectedModelColumnOf(JTable table) {
		final int viewColumn = table.getSelectedColumn();
		return viewColumn < 0 ? -1 : table.convertColumnIndexToModel(viewColumn);
	}

	/**
	 * Scrolls to the first (left) column and makes it the selected column.
	 *
	 * @param table a table
	 * @return true if the table has a column
	 */
	public static boolean selectFirstColumnOf(JTable table) {
		if (table.getColumnCount() == 0) {
			return false;
		}
		table.setColumnSelectionInterval(0, 0);
		final Rectangle visible = table.getVisibleRect();
		// A one-pixel rectangle at x 0 scrolls fully left and keeps the vertical position.
		table.scrollRectToVisible(new Rectangle(0, visible.y, 1, visible.height));
		return true;
	}
}
