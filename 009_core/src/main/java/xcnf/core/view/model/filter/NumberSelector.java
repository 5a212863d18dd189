/*
 * Filters a column by a numeric comparison parsed from the filter string and falls back to
 * TextSelector's pattern matching. prepare parses the string once into a comparison type and a
 * Long bound. rowSelected then parses each cell value as a long and compares it with that bound.
 */
package xcnf.core.view.model.filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.view.model.ViewModel;

public final class NumberSelector extends TextSelector {

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Comparison mode taken from TextSelector's constants; TEXT is 0, so a fresh instance starts
	 * in text mode.
	 */
	private int myType;
	private Long myNumber;

	NumberSelector() {

	}

	NumberSelector(final ViewModel model, final int columnIndex) {
		super(model, columnIndex);
	}

	private void parseSelectorValue(final String value) {
		final Stream readerStream = new Stream("");
		readerStream.parse(value);
		Symbol sym = readerStream.nextSymbol();

		switch (sym.getType()) {
		case 4:
			myNumber = Long.valueOf(sym.getValue());
			sym = readerStream.nextSymbol();
			// A leading number counts as EQUAL only if a type-38 symbol follows it; otherwise the
			// whole string is matched as text.
			myType = sym.getType() != 38 ? TEXT : EQUAL;
			break;

		case 17:
			sym = readerStream.nextSymbol();
			// A following type-42 symbol makes the bound inclusive and moves to the next symbol,
			// which must hold the number.
			if (sym.getType() == 42) {
				myType = LESS_EQUAL;
				sym = readerStream.nextSymbol();
			} else {
				myType = LESS;
			}
			myNumber = Long.valueOf(sym.getValue());
			break;

		case 18:
			sym = readerStream.nextSymbol();
			if (sym.getType() == 42) {
				myType = GREATER_EQUAL;
				sym = readerStream.nextSymbol();
			} else {
				myType = GREATER;
			}
			myNumber = Long.valueOf(sym.getValue());
			break;

		// The leading = form is an equality test.
		case 42:
			sym = readerStream.nextSymbol();
			myType = EQUAL;
			myNumber = Long.valueOf(sym.getValue());
			break;

		default:
			myType = TEXT;
			break;
		}
	}

	@Override
	public final void prepare() {

		final String value = (String) getVal();

		if (value == null) {
			myType = 0;
			myNumber = null;
			return;
		} else if (value.indexOf(XCNFSettings.getInstance().getWildcardSymbol()) != -1) {
			myType = TEXT;
		} else {
			try {
				parseSelectorValue(value);
			} catch (final NumberFormatException exc) {
				logger.debug("", exc);
				myType = TEXT;
			}
		}

		if (myType == TEXT) {
			super.prepare();
		}
	}

	@Override
	public final boolean rowSelected(final Object value) {
		if (myType == TEXT) {
			return super.rowSelected(value);
		}

		if (value == null) {
			return false;
		}

		boolean result;
		try {
			// Cells are compared through their string form, so 12 and "12" both parse, while a
			// cell such as 1.0 fails to parse and its row is rejected.
			final long longValue = Long.parseLong(value.toString());
			switch (myType) {
			case EQUAL:
				result = longValue == myNumber;
				break;
			case LESS:
				result = longValue < myNumber;
				break;
			case LESS_EQUAL:
				result = longValue <= myNumber;
				break;
			case GREATER:
				result = longValue > myNumber;
				break;
			case GREATER_EQUAL:
				result = longValue >= myNumber;
				break;
			default:
				result = super.rowSelected(value);
				break;
			}
			return result;
		} catch (final NumberFormatException exc) {
			logger.debug("", exc);
			return false;
		}
	}

	@Override
	protected final NumberSelector makeEmptyClone() {
		final NumberSelector emptyClone = new NumberSelector();
		emptyClone.myType = myType;
		emptyClone.myNumber = myNumber;
		return emptyClone;
	}

}
