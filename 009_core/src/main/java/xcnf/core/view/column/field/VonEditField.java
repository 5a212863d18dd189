package xcnf.core.view.column.field;

import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.DateValue;

/**
 * Field of the lower bound of a date range criterion; a change also shows in the field of the
 * upper bound, which edits the same range.
 */
public final class VonEditField extends EditField {

	private final BisEditField bisField;

	/**
	 * @param bisField the field of the upper bound of the same range
	 */
	public VonEditField(final BisEditField bisField) {
		this.bisField = bisField;
	}

	@Override
	protected void updateComponent(final Object value) {
		getComponent().setText(value instanceof DateValue dateValue ? nullToEmpty(dateValue.getVon())
				: value == null ? "" : value.toString());
		setCaretPositionWithFallback(0);
	}

	private static String nullToEmpty(final String text) {
		return text == null ? "" : text;
	}

	@Override
	protected void onEditingStopped(final ChangeEvent event) {
		super.onEditingStopped(event);
		if (getRow() >= 0) {
			bisField.loadValue(getRow());
		}
	}
}
