package xcnf.core.view.column.renderer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import xcnf.core.app.XCNFSettings;

/**
 * Renders numbers with a decimal format pattern, e.g. "0.00" for two fraction digits, in the
 * settings' locale.
 */
public final class FormattingDoubleRenderer extends DoubleRenderer {

	/**
	 * @param pattern the pattern of {@link DecimalFormat}
	 */
	public FormattingDoubleRenderer(final String pattern) {
		// The locale's symbols decide the separators; for example, with a locale using a decimal
		// comma, "0.00" shows 1234.5 as "1234,50".
		super(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(XCNFSettings.getInstance().getFormatLocale())));
	}

	private FormattingDoubleRenderer(final FormattingDoubleRenderer original) {
		super(original);
	}

	@Override
	public CellRenderer makeClone() {
		return new FormattingDoubleRenderer(this);
	}
}
