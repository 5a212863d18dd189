package xcnf.core.view.select;

import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;

/**
 * Builds where conditions for a view from the select criteria saved under a context number. Not
 * thread-safe: the model cache is a plain HashMap and one criteria model is shared and refreshed
 * on every call.
 */
public final class GenericSelectBdo {

	private final ViewContext ctx;
	/**
	 * The criteria model is generated once, on first use, and reused; getCriteria reloads its rows
	 * for the requested context each time.
	 */
	private final Supplier<CriteriaSaveModel> csmSupplier = Suppliers.memoize(
			() -> (CriteriaSaveModel) ViewModelGenerators.generateViewModel(getViewContext(), "XCNF_SELECT_CRITERIA", true));
	private final Map<String, ViewModel> modelCache = new HashMap<>();

	public GenericSelectBdo(ViewContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * @param viewName the name of the view to get the select term for
	 * @param close close frame of corresponding viewPanel
	 * @return ViewModel with an empty Where term
	 */
	public static ViewModel getEmptyModel(ViewContext ctx, String viewName, String whereTerm, Long bdoNr,
			boolean close) {
		ViewPanel viewPanel = ViewPanelGenerators.generateViewPanel(ctx, viewName, true, whereTerm);
		viewPanel.setContext(bdoNr);
		viewPanel.init();
		viewPanel.getSelectDialogPanel(false, true, null);
		ViewModel viewModel = viewPanel.getViewModel();
		if (close) {
			viewPanel.close();
		}
		return viewModel;
	}

	/**
	 * @param viewName the name of the view to get the select term for
	 * @param bdoNr users context: the id of the entries that will be searched
	 * @param optionalModel model to search
	 * @param colNames array of column names that have to be in the select term; even, when they are empty(e.g. for searching for empty fields)
	 * @return Where Term for the specified View
	 */
	public Condition getSelectTerm(String viewName, Long bdoNr, ViewModel optionalModel, String[] colNames)
			throws IOException {
		// A supplied model is used as it is; otherwise one model per view name is generated and
		// cached, so repeated calls reconfigure the same model instance.
		ViewModel model = Objects.requireNonNullElseGet(optionalModel, () -> modelCache.computeIfAbsent(viewName,
				key -> ViewModelGenerators.generateViewModel(ctx, viewName, true)));
		CriteriaSaveModel csm = getCriteria(bdoNr);

		AbstractColumnDesc[] cds = model.getAllColumnDescs();
		for (int k = 0; k < cds.length; k++) {
			// Each column is disabled before loading, so only criteria present in csm enable it
			// again and settings left from an earlier call on a cached model are dropped.
			cds[k].setEnabled(false);
			cds[k].loadSelectValue(csm);
			// A date-group column that stayed disabled is connected to its group: always when
			// colNames is null, otherwise only if its name matches one of colNames, ignoring case.
			if (!cds[k].isEnabled() && cds[k] instanceof ColumnDescDateGroup columnDesc) {
				if (colNames != null) {
					String columnName = model.getColumnDesc(k).getColumnName();
					if (Stream.of(colNames).anyMatch(columnName::equalsIgnoreCase)) {
						columnDesc.connectToGroup();
					}
				} else {
					columnDesc.connectToGroup();
				}
			}
		}

		for (SelectorDesc selectorDesc : model.getAllSelectorDescs()) {
			selectorDesc.setEnabled(false);
			selectorDesc.loadSelectValue(csm);
		}

		// Must come after getCriteria, because isCaseSensitive reads the rows loaded for this
		// bdoNr.
		model.setCaseSensitive(isCaseSensitive());

		return model.buildWhereUsr(null, false);
	}

	/**
	 * @param viewName the name of the view to get the select term for
	 * @param bdoNr users context: the id of the entries that will be searched
	 * @param viewModel model to search
	 * @return Where Term for the specified View
	 */
	public Condition getSelectTerm(String viewName, Long bdoNr, ViewModel viewModel) throws IOException {
		return getSelectTerm(viewName, bdoNr, viewModel, null);
	}

	private CriteriaSaveModel getCriteria(Long bdoNr) throws IOException {
		CriteriaSaveModel csm = csmSupplier.get();
		// Replaces the rows of the shared criteria model, so later reads see only this context.
		csm.refresh(Condition.of("context_nr= " + bdoNr));
		return csm;
	}

	private boolean isCaseSensitive() {
		CriteriaSaveModel csm = csmSupplier.get();
		int rows = csm.getRowCount();
		for (int r = 0; r < rows; r++) {
			String name = ViewModels.getValueAt(csm, r, "CRITERIA_NAME", String.class);
			if ("$CASE_DIFF".equals(name)) {
				String value = ViewModels.getValueAt(csm, r, "CRITERIA_VALUE", String.class);
				// No matching row or a null value means case-insensitive; any value other than
				// exactly "false" means case-sensitive, e.g. "true" or "FALSE".
				return value == null ? false : !"false".equals(value);
			}
		}
		return false;
	}

	private ViewContext getViewContext() {
		return ctx;
	}

}
