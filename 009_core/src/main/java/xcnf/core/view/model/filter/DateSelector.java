/*
 * Selects rows by whether the current time lies between dates taken from other columns of the same
 * row, with the columns named by setParams. A lower bound and an upper bound may each be set,
 * either strict or inclusive. A bound whose column is not configured, or whose cell is null,
 * leaves that side open. The checked flag decides whether rows inside the range pass or rows
 * outside it pass.
 */
package xcnf.core.view.model.filter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xcnf.core.view.model.ViewModel;

public final class DateSelector extends AbstractSelector
{
	public static final int LESS = 1;

	public static final int LESS_EQUAL = 2;

	public static final int GREATER = 3;

	public static final int GREATER_EQUAL = 4;

	private int myLowType;

	private int myHighType;

	private int myLowIndex = -1;

	private int myHighIndex = -1;

	DateSelector()
	{
	}

	DateSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	@Override
	public void setParams(final List<?> params)
	{
		if (params.isEmpty())
			return;
		
		// apply first parameter set
		String type = (String)params.get(0);
		// The list holds an operator string followed by its column index. A second pair, at
		// positions 2 and 3, is read only when more than four entries are present.
		Integer index = (Integer)params.get(1);
		getParam(type, index);
		
		// apply optional second parameter set
		if (params.size() > 4)
		{
			type = (String)params.get(2);
			index = (Integer)params.get(3);
			getParam(type, index);
		}
	}
	
	private void getParam(String type, int index)
	{
		// Any operator that does not start with '>' is treated as an upper bound, and only the
		// operator's length separates strict from inclusive. For example, ">=" with index 5 makes
		// column 5 an inclusive lower bound.
		if (type.charAt(0) == '>')
		{
			// '>' = 3, ">=" = 4
			myLowType = type.length() > 1 ? GREATER_EQUAL : GREATER;
			myLowIndex = index;
		}
		else
		{
			// '<' = 1, "<=" = 2
			myHighType = type.length() > 1 ? LESS_EQUAL : LESS;
			myHighIndex = index;
		}
	}

	@Override
	public boolean rowSelected(final int row)
	{
		Date lowDate = null;
		Date highDate = null;

		if (myLowIndex != -1)
			lowDate = (Date)getModel().getValueAt(row, myLowIndex);

		if (myHighIndex != -1)
			highDate = (Date)getModel().getValueAt(row, myHighIndex);

		Date currentDate = Calendar.getInstance().getTime();

		return isChecked() ? rowSelectedPositiv(currentDate, lowDate, highDate) : !rowSelectedPositiv(currentDate,
				lowDate, highDate);
	}

	private boolean rowSelectedPositiv(Date current, Date low, Date high)
	{
		if (low != null)
		{
			int currentCompared = current.compareTo(low);

			if (myLowType == GREATER)
			{
				if (currentCompared <= 0)
					return false;
			}
			else
			{
				if (currentCompared < 0)
					return false;
			}
		}

		if (high != null)
		{
			int currentCompared = current.compareTo(high);

			if (myHighType == LESS)
			{
				if (currentCompared >= 0)
					return false;
			}
			else
			{
				if (currentCompared > 0)
					return false;
			}
		}

		return true;
	}

	@Override
	protected DateSelector makeEmptyClone()
	{
		DateSelector emptyClone = new DateSelector();

		emptyClone.myLowType = myLowType;
		emptyClone.myHighType = myHighType;
		emptyClone.myLowIndex = myLowIndex;
		emptyClone.myHighIndex = myHighIndex;

		return emptyClone;
	}
}
