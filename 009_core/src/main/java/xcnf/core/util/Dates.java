package xcnf.core.util;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for {@link Date}s.
 */
public final class Dates {

	private Dates() {
		// hidden
	}

	/**
	 * @param timestamp a timestamp, may be {@code null}
	 * @return the same point in time as plain {@link Date}, {@code null} for {@code null}
	 */
	public static Date toDate(Timestamp timestamp) {
		return timestamp == null ? null : new Date(timestamp.getTime());
	}

	/**
	 * @param date a date
	 * @return a new calendar set to the date
	 */
	public static Calendar newCalendar(Date date) {
		// Uses the JVM's default time zone and locale.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * @param date a date
	 * @param days the number of days to add, may be negative
	 * @return the new date
	 */
	public static Date addDays(Date date, int days) {
		final Calendar calendar = newCalendar(date);
		// Calendar arithmetic rolls over months and years and keeps the wall-clock time across
		// daylight saving changes.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/**
	 * @param date a date
	 * @param months the number of months to add, may be negative
	 * @return the new date (at the end of a shorter month the last day of that month)
	 */
	public static Date addMonths(Date date, int months) {
		final Calendar calendar = newCalendar(date);
		// Calendar clamps the day, so 31 January plus one month gives the last day of February.
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}
}
