package xcnf.core.view.column.editor;

import java.text.ParsePosition;

import xcnf.core.app.XCNFSettings;

/**
 * Editor of decimal numbers, entered in the format of the settings' locale.
 */
public class DoubleEditor extends DecimalEditor<Double> {

	private static final long serialVersionUID = 1L;

	public DoubleEditor() {
		super();
	}

	public DoubleEditor(final NumberEditorConfiguration configuration) {
		super(configuration);
	}

	/**
	 * @return the value in the settings' format, e.g. "7,25", which {@link #parseValue} reads again
	 */
	@Override
	protected String getTextToEdit() {
		// In select mode the criterion text of the superclass is kept.
		return !isSelectMode && myValue instanceof Double value ? XCNFSettings.getInstance().createDecimalFormat().format(value) : super.getTextToEdit();
	}

	/**
	 * @throws NumberFormatException if the text is no number in the settings' format
	 */
	@Override
	protected Double parseValue(final String text) {
		final String trimmed = text.trim();
		final ParsePosition position = new ParsePosition(0);
		final Number number = XCNFSettings.getInstance().createDecimalFormat().parse(trimmed, position);
		// Checking the parse position refuses trailing characters, e.g. "7,25abc", which the parse
		// alone would read as 7.25.
		if (number == null || position.getIndex() != trimmed.length()) {
			throw new NumberFormatException("keine Zahl: " + text);
		}
		return number.doubleValue();
	}
}
