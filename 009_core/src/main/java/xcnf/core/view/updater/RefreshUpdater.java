/*
 * Reselects the rows touched by a store once the commit is done. After each store it records the
 * indices of new rows and of existing rows with a modified writeable column. After the commit it
 * selects exactly those rows in the table and refreshes the selected rows. It then puts back the
 * filter state and the selection saved beforehand.
 */
package xcnf.core.view.updater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ListSelectionModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * Updater, welcher nach einer Aktualisierung alle neuen/geänderten Zeilen markiert.
 * 
 *
 */
public class RefreshUpdater extends ConfigurableUpdaterAdapter {
	/**
	 * Model row indices collected by updateAfterStore, replaced on each store and read by
	 * updateAfterCommit and subclasses.
	 */
	protected final List<Integer> myRows;
	
	public RefreshUpdater() {
		super();
		myRows = new ArrayList<Integer>();
	}

	@Override
	public void updateAfterStore(ViewModel model) throws UpdaterException {
		myRows.clear();
		int rows = model.getRowCount();
	    for (int row = 0; row < rows; row++) {
	    	if (model.isNew(row)) {
	    		myRows.add(row);
	    	} else {
		    	handleExistingRow(model, row);
	    	}
	    }
	}

	private void handleExistingRow(final ViewModel model, int row) {
		final int cols = model.getColumnCount();
		for (int col = 0; col < cols; col++) {
			AbstractColumnDesc columnDesc = model.getColumnDesc(col);
			if (columnDesc.isWriteable() && model.isModified(row, col)) {
				myRows.add(row);
				break;
			}
		}
	}

	@Override
	public void updateAfterCommit(ViewModel viewModel) throws UpdaterException {
		ViewPanel viewPanel = viewModel.getViewPanel();
		viewPanel.saveSelection();
		FilterPanel filterPanel = viewPanel.getFilterPanel();
		// Filter states are saved and cleared for the refresh and restored in the finally block,
		// even when the refresh throws.
		List<AbstractFilter> filters = filterPanel == null ? Collections.emptyList() : filterPanel.saveStatus();
		SimpleFilterPanel.clearStatus(filters);
		try {
			viewPanel.getOptionalJTable().ifPresent(table -> {
                ListSelectionModel selectionModel = table.getSelectionModel();
                // Marking the selection as adjusting lets listeners see one final selection
                // instead of an event per added row.
                selectionModel.setValueIsAdjusting(true);
                selectionModel.clearSelection();
                for (Integer row : myRows) {
                    // Model rows not shown in the table convert to -1 and are left unselected.
                    int viewRowIndex = table.convertRowIndexToView(row);
                    if (viewRowIndex != -1) {
                        selectionModel.addSelectionInterval(viewRowIndex, viewRowIndex);
                    }
                }
                selectionModel.setValueIsAdjusting(false);
            });
			// Acts on the rows selected above.
			viewPanel.refreshSelected();
		} finally {
			SimpleFilterPanel.restoreStatus(filters);
			// The selection saved before the refresh is restored last, after the filters.
			viewPanel.restoreSelection();
		}
	}
}
