/*
 * Adds decimal text handling to the number conversion editor. getTextToEdit converts the stored
 * value for display and, outside select mode, strips grouping characters. updateValue parses the
 * typed string back and converts it.
 */
package xcnf.core.view.column.editor;

import java.text.DecimalFormatSymbols;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

/**
 * Conversion decimal editor.
 */
abstract class DecimalConversionEditor<T extends Number> extends NumberConversionEditor<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DecimalConversionEditor.class);

	@Override
	protected String getTextToEdit() {
		if (myValue == null) {
			return "";
		}
		// Outside select mode, spaces and the default locale's grouping separator are removed;
		// with a comma separator, "12,345.5" becomes "12345.5".
		final String textToEdit = convertValueToEdit((T) myValue).toString();
		return isSelectMode
				? textToEdit
				: textToEdit.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "").replace(" ", "");
	}

	@Override
	protected void updateValue() {
		if (myValue != null) {
			update((String) myValue);
			// Listeners are removed only when there was a value to update.
			removeListeners();
		}
	}

	/**
	 * Update value.
	 *
	 * @param value
	 *            input value
	 */
	private void update(String value) {
		try {
			// Every '.' is removed before parsing. If parsing fails, the exception is only logged
			// and myValue keeps the raw string.
			myValue = convertEditedValue(parseValue(value.replace(String.valueOf('.'), "")));
		} catch (NumberFormatException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
	}

}
