package xcnf.core.view.column.field;

import xcnf.core.view.column.editor.DateRanges;

/**
 * Field of the upper bound of a date range criterion.
 */
public final class BisEditField extends EditField {

	@Override
	protected void updateComponent(final Object value) {
		getComponent().setText(DateRanges.bisOf(value));
		// The caret at the start shows a long bound from its beginning.
		setCaretPositionWithFallback(0);
	}
}
