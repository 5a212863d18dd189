/*
 * Selects rows whose cell maps through the keylist to the same entry as the selector's own value.
 * setVal caches the mapping of the selector value, so each row needs only one lookup.
 */
package xcnf.core.view.model.filter;

import java.util.Objects;

import xcnf.core.keylist.Keylist;

public final class DistinctListSelector extends AbstractSelector
{
	private final Keylist myKl;

	private Object mySymbol;

	public DistinctListSelector(Keylist keylist)
	{
		myKl = keylist;
	}

	@Override
	public void setVal(Object value)
	{
		super.setVal(value);

		mySymbol = myKl.getValue(value);
	}

	@Override
	public boolean rowSelected(final Object value)
	{
		Object sym = myKl.getValue(value);
		// Two null lookups count as a match.
		return Objects.equals(sym, mySymbol);
	}

	@Override
	protected DistinctListSelector makeEmptyClone()
	{
		DistinctListSelector clone = new DistinctListSelector(myKl);

		clone.mySymbol = mySymbol;

		return clone;
	}

}
