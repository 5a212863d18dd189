package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Filter for filtering decimal values.
 */
public final class DoubleFilter extends TextFilter {

	private static final long serialVersionUID = 1L;

	public DoubleFilter(final String label) {
		super(label);
	}

	@Override
	protected AbstractSelector addSelector() {
		// The column of this filter gets the model's decimal selector instead of a plain text one.
		return filterModel.addSelector(columnIndex, FilterModel.DOUBLE_SELECTOR);
	}

	@Override
	public void parseParams(List<Object> params) {
		// Decimal filters start with an empty text value.
		parseP(params, "");
	}
}
