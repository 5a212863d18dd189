/*
 * Selects rows whose Boolean cell matches the selector's checked flag.
 */
package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

public final class CheckSelector extends AbstractSelector
{
	CheckSelector()
	{
	}

	CheckSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	@Override
	public boolean rowSelected(final Object value)
	{
		// A null cell counts as false, so an unchecked selector passes both null and FALSE cells.
		boolean val = value != null && (Boolean)value;
		return isChecked()==val;
	}

	@Override
	protected CheckSelector makeEmptyClone()
	{
		return new CheckSelector();
	}

}
