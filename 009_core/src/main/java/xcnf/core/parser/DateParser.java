package xcnf.core.parser;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import xcnf.core.jdbc.SqlTools;

/**
 * Reads a date {@code DD.MM.YY[YY]}, optionally followed by the time {@code HH[:MI[:SS]]}, and
 * gives it as SQL date literal. Two digit years below 45 are taken as 20xx, the others as 19xx.
 * For a date only column a time is rejected.
 */
public class DateParser extends SqlTermParser {

	private static final int CENTURY_PIVOT = 45;

	private final boolean dateOnly;

	private LocalDateTime lastValue;
	private boolean lastHadTime;

	/**
	 * @param dateOnly true if the column holds dates without time
	 */
	public DateParser(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}

	private static int number(Stream stream) throws LexException {
		final Symbol symbol = stream.nextSymbol();
		if (symbol.getType() != Symbol.NUMBER) {
			throw new LexException("number expected", symbol);
		}
		return Integer.parseInt(symbol.getValue());
	}

	private static void dateSeparator(Stream stream) throws LexException {
		final Symbol symbol = stream.nextSymbol();
		// A comma is taken like a dot, so "1,2,2020" is read as "1.2.2020".
		if (symbol.getType() != Symbol.DOT && symbol.getType() != Symbol.COMMA) {
			throw new LexException("'.' expected", symbol);
		}
	}

	private static boolean timeSeparatorFollows(Stream stream) {
		final Symbol separator = stream.getResetSym();
		if (separator.getType() != Symbol.COLON) {
			return false;
		}
		// The colon is only consumed when a number follows; otherwise it is pushed back for the
		// caller.
		stream.nextSymbol();
		if (stream.getResetSym().getType() != Symbol.NUMBER) {
			stream.pushbSym();
			return false;
		}
		return true;
	}

	@Override
	public String parse(Stream stream) throws LexException {
		final Symbol first = stream.getResetSym();
		final int day = number(stream);
		dateSeparator(stream);
		final int month = number(stream);
		dateSeparator(stream);
		int year = number(stream);
		// 44 gives 2044, 45 gives 1945, 99 gives 1999; years of 100 and more stay as typed, so
		// 2020 stays 2020.
		if (year < CENTURY_PIVOT) {
			year += 2000;
		} else if (year < 100) {
			year += 1900;
		}
		int hour = 0;
		int minute = 0;
		int second = 0;
		boolean hasTime = false;
		// A number right after the year starts the time: "1.2.2020 12" is 12:00:00.
		if (stream.getResetSym().getType() == Symbol.NUMBER) {
			hasTime = true;
			hour = number(stream);
			if (timeSeparatorFollows(stream)) {
				minute = number(stream);
				if (timeSeparatorFollows(stream)) {
					second = number(stream);
				}
			}
		}
		if (hasTime && dateOnly) {
			// The error points at the first symbol of the date.
			throw new LexException("no time allowed for a date", first);
		}
		try {
			// Invalid fields such as day 31 of month 2 or hour 25 throw DateTimeException.
			lastValue = LocalDateTime.of(year, month, day, hour, minute, second);
		} catch (DateTimeException exc) {
			throw new LexException("invalid date (" + exc.getMessage() + ")", first);
		}
		// Set only after a successful parse; DateTermParser reads both right after parse.
		lastHadTime = hasTime;
		return toSql(lastValue);
	}

	/**
	 * @param value a date and time
	 * @return the SQL literal of it
	 */
	static String toSql(LocalDateTime value) {
		// The system default time zone is used.
		return SqlTools.toSQLDate(Date.from(value.atZone(ZoneId.systemDefault()).toInstant()));
	}

	/**
	 * @return the value read last
	 */
	LocalDateTime getLastValue() {
		return lastValue;
	}

	/**
	 * @return true if the value read last had a time
	 */
	boolean lastHadTime() {
		return lastHadTime;
	}
}
