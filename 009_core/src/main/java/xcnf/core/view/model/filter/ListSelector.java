/*
 * Selects a row when its value is contained in the filter value if that is a Set, or otherwise
 * equals it, with null equal only to null.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;
import java.util.Set;

import xcnf.core.view.model.ViewModel;

@SuppressWarnings("unchecked")
public final class ListSelector extends AbstractSelector {

	ListSelector() {

	}

	ListSelector(final ViewModel model, final int columnIndex) {
		super(model, columnIndex);
	}

	@Override
	public final boolean rowSelected(final Object value) {
		if (getVal() instanceof Set) {
			return ((Set) getVal()).contains(value);
		}
		return Objects.equals(value, getVal());
	}

	@Override
	protected final ListSelector makeEmptyClone() {
		return new ListSelector();
	}

}
