/*
 * Formats Number cells with a NumberFormat, by default the double format from the settings, and
 * right-aligns the label; isNumber returns true so callers treat the column as numeric.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.SwingConstants;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.table.DataModel;

/**
 * Renders numbers in the double format of the settings, right aligned.
 */
public class DoubleRenderer extends XcnfDefaultRenderer {

	private final NumberFormat numberFormat;

	public DoubleRenderer() {
		this(XCNFSettings.getInstance().createDoubleFormat());
	}

	/**
	 * @param numberFormat the format of the numbers
	 */
	protected DoubleRenderer(final NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	protected DoubleRenderer(final DoubleRenderer original) {
		super(original);
		// Each clone gets its own copy of the format, so changing one renderer's format settings
		// leaves the others unchanged.
		this.numberFormat = (NumberFormat) original.numberFormat.clone();
	}

	@Override
	public CellRenderer makeClone() {
		return new DoubleRenderer(this);
	}

	/**
	 * @return the format of the numbers
	 */
	public final NumberFormat getNumberFormat() {
		return numberFormat;
	}

	@Override
	public Component getModelCellRendererComponent(final DataModel model, final Object value, final int row,
			final int column) {
		// Non-numbers fall back to toString and null to empty text, e.g. a Double 1.5 goes through
		// the format while the string "n/a" is shown as it is.
		setText(value instanceof Number ? numberFormat.format(value) : value == null ? "" : value.toString());
		return getLabel();
	}

	@Override
	public boolean isNumber() {
		return true;
	}
}
