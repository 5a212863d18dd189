package xcnf.core.view.column.field;

import xcnf.core.view.column.DateValue;

/**
 * Field of the upper bound of a date range criterion.
 */
public final class BisEditField extends EditField {

	@Override
	protected void updateComponent(final Object value) {
		getComponent().setText(value instanceof DateValue dateValue && dateValue.getBis() != null ? dateValue.getBis() : "");
		setCaretPositionWithFallback(0);
	}
}
