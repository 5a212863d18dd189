package xcnf.core.view.column.editor;

import java.text.ParseException;
import java.util.Date;

import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.column.value.DateConversion;

/**
 * Text editor of dates whose value may be shown converted, e.g. the day before a stored exclusive
 * end date; the entered date is converted back.
 */
public class DateEditor extends LegacyDateEditor<EditField> {

	private static final long serialVersionUID = 1L;

	private final DateConversion conversion;

	public DateEditor() {
		this(null);
	}

	/**
	 * @param conversion the conversion between stored and edited dates, null for none
	 */
	public DateEditor(final DateConversion conversion) {
		this.conversion = conversion;
	}

	@Override
	protected String getTextToEdit() {
		// Only a Date value is reconverted; other values keep the text of the superclass.
		if (conversion != null && myValue instanceof Date date) {
			return textOf(conversion.reconvert(date));
		}
		return super.getTextToEdit();
	}

	/**
	 * @return the entered text; with a conversion the text of the converted date
	 */
	@Override
	protected Object getNewValue() {
		final Object text = super.getNewValue();
		// Search criteria in select mode and a null value are passed on unconverted.
		if (conversion == null || text == null || isSelectMode) {
			return text;
		}
		try {
			final Date date = ColumnDescDate.parse((String) text);
			// The result is the text of the converted date, not a Date; text parsed to null gives
			// null.
			return date == null ? null : textOf(conversion.convert(date));
		} catch (ParseException invalid) {
			// the column's check reports the invalid text
			return text;
		}
	}
}
