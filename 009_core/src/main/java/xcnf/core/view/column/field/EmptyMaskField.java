package xcnf.core.view.column.field;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Mask field that shows nothing; it keeps an empty place of a mask or hides a column's value.
 */
public final class EmptyMaskField extends AbstractMaskField {

	private final JLabel component = new JLabel();

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	protected void updateComponent(final Object value) {
		// the value is not shown
	}

	@Override
	protected void setEditable(final boolean editable) {
		// the field can't be edited
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isEmpty(final int selectedRow) {
		// Never empty for any row, whatever value the column holds.
		return false;
	}
}
