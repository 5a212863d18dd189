package xcnf.core.view.column.editor;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Table of the entries of a choice dialog: the check box of the selection and the texts.
 */
public final class ChoiceTable extends JTable {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_ROWS = 15;

	private static final int SELECTION_WIDTH = 30;

	/**
	 * @param model         the entries
	 * @param width         the width of the table
	 * @param rows          the number of rows shown without scrolling, 0 for up to 15
	 * @param hiddenColumns further columns not shown; the key column is never shown
	 */
	public ChoiceTable(final ChoiceModel model, final int width, final int rows, final int[] hiddenColumns) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Without a given count: the number of entries, at least 1 and at most 15, e.g. 40 entries
		// show 15 rows.
		final int shownRows = rows > 0 ? rows : Math.max(1, Math.min(DEFAULT_ROWS, model.getRowCount()));
		// At least twice the selection column's width, i.e. 60.
		setPreferredScrollableViewportSize(new Dimension(Math.max(width, 2 * SELECTION_WIDTH), shownRows * getRowHeight()));
		final TableColumn selectionColumn = getColumnModel().getColumn(ChoiceModel.SEL);
		selectionColumn.setPreferredWidth(SELECTION_WIDTH);
		// The check box column keeps a fixed width of 30.
		selectionColumn.setMaxWidth(SELECTION_WIDTH);
		// columns are removed from the highest index on, so the lower indices stay valid
		final java.util.SortedSet<Integer> hidden = new java.util.TreeSet<>(java.util.Comparator.reverseOrder());
		hidden.add(ChoiceModel.KEY);
		for (int column : hiddenColumns) {
			hidden.add(column);
		}
		for (int column : hidden) {
			// Indices beyond the columns and the selection column are skipped.
			if (column < getColumnModel().getColumnCount() && column != ChoiceModel.SEL) {
				removeColumn(getColumnModel().getColumn(column));
			}
		}
	}

	@Override
	public Class<?> getColumnClass(final int column) {
		// Compared by model index, so it stays right after columns are removed; Boolean gives
		// JTable's check box renderer and editor.
		return convertColumnIndexToModel(column) == ChoiceModel.SEL ? Boolean.class : String.class;
	}
}
