/*
 * Checks an entered integer against two bounds, which setParams sets once and keeps in min and
 * max. parseValue then turns each entered text into an Integer and refuses one outside the bounds.
 * A blank entry passes as null. parseInteger is shared with IntegerList.
 */
package xcnf.core.view.column;

import java.text.ParseException;
import java.util.StringTokenizer;

import xcnf.core.view.table.DataModel;

/**
 * Parses an entered integer that must lie within bounds, given as parameters "min max"; a bound
 * given as "*" is open.
 */
public final class IntegerBounds implements ValueParser {

	private static final String OPEN = "*";

	private Integer min;

	private Integer max;

	@Override
	public void setParams(final String params) throws ParseException {
		// Blanks, commas and semicolons all separate tokens, and exactly two tokens are required;
		// e.g. "* 5" leaves min null, so there is no lower bound, and sets max to 5.
		final StringTokenizer tokenizer = new StringTokenizer(params == null ? "" : params, " ,;");
		if (tokenizer.countTokens() != 2) {
			throw new ParseException("expected bounds 'min max': " + params, 0);
		}
		min = boundOf(tokenizer.nextToken());
		max = boundOf(tokenizer.nextToken());
	}

	private static Integer boundOf(final String token) throws ParseException {
		return OPEN.equals(token) ? null : parseInteger(token);
	}

	@Override
	public Object parseValue(final Object nValue, final DataModel dModel, final int nColumn, final int nRow)
			throws ParseException {
		if (nValue == null || nValue.toString().isBlank()) {
			return null;
		}
		final Integer value = parseInteger(nValue.toString());
		// A null bound is skipped, and the bounds are inclusive: with "1 10" the values 1 and 10
		// pass, while 0 and 11 are refused.
		if ((min != null && value < min) || (max != null && value > max)) {
			throw new ParseException("Wert " + value + " liegt nicht zwischen " + (min == null ? OPEN : min) + " und "
					+ (max == null ? OPEN : max), 0);
		}
		return value;
	}

	/**
	 * @throws ParseException if the text is no integer
	 */
	static Integer parseInteger(final String text) throws ParseException {
		try {
			return Integer.valueOf(text.trim());
		} catch (NumberFormatException invalid) {
			throw new ParseException("keine ganze Zahl: " + text, 0);
		}
	}
}
