package xcnf.core.view.column.editor;

import java.util.regex.Pattern;

import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

import xcnf.core.swing.text.PatternDocumentFilter;
import xcnf.core.view.column.field.EditField;

/**
 * Editor of numbers entered as text. Outside search mode only the characters of a number can be
 * typed; in search mode comparison terms are allowed.
 *
 * @param <T> type of the numbers
 */
public abstract class NumberEditor<T extends Number> extends AbstractBasicTextEditor<EditField> {

	private static final long serialVersionUID = 1L;

	/**
	 * the characters of a decimal number that may be typed, without sign
	 */
	static final Pattern COMPILED_UNSIGNED_DOUBLE_PATTERN = Pattern.compile("[0-9.,]*");

	/**
	 * filter of the characters of a decimal number with sign
	 */
	static final DocumentFilter DOUBLE_FILTER = PatternDocumentFilter.of(Pattern.compile("[+-]?[0-9.,]*"));

	private static final DocumentFilter UNSIGNED_FILTER = PatternDocumentFilter.of(COMPILED_UNSIGNED_DOUBLE_PATTERN);

	private final NumberEditorConfiguration configuration;

	protected NumberEditor(final NumberEditorConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return true if only numbers without sign may be entered
	 */
	protected final boolean isUnsigned() {
		// The configuration must not be null; a null one fails here and at every editor start.
		return configuration.isUnsigned();
	}

	/**
	 * @return the filter of the characters that may be typed
	 */
	protected DocumentFilter getNumberFilter() {
		return isUnsigned() ? UNSIGNED_FILTER : DOUBLE_FILTER;
	}

	@Override
	protected void initEditorComponent() {
		super.initEditorComponent();
		if (textField.getDocument() instanceof AbstractDocument document) {
			// In search mode no filter is set, so comparison terms such as ">5" can be typed.
			document.setDocumentFilter(isSelectMode ? null : getNumberFilter());
		}
	}

	@Override
	protected void removeListeners() {
		super.removeListeners();
		// the text field of a mask shows other values again
		if (textField != null && textField.getDocument() instanceof AbstractDocument document) {
			document.setDocumentFilter(null);
		}
	}

	/**
	 * @return the number of the entered text
	 * @throws NumberFormatException if the text is no number
	 */
	protected abstract T parseValue(String text);
}
