package xcnf.core.view.updater;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

/**
 * Aktualisiert die in einem 1:n-Link benutzten Zeilen des Masters
 * 
 *
 */
public class RefreshMasterRowsUpdater extends RefreshUpdater {

	@Override
	public void updateAfterCommit(ViewModel model) throws UpdaterException {
		super.updateAfterCommit(model);
		refreshMasterModel(model);
	}
	
	protected int[] getMasterBaseRowIndizes(ViewModel model) {
		ViewSatellite sat = model.getSatellite();
		return sat == null ? new int[0] : sat.getBaseRowIndizes();
	}
	
	/**
	 * Only master rows that the satellite currently links to are refreshed.
	 */
	protected void refreshMasterModel(ViewModel model) {
		ViewModel masterModel = model.getMasterModel();
		if (masterModel == null) return;
	    for (int masterRow : getMasterBaseRowIndizes(model)) {
            refreshMasterAndKeepModifications(masterModel, masterRow);
	    }
	}

	/**
	 * Refresh the master row from db, but keep having all modifications that existed before refreshing the master row.
	 *
	 * @param masterModel the {@link ViewModel} in which the master row resides.
	 * @param masterRow the row of the master row in the masterModel.
	 */
    private static void refreshMasterAndKeepModifications(ViewModel masterModel, int masterRow) {
        // Saved first because refreshRow overwrites the row with database values; unsaved edits
        // made by the user are written back afterwards.
        Map<Integer, Object> storedValues = saveModified(masterModel, masterRow);
        masterModel.refreshRow(masterRow);
        restoreModified(masterModel, masterRow, storedValues);
    }

    private static Map<Integer, Object> saveModified(ViewModel viewModel, int rowIndex) {
        Map<Integer, Object> storedValues = new HashMap<>();
        int columnCount = viewModel.getColumnCount();
        for (int column = 0; column < columnCount; column++) {
            if (viewModel.isModified(rowIndex, column)) {
                // Keys are column indices, so restoring relies on the column order being the same
                // after the refresh.
                storedValues.put(column, viewModel.getValueAt(rowIndex, column));
            }
        }
        return storedValues;
    }

    private static void restoreModified(ViewModel viewModel, int rowIndex, Map<Integer, Object> values) {
        for (Map.Entry<Integer, Object> value : values.entrySet()) {
            viewModel.setValueAt(value.getValue(), rowIndex, value.getKey());
        }
    }
}
