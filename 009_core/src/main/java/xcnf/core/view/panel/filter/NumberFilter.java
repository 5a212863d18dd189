/*
 * Variant of the text filter whose selector is registered with the column index and the fixed
 * value 12, and which starts with an empty initial value.
 */
package xcnf.core.view.panel.filter;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;

/**
 * Filter for filtering numeric values.
 */
public final class NumberFilter extends TextFilter {

	private static final long serialVersionUID = 1L;

	public NumberFilter(final String label) {
		super(label);
	}

	@Override
	protected AbstractSelector addSelector() {
		return filterModel.addSelector(columnIndex, 12);
	}

	@Override
	public void parseParams(List<Object> params) {
		String initValue = "";
		parseP(params, initValue);
	}
}
