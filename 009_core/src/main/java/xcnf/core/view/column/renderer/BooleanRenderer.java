/*
 * Shows a cell value as a centred, opaque check box that is ticked only when the value equals
 * Boolean.TRUE, and supplies a text form of the same value. The one check box is reused for every
 * cell, so both component methods reconfigure and return the same object, while each clone gets a
 * box of its own.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Renders a boolean as check box; as text true is "ja" and false "nein".
 */
public final class BooleanRenderer extends AbstractCellRenderer {

	private final JCheckBox checkBox = new JCheckBox();

	public BooleanRenderer() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setBorderPainted(false);
		checkBox.setOpaque(true);
	}

	private BooleanRenderer(final ViewContext viewContext) {
		this();
		setViewContext(viewContext);
	}

	@Override
	public CellRenderer makeClone() {
		return new BooleanRenderer(getViewContext());
	}

	@Override
	public void setParams(final String params) {
		// the check box has no settings
	}

	@Override
	public Component getTableCellRendererComponent(final javax.swing.JTable table, final Object value,
			final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// Any value that is not Boolean.TRUE, such as the string "true" or null, leaves the box
		// unticked.
		checkBox.setSelected(Boolean.TRUE.equals(value));
		return checkBox;
	}

	@Override
	public Component getModelCellRendererComponent(final DataModel model, final Object value, final int row,
			final int column) {
		checkBox.setSelected(Boolean.TRUE.equals(value));
		return checkBox;
	}

	@Override
	public String getText(final DataModel model, final Object value, final int row, final int column) {
		// Null gives empty text here, although renderNull returning true makes the component
		// methods show it as an unticked box.
		if (value == null) {
			return "";
		}
		return Boolean.TRUE.equals(value) ? "ja" : "nein";
	}

	/**
	 * A missing value is shown as an unchecked box.
	 */
	@Override
	public boolean renderNull() {
		return true;
	}

	@Override
	public boolean isNumber() {
		return false;
	}
}
