package xcnf.core.view.column.editor;

import java.text.ParsePosition;
import java.util.regex.Pattern;

import javax.swing.text.DocumentFilter;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.text.PatternDocumentFilter;

/**
 * Editor of decimal numbers, entered in the format of the settings' locale.
 */
public class DoubleEditor extends DecimalEditor<Double> {

	private static final long serialVersionUID = 1L;

	/**
	 * the characters of a decimal number that may be typed, with sign
	 */
	static final Pattern COMPILED_DOUBLE_PATTERN = Pattern.compile("[+-]?[0-9.,]*");

	/**
	 * the characters of a decimal number that may be typed, without sign
	 */
	static final Pattern COMPILED_UNSIGNED_DOUBLE_PATTERN = Pattern.compile("[0-9.,]*");

	/**
	 * filter of the characters of a decimal number with sign
	 */
	static final DocumentFilter DOUBLE_FILTER = PatternDocumentFilter.of(COMPILED_DOUBLE_PATTERN);

	public DoubleEditor() {
		super();
	}

	public DoubleEditor(final NumberEditorConfiguration configuration) {
		super(configuration);
	}

	/**
	 * @throws NumberFormatException if the text is no number in the settings' format
	 */
	@Override
	protected Double parseValue(final String text) {
		final String trimmed = text.trim();
		final ParsePosition position = new ParsePosition(0);
		final Number number = XCNFSettings.getInstance().createDecimalFormat().parse(trimmed, position);
		if (number == null || position.getIndex() != trimmed.length()) {
			throw new NumberFormatException("keine Zahl: " + text);
		}
		return number.doubleValue();
	}
}
