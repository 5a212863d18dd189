/*
 * Keeps rows of xcnf_select_criteria in step with the curve rows of a view model around a store.
 * Before the store, criteria whose context_nr matches a deleted curve's KURVE_NR are removed.
 * After the store, each new curve gets a '$CASE_DIFF' criterion with value 1 unless criteria for
 * its KURVE_NR and VIEW_NAME already exist. Both steps do nothing when the model is unmodified.
 */
package xcnf.core.diagramm;

import java.sql.SQLException;

import xcnf.core.annotation.Internal;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.ConfigurableUpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

/**
 * The updater for "XD_KURVE".
 */
@Internal
public final class XKurvenUpdater extends ConfigurableUpdaterAdapter {

	@Override
	public void updateBeforeStore(final ViewModel viewModel) throws UpdaterException {
		try {
			if (!viewModel.isModified()) {
				// Nothing to store
				return;
			}
			final int insertBase = viewModel.getInsertBase();
			final boolean[] invalid = viewModel.getInvalid();
			final boolean[] deleted = viewModel.getDeleted();
			// Rows at index insertBase and above are not scanned. Rows flagged invalid are
			// skipped, so only valid deleted rows trigger the delete.
			for (int i = 0; i < insertBase; i++) {
				if (!invalid[i] && deleted[i]) {
					// Delete the selection criteria when the curve is deleted.
					final Object kurveNr = ViewModels.getValueAt(viewModel, i, "KURVE_NR");
					final String sql = "delete from xcnf_select_criteria where context_nr=?";
					SqlExecutor.executeCmd(viewModel.getViewContext(), sql, kurveNr);
				}
			}
		} catch (SQLException exc) {
			throw new UpdaterException(exc);
		}

	}

	@Override
	public void updateAfterStore(final ViewModel viewModel) throws UpdaterException {
		try {
			if (!viewModel.isModified()) {
				// Nothing to store
				return;
			}
			final int rows = viewModel.getRowCount();
			for (int i = 0; i < rows; i++) {
				if (viewModel.isNew(i)) {
					// Add the special criteria name "$CASE_DIFF" for a new curves selection criteria.
					final Object kurveNr = viewModel.getValueAt(i, viewModel.findColumn("KURVE_NR"));
					final Object viewName = viewModel.getValueAt(i, viewModel.findColumn("VIEW_NAME"));
					// Do not add the criteria, when it is already present.
					final String query = "select count(*) from xcnf_select_criteria where context_nr=? and VIEW_NAME=?";
					final int readCount = SqlExecutor.selectSingleValue(viewModel.getViewContext().getDataSource(), query, Integer.class, kurveNr, viewName).intValue();
					// The count makes the insert happen at most once per KURVE_NR and VIEW_NAME
					// pair. For example, with two criteria rows already stored for curve 7 and
					// that view, readCount is 2 and nothing is inserted.
					if (readCount == 0) {
						final String sql = "insert into xcnf_select_criteria(context_nr,criteria_name,view_name,CRITERIA_VALUE)values(?,'$CASE_DIFF',?,1)";
						SqlExecutor.executeCmd(viewModel.getViewContext(), sql, kurveNr, viewName);
					}
				}
			}
		} catch (SQLException exc) {
			throw new UpdaterException(exc);
		}
	}

}
