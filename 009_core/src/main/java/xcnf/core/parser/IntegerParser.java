/*
 * Reads an optionally signed integer symbol and rewrites it through long as a plain SQL literal,
 * e.g. "-007" gives "-7".
 */
package xcnf.core.parser;

/**
 * Reads an integer value, optionally signed, and gives it as SQL literal.
 */
public class IntegerParser extends SqlTermParser {

	@Override
	public String parse(Stream stream) throws LexException {
		Symbol symbol = stream.nextSymbol();
		final boolean negative = symbol.getType() == Symbol.MINUS && "-".equals(symbol.getValue());
		if (negative || symbol.getType() == Symbol.PLUS) {
			symbol = stream.nextSymbol();
		}
		if (symbol.getType() != Symbol.NUMBER) {
			throw new LexException("number expected", symbol);
		}
		try {
			// Digits beyond the long range fail parseLong and are reported as too large; the sign
			// is applied after parsing.
			final long value = Long.parseLong(symbol.getValue());
			return Long.toString(negative ? -value : value);
		} catch (NumberFormatException exc) {
			throw new LexException("number too large", symbol);
		}
	}
}
