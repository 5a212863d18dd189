/*
 * End-date column that accepts a bare year or a Messjahr code besides an ordinary date, returning
 * the latest moment of that period.
 */
package xcnf.core.view.column;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.util.Messjahr;
import xcnf.core.view.table.DataModel;

/**
 * Descriptor of end date column.
 */
public final class ColumnDescDatumBis extends ColumnDescDateBound {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ColumnDescDatumBis.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object checkValue(Object value, final DataModel model, final int row, final int column)
			throws ParseException {
		try {
			// Text longer than four characters goes straight to the normal date check, while
			// "2023" yields the end of 2023 and sets ignoreEnter.
			if (((String) value).length() > 4) {
				return super.checkValue(value, model, row, column);
			}
			final int year = Integer.parseInt((String) value); // exception if
																// not integer
			ignoreEnter = true;
			return endDateTimeOfYear(year);
		} catch (final NumberFormatException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
			// A non-numeric string reaches this point. For a Messjahr code, the digits after its
			// first character select two dates from Messjahr, and the result is one second before
			// the second date. Anything else falls back to the normal check.
			if (value instanceof String && isMessjahr((String) value)) {
				final int messjahr = Integer.parseInt(((String) value).substring(1));
				final Date[] messjahrDate = Messjahr.getDates(messjahr);
				ignoreEnter = true;
				return formatValue(new Date(messjahrDate[1].getTime() - 1000));
			}
			return super.checkValue(value, model, row, column);
		}
	}

}
