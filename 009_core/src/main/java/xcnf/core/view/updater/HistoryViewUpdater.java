/*
 * Before a store, records history through a second view model instead of raw SQL. For each deleted
 * row and each changed existing row, it inserts a row into the view named like the source view
 * plus _HIST, tagged DEL or UPD. Its matching columns are filled from a fresh read of the source
 * view. The helper models and the column mapping are built on the first call and reused. The
 * history model is saved once per store and cleared in the finally block, so pending history rows
 * do not carry over into the next call.
 */
package xcnf.core.view.updater;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;

/**
 * Updater für eine View-History
 * 
 *
 */
public class HistoryViewUpdater extends UpdaterAdapter {
	public static final String TYPE_UPDATE = "UPD";
	public static final String TYPE_DELETE = "DEL";
	
	private ViewModel historyModel;
	private ViewModel srcModel;
	private int typeIndex;
	/**
	 * Index of HIST_BEMERKUNG, or -1 when the history view has no such column, in which case no
	 * remark is written.
	 */
	private int bemIndex;
	/**
	 * For each column index of the updated view, the history column with the same name, or -1
	 * where the history view lacks it.
	 */
	private int[] columnMap;

	@Override
	public void updateBeforeStore(ViewModel viewModel) throws UpdaterException {
		try {
			if (historyModel == null) {
				initialize(viewModel);
			}
			boolean[] deleted = viewModel.getDeleted();
			histDelete(viewModel, deleted);
			histUpdateInsert(viewModel);
			historyModel.save(false);
		} catch(Exception exc) {
			throw new UpdaterException(exc, true);
		} finally {
			if (historyModel != null) historyModel.clear();
		}
	}
	
	protected final void initialize(ViewModel viewModel) {
		ViewContext ctx = viewModel.getViewContext();
		String viewName = viewModel.getViewDesc().getViewName();
		// A separate model on the same view, used only to re-read the stored state of one row at a
		// time.
		srcModel = ViewModelGenerators.generateViewModel(ctx, viewName, true);
		viewName += "_HIST";
		historyModel = ViewModelGenerators.generateViewModel(ctx, viewName, true);
		typeIndex = historyModel.findColumn("HIST_TYPE");
		bemIndex = historyModel.findColumn("HIST_BEMERKUNG");
		columnMap = new int[viewModel.getColumnCount()];
		for (int i = 0; i < columnMap.length; i++) {
			columnMap[i] = historyModel.findColumn(viewModel.getColumnName(i));
		}
	}
	
	private void histDelete(ViewModel viewModel, boolean[] deleted) throws IOException {
		for (int i = 0; i < deleted.length; i++) {
			if (deleted[i]) {
				copyInsert(viewModel, TYPE_DELETE, i);
			}
		}
	}
	
	private void histUpdateInsert(ViewModel viewModel) throws IOException {
		int c = viewModel.getColumnCount();
	    int r = viewModel.getRowCount();
	    for (int ri = 0; ri < r; ri++) {
	    	if (viewModel.isNew(ri)) break;
	    	String type = null;
	    	for (int ci = 0; ci < c; ci++) {
	    		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(ci);
				if (columnDesc.writeable > 1 && viewModel.isModified(ri, ci)) {
					type = TYPE_UPDATE;
					break;
				}
			}
	    	if (type != null) {
	    		copyInsert(viewModel, type, viewModel.getValueIndex(ri));
	    	}
	    }
	}
	
	private void copyInsert(ViewModel viewModel, String type, int valueIndex) throws IOException {
		int rowVn = historyModel.insertRow();
		historyModel.setValueAt(type, rowVn, typeIndex);
		if (bemIndex != -1)
			historyModel.setValueAt("automatisch", rowVn, bemIndex);
		StringBuilder buf = new StringBuilder();
		addKeyWhere(viewModel, valueIndex, buf);
		// The key condition re-reads the row as it is in the database, so the history gets the
		// values from before this store is written.
		srcModel.refresh(Condition.of(buf.toString()));
		// If the row is not found, the history row keeps only its type and remark.
		if (srcModel.getRowCount() > 0) {
			int c = srcModel.getColumnCount();
		    for (int ci = 0; ci < c; ci++) {
		    	// columnMap is indexed with the source model's column index, so both models must
		    	// list their columns in the same order.
		    	if (columnMap[ci] != -1) {
		    		Object value = srcModel.getValueAt(0, ci);
		    		historyModel.setValueAt(value, rowVn, columnMap[ci]);
		    	}
		    }
		}
	}
	
	private static void addKeyWhere(ViewModel viewModel, int valueIndex, StringBuilder buf) {
		viewModel.getDbi().getKeys(buf, 0, viewModel, valueIndex, true);
	}
}
