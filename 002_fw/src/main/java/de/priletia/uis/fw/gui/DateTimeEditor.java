/*
 * Table cell editor that edits a date and time in a DateTimeInputField and returns the value
 * wrapped by FWDateTime.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.FWDateTime;

public class DateTimeEditor extends FWDefaultCellEditor {
	private static final long serialVersionUID = -6656217505711155653L;
	protected final DateTimeInputField field;

	public DateTimeEditor() {
		this(new DateTimeInputField());
	}

	public DateTimeEditor(DateTimeInputField field) {
		super(field);
		this.field = field;
	}

	@Override
	public Object getCellEditorValue() {
		return FWDateTime.wrap(field.getValue());
	}

	@Override
	public boolean stopCellEditing() {
		// Rejected input keeps editing open and selects the whole text, so the user can overwrite
		// it.
		if (field.checkValue()) {
			return super.stopCellEditing();
		} else {
			field.selectAll();
			return false;
		}
	}
}
