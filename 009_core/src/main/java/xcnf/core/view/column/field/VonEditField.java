package xcnf.core.view.column.field;

import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.editor.DateRanges;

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
		getComponent().setText(DateRanges.vonOf(value));
		// The caret goes to the start so the beginning of the lower bound stays visible.
		setCaretPositionWithFallback(0);
	}

	@Override
	protected void onEditingStopped(final ChangeEvent event) {
		super.onEditingStopped(event);
		// A negative row means no row is being edited. Otherwise the upper-bound field reloads the
		// same row, so it shows the range as just stored.
		if (getRow() >= 0) {
			bisField.loadValue(getRow());
		}
	}
}
