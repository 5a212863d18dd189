/*
 * Provides a date picker editor that works in one of two setups. Inside a mask it edits the mask
 * field's own formatted text field; in a table cell it builds a separate formatted field. The
 * inner Editor picks the setup in initEditorComponent, and getNewValue, setNewValue and
 * updateValue then use that field's formatter to convert between text and values, with updateValue
 * storing a Date in myValue. These value methods use editorComponent, so initEditorComponent must
 * run first. Select mode is served by LegacyDateEditor instead.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Dates;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.DatePickerField;
import xcnf.core.view.column.field.EditField;

/**
 * Standard date picker editor.
 */
@Published
public final class DatePickerEditor implements EditorFactory<DatePickerField, EditField> {

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(DatePickerEditor.class);

	@Override
	public xcnf.core.view.column.editor.Editor<DatePickerField> getEditor(final ViewContext ctx, final EditDesc editDesc) {
		// Every call builds a new editor bound to ctx; the edit description is not read.
		return new Editor(ctx);
	}

	@Override
	public xcnf.core.view.column.editor.Editor<EditField> getSelectEditor(final ViewContext ctx, final EditDesc editDesc) {
		// Select mode delegates to the legacy date editor, passing the column's parameter string.
		return new LegacyDateEditor<EditField>().getSelectEditor(ctx, editDesc.editorParams);
	}

	/**
	 * Full featured default editor.
	 */
	static final class Editor extends AbstractEditor<DatePickerField> {

		/**
		 * Serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Key press handler.
		 */
		private final AbstractBasicTextEditor.KeyPressHandler keyPressHandler = new AbstractBasicTextEditor.KeyPressHandler(this);

		/**
		 * Editor component.
		 */
		private JFormattedTextField editorComponent;

		/**
		 * Create editor for the given view context.
		 */
		Editor(final ViewContext ctx) {
			setViewContext(ctx);
		}

		@Override
		public DatePickerField newDataField() {
			final DatePickerField maskField = new DatePickerField();
			// The field is initialised before it is returned, so callers, including
			// getDatePickerField, receive a ready component.
			maskField.init();
			return maskField;
		}

		@Override
		public void setEditing(boolean editing) {
			super.setEditing(editing);
			// When editing ends inside a mask, the picker popup is closed; a table-cell editor has
			// no mask field and skips this.
			if (!editing && getMaskField() != null) {
				getMaskField().closeDatePicker();
			}
		}

		@Override
		public void refresh() {
			// nothing to do
		}

		@Override
		protected void initEditorComponent() {
			// A missing mask field means the editor serves a plain table cell.
			final boolean initTableCellEditor = getMaskField() == null;
			if (initTableCellEditor) {
				// A new date picker field is built only to borrow its formatter, so table cells
				// format and parse dates the same way as masks.
				editorComponent = new JFormattedTextField(getDatePickerField().getComponent().getJFormattedTextField().getFormatter());
				editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
				// The current model value is read here; only a Date is shown, converted to a
				// Calendar, and any other value leaves the field empty.
				myValue = myModel.getValueAt(myRow, myColumn);
				editorComponent.setValue(myValue instanceof Date ? Dates.newCalendar((Date) myValue) : null);
			} else {
				// Inside a mask the picker's own text field is edited directly, so typing and
				// picking change the same field.
				editorComponent = getMaskField().getComponent().getJFormattedTextField();
			}
			// Both setups add the listener, and removeListeners takes it off again.
			editorComponent.addKeyListener(keyPressHandler);
		}

		/**
		 * Create new date picker field.
		 *
		 * @return date picker field
		 */
		private final DatePickerField getDatePickerField() {
			return newDataField();
		}

		@Override
		protected Component getEditorComponent() {
			return editorComponent;
		}

		@Override
		protected Object getNewValue() {
			final JFormattedTextField formattedTextField = editorComponent;
			try {
				// commitEdit parses the typed text into the field's value first; without it,
				// getValue would return the last committed value and miss what was just typed.
				formattedTextField.commitEdit();
				return formattedTextField.getFormatter().valueToString(formattedTextField.getValue());
			} catch (ParseException exc) {
				// A parse failure is rethrown unchecked, so callers must handle
				// IllegalStateException.
				throw new IllegalStateException("Parsing of entered date value failed", exc);
			}
		}

		@Override
		protected void setNewValue(Object value) {
			final JFormattedTextField formattedTextField = editorComponent;
			try {
				// The value is expected as a String in the formatter's format. A parse failure is
				// logged and clears the field rather than keeping stale content.
				formattedTextField.setValue(formattedTextField.getFormatter().stringToValue((String) value));
			} catch (ParseException exc) {
				logger.error("Parsing of new value failed", exc);
				formattedTextField.setValue(null);
			}
		}

		@Override
		protected void updateValue() {
			try {
				// The visible text is parsed rather than the committed value, and the formatter's
				// Calendar result is turned into a Date; a null result stores null.
				final Calendar newValue = (Calendar) editorComponent.getFormatter().stringToValue(editorComponent.getText());
				myValue = newValue == null ? null : newValue.getTime();
			} catch (ParseException exc) {
				myValue = null;
				// myValue is cleared before throwing, so a failed parse never leaves the previous
				// date in place.
				throw new IllegalStateException("Can not parse entered value", exc);
			}
		}

		@Override
		protected void startCellEditing() {
			editorComponent.requestFocusInWindow();
		}

		@Override
		public boolean supportEditNext() {
			// Tells callers that this editor handles moving to the next part of the date field.
			return true;
		}

		@Override
		public void restoreCellEditing() {
			// nothing to do
		}

		@Override
		protected void removeListeners() {
			editorComponent.removeKeyListener(keyPressHandler);
		}

		@Override
		public int showErr(String errMsg, Component component) {
			// For date columns the model value is first converted the way it is prepared for
			// editing, so the error dialog gets an old value comparable with the typed text.
			final EditDesc editDesc = myModel.getEditDesc(myColumn);
			final Object oldValue = editDesc instanceof ColumnDescDate
					? ((ColumnDescDate) editDesc).valueForEdit(myModel.getValueAt(myRow, myColumn))
					: myModel.getValueAt(myRow, myColumn);
			return Editors.showErr(errMsg, component, isTableModus, myTable, myRow, myColumn, oldValue, editorComponent.getText(), largeText);
		}

	}

}
