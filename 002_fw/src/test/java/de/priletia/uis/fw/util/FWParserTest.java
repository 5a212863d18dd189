/*
 * Checks FWParser.parseDate on German day.month.year input with a two- or four-digit year and an
 * optional time. The default locale is switched to Germany before the tests and restored after
 * them. Results are compared with GregorianCalendar values in the default time zone. Impossible
 * days are refused, while an out-of-range minute rolls over.
 */
package de.priletia.uis.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FWParserTest {

	/**
	 * Taken when the class loads, before germanLocale changes it, so that restoreLocale can put it
	 * back.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	/** The formats of the parser are made for the German locale when the class is loaded. */
	@BeforeAll
	static void germanLocale() {
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	private static Date date(int year, int month, int day, int hour, int minute) {
		// Calendar months start at 0, so month - 1 turns 2 into February; seconds and milliseconds
		// stay zero.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTime();
	}

	@Test
	void parsesDate() throws Exception {
		assertEquals(date(2020, 2, 29, 0, 0), FWParser.getInstance().parseDate("29.02.2020"));
		// The two-digit year 16 is read as 2016.
		assertEquals(date(2016, 3, 27, 0, 0), FWParser.getInstance().parseDate("27.03.16"));
	}

	@Test
	void parsesDateWithTime() throws Exception {
		assertEquals(date(2016, 3, 27, 14, 30), FWParser.getInstance().parseDate("27.03.2016 14:30"));
		assertEquals(date(2016, 3, 27, 14, 30), FWParser.getInstance().parseDate("27.03.16 14:30"));
	}

	@Test
	void appendsDefaultTimeOnlyToDateWithoutTime() throws Exception {
		// The second argument supplies the time only when the text has none: 29.02.20 gets 12:15,
		// while 08:00 in the text wins.
		assertEquals(date(2020, 2, 29, 12, 15), FWParser.getInstance().parseDate("29.02.20", "12:15"));
		assertEquals(date(2020, 2, 29, 8, 0), FWParser.getInstance().parseDate("29.02.20 08:00", "12:15"));
	}

	@Test
	void rejectsInvalidDayAndTrailingText() {
		FWParser p = FWParser.getInstance();
		// the lenient date-time patterns would roll these over into March
		assertThrows(ParseException.class, () -> p.parseDate("31.02.2016"));
		assertThrows(ParseException.class, () -> p.parseDate("31.02.2016 02:00"));
		// 1999 is no leap year, so 29 February is refused as well.
		assertThrows(ParseException.class, () -> p.parseDate("29.02.1999"));
		// Text after the date makes the whole input fail rather than being ignored.
		assertThrows(ParseException.class, () -> p.parseDate("29.02.20x"));
		assertThrows(ParseException.class, () -> p.parseDate("xyz"));
	}

	@Test
	void rolledOverTimeIsNotRejected() throws Exception {
		// only day, month and year are checked strictly
		Calendar c = Calendar.getInstance();
		c.setTime(FWParser.getInstance().parseDate("29.02.20 12:60"));
		// Minute 60 carries into the hour: 12:60 becomes 13:00.
		assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, c.get(Calendar.MINUTE));
	}
}
