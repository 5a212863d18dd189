/*
 * Extends object matching so that rows with no value are selected when no row of the model holds
 * the filter value.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.view.model.ViewModel;

public final class NullObjectSelector extends ObjectSelector {

	NullObjectSelector() {

	}

	NullObjectSelector(final ViewModel model, final int columnIndex) {
		super(model, columnIndex);
	}

	@Override
	public final boolean rowSelected(final int row) {
		final Object value = getModel().getValueAt(row, getColumnIndex());
		// is row value defined
		if (value != null) {
			return super.rowSelected(getModel().getValueAt(row, getColumnIndex()));
		}
		// check defined values
		return IntStream.range(0, getModel().getRowCount())
				.mapToObj(rowIndex -> getModel().getValueAt(rowIndex, getColumnIndex()))
				.noneMatch(rowValue -> Objects.equals(rowValue, getVal()));
	}

	@Override
	protected final NullObjectSelector makeEmptyClone() {
		return new NullObjectSelector();
	}

}
