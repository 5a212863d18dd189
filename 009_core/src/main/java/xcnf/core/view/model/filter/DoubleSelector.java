/*
 * Turns the selector's text value into a numeric comparison in prepare and applies it to each
 * row's cell. myType records the mode: 0 for inherited text matching, 1 for equality, 2 and 3 for
 * less and less-or-equal, 4 and 5 for greater and greater-or-equal, with myNumber as the bound. A
 * null value, a wildcard, an unrecognised leading symbol or a parse error leaves the mode at 0.
 */
package xcnf.core.view.model.filter;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

public final class DoubleSelector extends TextSelector
{
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	private int myType;

	private Double myNumber;

	DoubleSelector()
	{
	}

	DoubleSelector(ViewModel model, int columnIndex)
	{
		super(model, columnIndex);
	}

	private void parseSelectorValue(String value) throws ParseException
	{
		Stream str = new Stream("");

		str.parse(value);

		Symbol sym = str.nextSymbol();

		switch (sym.getType())
		{
		default:
			myType = 0;
			break;

		case 17: // '<'
			sym = str.nextSymbol();
			// An '=' right after '<' makes the comparison inclusive. Otherwise the symbol just
			// read is the start of the number.
			if (sym.getType() == 42)
			{
				myType = 3;
				sym = str.nextSymbol();
			}
			else
			{
				myType = 2;
			}

			parseValue(str, sym);
			break;

		case 18: // '>'
			sym = str.nextSymbol();
			if (sym.getType() == 42)
			{
				myType = 5;
				sym = str.nextSymbol();
			}
			else
			{
				myType = 4;
			}

			parseValue(str, sym);
			break;

		// An explicit leading '=' selects equality and parses the number that follows.
		case 42:
			myType = 1;
			parseValue(str, null);
			break;

		// unsigned Number
		case 4:
			myType = 1;
			parseValue(str, sym);
			break;
		}
	}

	@Override
	public void prepare()
	{
		String value = (String)getVal();

		if (value == null)
		{
			myType = 0;
			myNumber = null;

			return;
		}

		if (value.indexOf(XCNFSettings.getInstance().getWildcardSymbol()) != -1)
			myType = 0;
		else
			try
			{
				parseSelectorValue(value);
			}
			catch (ParseException exc)
			{
				Loggers.logIgnoredThrowable(logger, exc);
				myType = 0;
			}

		if (myType == 0)
			super.prepare();
	}

	private void parseValue(Stream str, Symbol sym) throws ParseException
	{
		myNumber = null;

		if (sym == null)
			sym = str.nextSymbol();

		// expects an unsigned number, optionally followed by a decimal separator and fraction digits
		if (sym.getType() != 4)
			throw new ParseException("", sym.getPos());

		StringBuilder val = new StringBuilder(sym.getValue());
		sym = str.nextSymbol();

		// Unless symbol type 38 follows the number, the next symbol must be type 16 or 19 and
		// becomes a '.'. The fraction digits after it are optional, so "3" plus a separator gives
		// "3.", which Double.valueOf reads as 3.0.
		if (sym.getType() != 38)
		{
			if (sym.getType() != 16 && sym.getType() != 19)
				throw new ParseException("", sym.getPos());

			val.append(Character.toString('.'));

			sym = str.nextSymbol();

			if (sym.getType() == 4)
				val.append(sym.getValue());

		}

		myNumber = Double.valueOf(val.toString());
	}

	@Override
	public boolean rowSelected(final Object value)
	{
		if (myType == 0)
			return super.rowSelected(value);

		if (value == null)
			return false;

		// Cells are compared through their text, with a comma accepted as the decimal point. With
		// myType 4 and myNumber 2.0, a cell "3,5" becomes 3.5 and passes. Cells that cannot be
		// parsed are logged and rejected.
		String val = value.toString().replace(',', '.');

		try
		{
			double doubleValue = Double.parseDouble(val);
			boolean doubleEquals;
			
			switch (myType)
			{
			case 1: // ==
				doubleEquals = Utilities.isDoubleEquals(doubleValue, myNumber.doubleValue());
				break;

			case 2: // <
				doubleEquals = doubleValue < myNumber;
				break;

			case 3: // <=
				doubleEquals = doubleValue <= myNumber;
				break;

			case 4: // >
				doubleEquals = doubleValue > myNumber;
				break;

			case 5: // >=
				doubleEquals = doubleValue >= myNumber;
				break;

			default:
				doubleEquals = super.rowSelected(value);
			}

			return doubleEquals;
		}
		catch (NumberFormatException exc)
		{
			Loggers.logIgnoredThrowable(logger, exc);
			return false;
		}
	}

	@Override
	protected DoubleSelector makeEmptyClone()
	{
		DoubleSelector emptyClone = new DoubleSelector();

		emptyClone.myType = myType;
		emptyClone.myNumber = myNumber;

		return emptyClone;
	}
}
