/*
 * Selects rows by comparing the cells of two configured columns in the same row, ignoring the
 * selector's own column. A checked selector passes equal pairs and an unchecked one passes unequal
 * pairs.
 */
package xcnf.core.view.model.filter;

import java.util.List;
import java.util.Objects;

import xcnf.core.view.model.ViewModel;

public final class EqualSelector extends AbstractSelector
{

	private int myIndex1;

	private int myIndex2;

	private EqualSelector()
	{
	}

	EqualSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	@Override
	public void setParams(final List<?> params)
	{
		// Only entries 4 and 5 of the list are read, so the list needs at least six entries, and
		// both must be non-null Integers.
		myIndex1 = (Integer)params.get(4);
		myIndex2 = (Integer)params.get(5);
	}

	@Override
	public boolean rowSelected(final int row)
	{
		Object value1 = getModel().getValueAt(row, myIndex1);
		Object value2 = getModel().getValueAt(row, myIndex2);
		boolean result = Objects.equals(value1, value2);
		return isChecked() ? result : !result;
	}

	@Override
	public EqualSelector makeClone(ViewModel newModel)
	{
		// Copies the same shared state as the base makeClone, through setters, and returns the
		// narrower type.
		EqualSelector clone =  makeEmptyClone();
		clone.setModel(newModel);
		clone.setColumnIndex(getColumnIndex());
		clone.hasFocus = hasFocus;
		clone.setEnabled(isEnabled());
		clone.pos = pos;
		clone.setVal(getVal());
		clone.setChecked(isChecked());
		return clone;
	}

	@Override
	protected EqualSelector makeEmptyClone()
	{
		EqualSelector clone = new EqualSelector();

		clone.myIndex1 = myIndex1;
		clone.myIndex2 = myIndex2;

		return clone;
	}

}
