/*
 * Table cell editor that edits a date in a DateInputField and hands the result to the table
 * wrapped by FWDate.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.FWDate;

public class DateEditor extends FWDefaultCellEditor {
	private static final long serialVersionUID = 4570804812061189933L;
	protected final DateInputField field;

	public DateEditor() {
		this(new DateInputField());
	}

	public DateEditor(DateInputField field) {
		super(field);
		this.field = field;
	}

	@Override
	public Object getCellEditorValue() {
		return FWDate.wrap(field.getValue());
	}

	@Override
	public boolean stopCellEditing() {
		// Invalid text keeps the editor open, with its text selected for retyping.
		if (field.checkValue()) {
			return super.stopCellEditing();
		} else {
			field.selectAll();
			return false;
		}
	}
}
