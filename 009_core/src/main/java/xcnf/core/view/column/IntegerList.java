/*
 * Keeps the allowed integers in a set that setParams fills, and checks each entered value against
 * it. A blank entry passes as null, and the text is parsed by IntegerBounds.parseInteger.
 */
package xcnf.core.view.column;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import xcnf.core.view.table.DataModel;

/**
 * Parses an entered integer that must be one of a list of values, given as parameters separated
 * by blanks or commas.
 */
public final class IntegerList implements ValueParser {

	private final Set<Integer> values = new HashSet<>();

	@Override
	public void setParams(final String params) throws ParseException {
		// The set is cleared first, so a second call replaces the list instead of adding to it. A
		// null or empty parameter leaves the set empty, and then every entered integer is refused.
		// A duplicate such as "1,1" is stored once.
		values.clear();
		final StringTokenizer tokenizer = new StringTokenizer(params == null ? "" : params, " ,;");
		while (tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			try {
				values.add(Integer.valueOf(token));
			} catch (NumberFormatException invalid) {
				throw new ParseException("invalid list value " + token, 0);
			}
		}
	}

	@Override
	public Object parseValue(final Object nValue, final DataModel dModel, final int nColumn, final int nRow)
			throws ParseException {
		if (nValue == null || nValue.toString().isBlank()) {
			return null;
		}
		final Integer value = IntegerBounds.parseInteger(nValue.toString());
		if (!values.contains(value)) {
			throw new ParseException("Wert " + value + " ist nicht zulässig, erlaubt: " + values, 0);
		}
		return value;
	}
}
