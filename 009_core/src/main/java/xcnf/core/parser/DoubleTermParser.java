package xcnf.core.parser;

import java.util.function.Supplier;

/**
 * Reads a comparison of a decimal column: {@code 1.5}, {@code <2,5} or, where ',' isn't the
 * decimal separator, a list {@code 1.5,2}. Besides '.' the decimal separator in use is accepted.
 */
public class DoubleTermParser extends ComparisonTermParser {

	private final Supplier<Character> decimalSeparatorSupplier;

	private char decimalSeparator;

	/**
	 * @param decimalSeparatorSupplier gives the decimal separator in use (e.g. the database's)
	 */
	public DoubleTermParser(Supplier<Character> decimalSeparatorSupplier) {
		this.decimalSeparatorSupplier = decimalSeparatorSupplier;
	}

	@Override
	public String parse(Stream stream) throws LexException {
		// The separator is read again on every parse, so a changed one counts from the next input
		// on; isListAllowed relies on this having run first.
		final Character separator = decimalSeparatorSupplier.get();
		decimalSeparator = separator == null ? '.' : separator;
		if (inner instanceof DoubleParser doubleParser) {
			doubleParser.setDecimalSeparator(decimalSeparator);
		}
		return super.parse(stream);
	}

	@Override
	protected boolean isListAllowed() {
		// With ',' as decimal separator "1,5" is one number, so a comma can't also separate list
		// items.
		return decimalSeparator != ',';
	}
}
