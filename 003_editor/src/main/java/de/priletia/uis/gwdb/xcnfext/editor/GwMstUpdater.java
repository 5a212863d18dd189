/*
 * After a store, copies the modified controlled column values of each master row whose
 * MO_TOPOLOGIE_NR is 1 into every row of the detail models reached through the links in
 * LINK_NAMES. updateAfterStore walks the base model's rows. getColumnIndicesToSync picks that
 * row's modified controlled columns, refreshDetailModel supplies a detail model positioned on the
 * row, and sync writes the values and saves. Detail models and controlled column indices are
 * cached for one model object and discarded when a different model is passed in.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public class GwMstUpdater extends UpdaterAdapter implements MstConstants {

	/**
	 * Links are processed in this order for every qualifying row; a name without a matching link
	 * description yields no detail model and is skipped.
	 */
	private static final String[] LINK_NAMES = {"GW_AU", "GW_MP", "GW_PN"};

	/**
	 * Filled lazily by getControlledColumnIndices and reset to null whenever the cached model
	 * changes, so the indices belong to mCachedModel.
	 */
	private List<Integer> controlledColumnIndices;
	/**
	 * Keyed by link name; a null value records that the link was already looked up and not found.
	 */
	private final HashMap<String, ViewModel> mDetailModels = new HashMap<>();
	private ViewModel mCachedModel;

	//-------------------------------------------------------------------
	//	public methods
	//-------------------------------------------------------------------
	// overrides UpdaterAdapter
	@Override
	public void updateAfterStore(ViewModel model) throws UpdaterException {
		try {
			ViewModel baseModel = model.getBaseModel();

			int rows = baseModel.getRowCount();
			// Identity comparison: any other model object, even an equal one, drops both caches
			// before rows are processed.
			if (model != mCachedModel) {
				controlledColumnIndices = null;
				mDetailModels.clear();
				mCachedModel = model;
			}
			for (int rowIndex=0; rowIndex<rows; rowIndex++) {
				if (isStandardMst(baseModel, rowIndex)) {
					List<Integer> colsToSync = getColumnIndicesToSync(baseModel, rowIndex);
					// A row with no modified controlled column skips all detail refreshes, so no
					// detail model is generated or reloaded for it.
					if (!colsToSync.isEmpty()) {
						for (String linkName : LINK_NAMES) {
							ViewModel detailModel = refreshDetailModel(baseModel, linkName, rowIndex);
							if (detailModel != null) {
								sync(baseModel, detailModel, rowIndex, colsToSync);
							}
						}
					}
				}
			}
		} catch (Exception exc) {
			// Any failure from generation, refresh or save reaches the caller only as an
			// UpdaterException.
			throw new UpdaterException(exc);
		}
	}

	//-------------------------------------------------------------------
	//	private methods
	//-------------------------------------------------------------------
	/**
	 * Refreshes (or generates once) the detail model for the specified link and master row.
	 */
	private ViewModel refreshDetailModel(ViewModel masterModel, String linkName, int masterRow) throws Exception {
		ViewModel result = mDetailModels.get(linkName);

		// containsKey separates "never looked up" from a cached null, so a link missing from the
		// view description is searched only once per cached model.
		if ((result == null) && !mDetailModels.containsKey(linkName)) {
			LinkDesc[] linkDescs = masterModel.getViewDesc().getLinkDescs(masterModel.getViewContext());
			LinkDesc linkDesc = LinkDescs.getOptionalLinkDesc(linkDescs, linkName).orElse(null);
			result = (linkDesc == null) ? null : ViewModelGenerators.generateViewModel(masterModel.getViewContext(), masterModel, linkDesc);
			mDetailModels.put(linkName, result);
		}
		// if result != null then set master row and refresh it
		if (result == null) return null;
		// The cached detail model is shared across rows, so it is re-pointed at the current master
		// row and refreshed before each sync, otherwise it would still hold the previous row's
		// records.
		result.setMasterRow(masterRow);
		result.refresh();
		return result;
	}

	/**
	 * Stores the modified values of masterRow for the detail model(s).
	 */
	private void sync(ViewModel masterModel, ViewModel detailModel, int masterRowIndex, List<Integer> masterColIndices) throws Exception {
		int rowCount = detailModel.getRowCount();
		boolean changed = false;

		for (int detailRowIndex=0; detailRowIndex<rowCount; detailRowIndex++) {
			for (Integer colIndex : masterColIndices) {
				int masterColIndex = colIndex;
				// Columns are matched by name because master and detail models have their own
				// column layouts; a negative index means the name is absent and that column is
				// skipped.
				int detailColIndex = detailModel.findColumn(masterModel.getColumnName(masterColIndex));
				if (detailColIndex < 0) continue; // column not in detail model
				Object value = masterModel.getValueAt(masterRowIndex, masterColIndex);
				// Every detail row gets the same master value; e.g. 3 detail rows and 2 matching
				// columns give 6 setValueAt calls and then a single save.
				detailModel.setValueAt(value, detailRowIndex, detailColIndex);
				changed = true;
			}
		}
		// A detail model with no rows or no matching columns is not saved.
		if (changed) {
			detailModel.save(false);
		}
	}

	private List<Integer> getControlledColumnIndices(ViewModel model) {
		if (controlledColumnIndices == null) {
			controlledColumnIndices = GwTopologieControlledModel.getControlledColumnIndices(model);
		}
		return controlledColumnIndices;
	}

	private boolean isStandardMst(ViewModel model, int rowIndex) {
		Number topologie = (Number) TableModels.getValueAt(model, rowIndex, "MO_TOPOLOGIE_NR");
		// Only a non-null value equal to 1 as an int qualifies; the Number cast throws for a
		// non-numeric value, which updateAfterStore wraps.
		return (topologie != null) && (topologie.intValue() == 1);
	}

	private List<Integer> getColumnIndicesToSync(ViewModel model, int rowIndex) {
		List<Integer> controlledColumnIndices = getControlledColumnIndices(model);
		ArrayList<Integer> result = new ArrayList<>(controlledColumnIndices.size());
		for (Integer colIndex : controlledColumnIndices) {
			// The result keeps the order of the controlled indices and may be empty.
			if (model.isModified(rowIndex, colIndex)) {
				result.add(colIndex);
			}
		}
		return result;
	}

}
