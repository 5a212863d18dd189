package xcnf.core.view.column.editor;

import java.text.ParseException;
import java.util.Date;
import java.util.Objects;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.form.pane.MaskField;

/**
 * Text editor of dates: the date is edited as text in day.month.year form with optional time;
 * the column parses and checks it.
 *
 * @param <T> type of the mask field
 */
public class LegacyDateEditor<T extends MaskField> extends AbstractBasicTextEditorFactory<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the date as the column formats it for editing
	 */
	@Override
	protected String getTextToEdit() {
		return textOf(myValue);
	}

	/**
	 * Outside search mode the entered text becomes the value of the column, a date for a date
	 * column. The text has passed the column's check before, so it parses.
	 */
	@Override
	protected void updateValue() {
		super.updateValue();
		// In search mode the text stays a criterion; a value that is no string, e.g. null, is left
		// as it is.
		if (isSelectMode || !(myValue instanceof String text)) {
			return;
		}
		final EditDesc editDesc = getEditDesc();
		try {
			// Without an edit description the common date parse is used.
			myValue = editDesc != null ? editDesc.parseValue(text) : ColumnDescDate.parse(text);
		} catch (ParseException invalid) {
			// A failure here means the check and the parse disagree, so it is a state error, not
			// an input error.
			throw new IllegalStateException("checked date can't be parsed: " + text, invalid);
		}
	}

	/**
	 * @return the text of a date value
	 */
	protected final String textOf(final Object value) {
		if (!(value instanceof Date date)) {
			return Objects.toString(value, "");
		}
		// Without a model the column's format is unknown, so the common date and time format is
		// used.
		final EditDesc editDesc = myModel == null ? null : myModel.getEditDesc(myColumn);
		if (editDesc instanceof ColumnDescDate columnDescDate) {
			return columnDescDate.valueForEdit(date);
		}
		return XCNFSettings.getDateTimeFormat().format(date);
	}
}
