/*
 * Base class for decimal editors. It shows the value as text with grouping characters removed and,
 * on update, parses typed text back into a number. In select mode the value is left unparsed.
 */
package xcnf.core.view.column.editor;

import java.text.DecimalFormatSymbols;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;

/**
 * Super class for decimal editors.
 */
abstract class DecimalEditor<T extends Number> extends NumberEditor<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DecimalEditor.class);

	/**
	 * Default constructor.
	 */
	protected DecimalEditor() {
		// Falls back to the factory's default number editor configuration.
		this(NumberEditorFactory.getDefaultNumberEditorConfiguration());
	}

	/**
	 * Constructor with number editor configuration.
	 */
	DecimalEditor(NumberEditorConfiguration numberEditorConfiguration) {
		super(numberEditorConfiguration);
	}

	@Override
	protected String getTextToEdit() {
		if (myValue == null) {
			return "";
		}
		final String textToEdit = myValue.toString();
		// Outside select mode, spaces and the locale's grouping separator are removed so the text
		// can be parsed again.
		return (isSelectMode
				? textToEdit
				: textToEdit.replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "").replace(" ", ""));
	}

	@Override
	protected void updateValue() {
		if (myValue != null) {
			if (!isSelectMode) {
				// In select mode myValue is kept as it is; only typed text is parsed.
				update((String) myValue);
			}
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
			// Every '.' is removed before parsing, so "1.234" is parsed as "1234". On a
			// NumberFormatException, myValue keeps the unparsed string.
			myValue = parseValue(value.replace(String.valueOf('.'), ""));
		} catch (NumberFormatException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}
	}

}
