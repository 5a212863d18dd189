/*
 * Passes only the first row for each distinct cell value in its column, recording seen values in a
 * set that prepare empties.
 */
package xcnf.core.view.model.filter;

import java.util.HashSet;
import java.util.Set;

import xcnf.core.view.model.ViewModel;

public final class DistinctSelector extends AbstractSelector
{
	private final Set<Object> valueSet = new HashSet<>();

	public DistinctSelector()
	{
	}

	public DistinctSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	@Override
	public void prepare()
	{
		valueSet.clear();
	}

	@Override
	public boolean rowSelected(final int row)
	{
		Object value = getModel().getValueAt(row, getColumnIndex());

		// Null is stored as the empty string, so a null cell and an empty-string cell count as one
		// value. For cells null, "", "a", only the first and third rows pass.
		if (value == null)
			value = "";

		return valueSet.add(value);
	}

	@Override
	protected DistinctSelector makeEmptyClone()
	{
		return new DistinctSelector();
	}

}
