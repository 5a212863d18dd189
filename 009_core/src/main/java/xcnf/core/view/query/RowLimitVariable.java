package xcnf.core.view.query;

import java.util.Optional;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Variable {@code ${xcnf.ROW_LIMIT}} giving the maximum number of rows of a view (its select
 * maximum), e.g. for {@code fetch first ${xcnf.ROW_LIMIT} rows only}; every view has it.
 */
final class RowLimitVariable extends AbstractVariable {

	private static final RowLimitVariable INSTANCE = new RowLimitVariable();

	private RowLimitVariable() {
		// With no maximum the default is 2147483647, so a clause like "fetch first
		// ${xcnf.ROW_LIMIT} rows only" still gets a number.
		super("ROW_LIMIT", Integer.class, String.valueOf(Integer.MAX_VALUE));
	}

	/**
	 * The single instance holds no state and is shared by all views.
	 */
	static RowLimitVariable instance() {
		return INSTANCE;
	}

	@Override
	public Optional<String> getValue(ViewModel viewModel) {
		ViewDesc viewDesc = viewModel.getViewDesc();
		// -1 means the view sets no maximum, so the default applies.
		return viewDesc == null || viewDesc.getSelectMax() == -1 ? Optional.empty() : Optional.of(String.valueOf(viewDesc.getSelectMax()));
	}
}
