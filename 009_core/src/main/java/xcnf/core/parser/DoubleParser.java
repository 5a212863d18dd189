/*
 * Reads an optionally signed decimal from the symbols and normalises it with BigDecimal into a
 * plain SQL literal, e.g. "+,50" gives "0.50". A ',' counts as separator only while the separator
 * set by the term parser, ',' by default, is ','.
 */
package xcnf.core.parser;

import java.math.BigDecimal;

/**
 * Reads a decimal value, optionally signed, with '.' or the decimal separator set by the term
 * parser, and gives it as SQL literal.
 */
public class DoubleParser extends SqlTermParser {

	private char decimalSeparator = ',';

	/**
	 * @param decimalSeparator the separator accepted besides '.'
	 */
	void setDecimalSeparator(char decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	private boolean isSeparator(Symbol symbol) {
		return symbol.getType() == Symbol.DOT
				|| (symbol.getType() == Symbol.COMMA && decimalSeparator == ',');
	}

	@Override
	public String parse(Stream stream) throws LexException {
		Symbol symbol = stream.nextSymbol();
		// Only a MINUS symbol whose text is "-" negates; a PLUS is skipped.
		final boolean negative = symbol.getType() == Symbol.MINUS && "-".equals(symbol.getValue());
		if (negative || symbol.getType() == Symbol.PLUS) {
			symbol = stream.nextSymbol();
		}
		final StringBuilder number = new StringBuilder(negative ? "-" : "");
		final boolean hasIntegerDigits = symbol.getType() == Symbol.NUMBER;
		if (hasIntegerDigits) {
			number.append(symbol.getValue());
			if (!isSeparator(stream.getResetSym())) {
				return new BigDecimal(number.toString()).toPlainString();
			}
			symbol = stream.nextSymbol();
		} else if (!isSeparator(symbol)) {
			throw new LexException("number expected", symbol);
		}
		// Without integer digits, as in ",5", fraction digits must follow: ".5" gives "0.5".
		number.append('.');
		final Symbol fraction = stream.nextSymbol();
		if (fraction.getType() == Symbol.NUMBER) {
			number.append(fraction.getValue());
		} else if (!hasIntegerDigits) {
			throw new LexException("number expected", fraction);
		} else {
			// For "5." the symbol after the separator is pushed back; BigDecimal reads "5." as 5.
			stream.pushbSym();
		}
		return new BigDecimal(number.toString()).toPlainString();
	}
}
