package xcnf.core.view.column.editor;

import xcnf.core.view.column.value.NumberConversion;

/**
 * Number editor showing a converted value for editing, e.g. days for a stored number of
 * milliseconds; the entered number is converted back.
 *
 * @param <T> type of the numbers
 */
public abstract class NumberConversionEditor<T extends Number> extends NumberEditor<T> {

	private static final long serialVersionUID = 1L;

	private NumberConversion<T> conversion;

	protected NumberConversionEditor() {
		// Editors with a conversion use the default configuration, so a sign may always be typed.
		super(NumberEditorFactory.getDefaultNumberEditorConfiguration());
	}

	/**
	 * @param conversion the conversion between stored and edited values
	 */
	protected final void setNumberConversion(final NumberConversion<T> conversion) {
		// Must be called before either conversion; until then both throw a NullPointerException.
		this.conversion = conversion;
	}

	/**
	 * @return the value shown for editing of a stored value
	 */
	protected final T convertValueToEdit(final T value) {
		// Maps the stored value to the shown one, e.g. milliseconds to days; convertEditedValue
		// maps back.
		return conversion.reconvert(value);
	}

	/**
	 * @return the stored value of an edited value
	 */
	protected final T convertEditedValue(final T value) {
		return conversion.convert(value);
	}
}
