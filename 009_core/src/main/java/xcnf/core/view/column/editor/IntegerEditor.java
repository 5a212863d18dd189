package xcnf.core.view.column.editor;

import java.util.regex.Pattern;

import javax.swing.text.DocumentFilter;

import xcnf.core.swing.text.PatternDocumentFilter;

/**
 * Editor of integer numbers; with a precision the number of digits is limited.
 */
public class IntegerEditor extends DecimalEditor<Integer> {

	private static final long serialVersionUID = 1L;

	private final int precision;

	public IntegerEditor() {
		this(NumberEditorFactory.getDefaultNumberEditorConfiguration());
	}

	/**
	 * @param precision the maximum number of digits
	 */
	public IntegerEditor(final int precision) {
		this(NumberEditorFactory.getDefaultNumberEditorConfiguration(), precision);
	}

	public IntegerEditor(final NumberEditorConfiguration configuration) {
		this(configuration, 0);
	}

	public IntegerEditor(final NumberEditorConfiguration configuration, final int precision) {
		super(configuration);
		this.precision = precision;
	}

	@Override
	protected DocumentFilter getNumberFilter() {
		// A precision of 0 or less keeps the unlimited filter of the superclass.
		if (precision <= 0) {
			return super.getNumberFilter();
		}
		// the digits may be grouped, so separators are not counted
		final String digits = "(?:[.,]*[0-9]){0," + precision + "}[.,]*";
		// A leading sign is allowed only for signed numbers.
		return PatternDocumentFilter.of(Pattern.compile((isUnsigned() ? "" : "[+-]?") + digits));
	}

	/**
	 * @throws NumberFormatException if the text is no integer
	 */
	@Override
	protected Integer parseValue(final String text) {
		// Only an optional sign and digits parse; anything else or a value outside the int range
		// throws NumberFormatException.
		return Integer.valueOf(text.trim());
	}
}
