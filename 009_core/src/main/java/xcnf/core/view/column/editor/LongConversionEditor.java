package xcnf.core.view.column.editor;

import xcnf.core.view.column.value.NumberConversion;

/**
 * Editor of long values shown converted, e.g. milliseconds as days.
 */
public final class LongConversionEditor extends DecimalConversionEditor<Long> {

	private static final long serialVersionUID = 1L;

	public LongConversionEditor(final NumberConversion<Long> conversion) {
		setNumberConversion(conversion);
	}

	/**
	 * @throws NumberFormatException if the text is no integer
	 */
	@Override
	protected Long parseValue(final String text) {
		// Blanks around the number are ignored; "1.5", "1,000" and numbers beyond the long range
		// throw.
		return Long.valueOf(text.trim());
	}
}
