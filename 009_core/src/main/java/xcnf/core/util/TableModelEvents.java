package xcnf.core.util;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * Classifies {@link TableModelEvent}s.
 */
public final class TableModelEvents {

	private TableModelEvents() {
		// hidden
	}

	/**
	 * @param event an event
	 * @return true if the columns of the table changed
	 */
	public static boolean isStructureChangeEvent(TableModelEvent event) {
		// HEADER_ROW is the first row of the event sent by fireTableStructureChanged.
		return event.getFirstRow() == TableModelEvent.HEADER_ROW;
	}

	/**
	 * @param event an event
	 * @return true if all data of the table may have changed (rows included)
	 */
	public static boolean isTableDataChangeEvent(TableModelEvent event) {
		// This is the shape of the event sent by fireTableDataChanged: rows 0 to
		// Integer.MAX_VALUE, all columns.
		return event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == 0
				&& event.getLastRow() == Integer.MAX_VALUE && event.getColumn() == TableModelEvent.ALL_COLUMNS;
	}

	/**
	 * @param event an event
	 * @param model the model that sent it
	 * @return true if the event updates every row of the model
	 */
	public static boolean isTableRowUpdateEventForAllRows(TableModelEvent event, TableModel model) {
		// For an empty model any last row of -1 or more matches. A data change event is excluded,
		// because isTableDataChangeEvent covers it.
		return event.getType() == TableModelEvent.UPDATE && event.getFirstRow() == 0
				&& event.getLastRow() >= model.getRowCount() - 1 && !isTableDataChangeEvent(event);
	}

	/**
	 * @param event an event
	 * @param model the model that sent it
	 * @return true if the event updates the current row of the model (the row selected in the
	 *         table of its view panel)
	 */
	public static boolean isCurrentRowUpdated(TableModelEvent event, ViewModel model) {
		final ViewPanel viewPanel = model.getViewPanel();
		// Without a panel or a selection the row is -1, which never counts as updated.
		final int currentRow = viewPanel == null ? -1 : ViewPanels.selectedModelRowOf(viewPanel);
		return event.getType() == TableModelEvent.UPDATE && currentRow >= 0 && event.getFirstRow() <= currentRow
				&& currentRow <= event.getLastRow();
	}
}
