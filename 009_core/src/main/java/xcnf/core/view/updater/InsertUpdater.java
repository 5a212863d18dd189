/*
 * Before a store, lets each column whose descriptor has an update type fill in its own value on
 * every new row, through the descriptor's autoUpdate. Any exception is wrapped in an
 * UpdaterException.
 */
package xcnf.core.view.updater;

import java.util.stream.IntStream;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * View-Updater für Insertions
 */
public final class InsertUpdater extends UpdaterAdapter {
	@Override
	public void updateBeforeStore(ViewModel model) throws UpdaterException {
		int[] columns = getColumns(model);
		int r = model.getRowCount();
		try {
			for (int ri = 0; ri < r; ri++) {
		    	if (model.isNew(ri)) {
		    		for (int ci: columns) {
		    			final AbstractColumnDesc cd = model.getColumnDesc(ci);
		    			cd.autoUpdate(model, ri);
		    		}
		    	}
		    }
		} catch(Exception exc) {
			throw new UpdaterException(exc, true);
		}
	}
	
	private static int[] getColumns(ViewModel viewModel) {
	    AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
	    // Indices of all descriptors with a non-null update type, computed once per call before
	    // the row loop.
	    return IntStream.range(0, cds.length).filter(index -> cds[index].updateType != null).toArray();
	}
}
