package xcnf.core.parser;

/**
 * Reads a comparison of the column with a value: an optional operator followed by a value read
 * by the inner parser, or (where the subclass allows it) a list of values meaning any of them.
 */
abstract class ComparisonTermParser extends SqlTermParser {

	/**
	 * @return true if a ',' separates values of a list
	 */
	protected abstract boolean isListAllowed();

	@Override
	public String parse(Stream stream) throws LexException {
		final String operator = parseOperator(stream);
		final String value = parseInner(stream);
		// A list is only read without an operator, so ">1,2" is no list. Example: "1,2,3" gives
		// "attr in (1, 2, 3)".
		if (operator == null && isListAllowed() && stream.getResetSym().getType() == Symbol.COMMA) {
			final StringBuilder list = new StringBuilder(attribute).append(" in (").append(value);
			while (stream.getResetSym().getType() == Symbol.COMMA) {
				stream.nextSymbol();
				list.append(", ").append(parseInner(stream));
			}
			return list.append(')').toString();
		}
		// A value without operator is compared with "=".
		return compare(operator == null ? "=" : operator, value);
	}

	/**
	 * @param operator the comparison operator
	 * @param value the value as SQL literal
	 * @return the condition
	 */
	protected String compare(String operator, String value) {
		return attribute + operator + value;
	}
}
