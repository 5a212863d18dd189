/*
 * Selects rows whose value differs null-safely from the filter value, so a null filter keeps every
 * non-null value and a null value passes any non-null filter.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.view.model.ViewModel;

@SuppressWarnings("unchecked")
public final class NegObjectSelector extends AbstractSelector {

	NegObjectSelector() {
	}

	NegObjectSelector(final ViewModel model, final int columnIndex) {
		super(model, columnIndex);
	}

	@Override
	public final boolean rowSelected(final Object value) {
		return !Objects.equals(value, getVal());
	}

	@Override
	protected final NegObjectSelector makeEmptyClone() {
		return new NegObjectSelector();
	}

}
