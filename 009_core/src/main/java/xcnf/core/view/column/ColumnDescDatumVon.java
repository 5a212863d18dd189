/*
 * Start-date column that turns a year or a Messjahr code into the period's start and fills the
 * paired end column in the same row. Other input goes to the normal date check.
 */
package xcnf.core.view.column;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.util.Messjahr;
import xcnf.core.util.Strings;
import xcnf.core.view.select.GeneralSelectModel;
import xcnf.core.view.table.DataModel;

/**
 * Deskriptor der Spalte des Anfangsdatums.
 */

public final class ColumnDescDatumVon extends ColumnDescDateBound {
	/**
	 * Für Serialisierung.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ColumnDescDatumVon.class);

	private static final String COLUMN_SUFFIX = "_VON";
	private static final int COLUMN_SUFFIX_LENGTH = COLUMN_SUFFIX.length();
	private static final String SIBLING_COLUMN_SUFFIX = "_BIS";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object checkValue(Object value, final DataModel model, final int row, final int column)
			throws ParseException {
		final int columnNameLength = columnName.length();
		// Example: "GUELTIG_VON" pairs with "GUELTIG_BIS", and the suffix is matched ignoring
		// case. Any other name yields an empty string.
		final String siblingColumnName = Strings.endsWithIgnoreCase(columnName, COLUMN_SUFFIX)
				? columnName.substring(0, columnNameLength - COLUMN_SUFFIX_LENGTH) + SIBLING_COLUMN_SUFFIX : "";
		try {
			final int year = Integer.parseInt((String) value);
			// Only 0 to 9999 count as a year. "20230101" parses as an int but fails this range, so
			// it falls through to the Messjahr and date checks.
			if (year >= 0 && year <= 9999) {
				final int bisIndex = model.findColumn(siblingColumnName);
				if (bisIndex != -1) { // set value od column "BIS"
					// The end column receives the year's end through loadInitialValue; the
					// Messjahr branch below writes a Date directly instead.
					model.setValueAt(loadInitialValue(endDateTimeOfYear(year)), row, bisIndex);
					handleGeneralSelectModel(model, bisIndex);
				}

				return beginDateTimeOfYear(year);
			}
		} catch (final NumberFormatException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}

		if (value instanceof String && isMessjahr((String) value)) {
			final int messjahr = Integer.parseInt(((String) value).substring(1));
			final Date[] dates = Messjahr.getDates(messjahr);
			final int bisIndex = model.findColumn(siblingColumnName);
			if (bisIndex != -1) { // устанавливаем значение спаренной колонки
				// One second before the second Messjahr date, the same end value the end-date
				// column computes.
				final Date dateToSet = new Date(dates[1].getTime() - 1000);
				model.setValueAt(dateToSet, row, bisIndex);
				handleGeneralSelectModel(model, bisIndex);
			}
			return formatValue(dates[0]);
		}

		return super.checkValue(value, model, row, column);
	}

	private void handleGeneralSelectModel(DataModel model, int bisIndex) {
		// For a GeneralSelectModel this also writes true into row 1 of the end column and sets
		// ignoreEnter; for other models ignoreEnter is left unchanged.
		if (model instanceof GeneralSelectModel) {
			model.setValueAt(true, 1, bisIndex);
			ignoreEnter = true;
		}

	}

}
