/*
 * Parses user-entered text into numbers and dates, trying German and then US number formats and
 * day.month.year dates with an optional hours:minutes part. Every parse of a formatter goes
 * through parseFull, so trailing text makes the input fail instead of being ignored. The formatter
 * objects are shared statics configured once in the static initializer, and java.text formatters
 * keep internal state, which is why the array-based parse and both parseDate methods are
 * synchronized. Callers reach the instance methods through getInstance.
 */
package de.priletia.uis.fw.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FWParser {

	/**
	 * Order matters: German is tried first, so "1,5" gives 1.5, while "1.5" stops at the dot under
	 * German (index 1 of 3), fails, and is then read by the US format as 1.5.
	 */
	private static final NumberFormat[] nf = {
		NumberFormat.getInstance(Locale.GERMANY),
		NumberFormat.getInstance(Locale.US)
	};
	
	/**
	 * formatA and formatB appear in both arrays, so the strict setting from the static block also
	 * applies to them inside formatDateAll, while the two HH:mm formats stay lenient.
	 */
	private static final SimpleDateFormat formatA = new SimpleDateFormat("dd.MM.yy");
	private static final SimpleDateFormat formatB = new SimpleDateFormat("dd.MM.yyyy");
	
	private static SimpleDateFormat[] formatDateOnly = { formatA, formatB }; 
	private static SimpleDateFormat[] formatDateAll = {
		new SimpleDateFormat("dd.MM.yy HH:mm"),
		new SimpleDateFormat("dd.MM.yyyy HH:mm"),
		formatA,
		formatB
	}; 
	
	private static FWParser instance;
	
	static {
		for(NumberFormat element : nf) {
			// Without grouping, "1.000" under German stops at the dot instead of reading one
			// thousand.
			element.setGroupingUsed(false);
		}
		
		for (SimpleDateFormat format : formatDateOnly) {
			format.setLenient(false);
		}
		
		instance = new FWParser();
	}
	
	private FWParser() {
	}
	
	public static FWParser getInstance() {
		return instance;
	}
	
	/**
	 * Trims the input, returns the result of the first format that consumes all of it, and throws
	 * with offset 0 if none does; a null string fails at trim with a NullPointerException.
	 */
	public synchronized Number parse(String s) throws ParseException {
		s = s.trim();
		for (NumberFormat element : nf) {
			try {
				return parseFull(element, s);
			} catch (ParseException e) {
			}
		}
		
		throw new ParseException(s, 0);
	}

	public Number parse(NumberFormat f, String s) throws ParseException {
		s = s.trim();
		return parseFull(f, s);
	}

	/**
	 * Only plain decimal integers with an optional sign are accepted; "1,5" or an out-of-range
	 * value like "3000000000" end as ParseException.
	 */
	public Integer parseInteger(String s) throws ParseException {
		s = s.trim();
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException ex2) {
		}
		
		throw new ParseException(s, 0);
	}

	public Long parseLong(String s) throws ParseException {
		s = s.trim();
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException ex2) {
		}
		
		throw new ParseException(s, 0);
	}
	
	public Float parseFloat(String s) throws ParseException {
		Number o = parse(s);
		// NumberFormat normally yields Long or Double, so the value is usually converted here.
		return (o instanceof Float) ? (Float)o : Float.valueOf(o.floatValue());
	}

	public Float parseFloat(NumberFormat f, String s) throws ParseException {
		Number o = parse(f, s);
		return (o instanceof Float) ? (Float)o : Float.valueOf(o.floatValue());
	}
	
	public Double parseDouble(String s) throws ParseException {
		Number o = parse(s);
		return (o instanceof Double) ? (Double)o : Double.valueOf(o.doubleValue());
	}

	public Double parseDouble(NumberFormat f, String s) throws ParseException {
		Number o = parse(f, s);
		return (o instanceof Double) ? (Double)o : Double.valueOf(o.doubleValue());
	}
	
	public Number parseNumber(String s) throws ParseException {
		Number o = parse(s);
		return o;
	}
	
	public Number parseNumber(NumberFormat f, String s) throws ParseException {
		Number o = parse(f, s);
		return o;
	}
	
	public synchronized Date parseDate(String s) throws ParseException {
		return parseDate(s, null);
	}
	/**
	 * The strict date-only check runs first and its exception ends the call, so "31.02.2016 02:00"
	 * is rejected even though the lenient HH:mm format would roll it over. When a date-only format
	 * matched and defTime is given, the method calls itself once with the time appended, e.g.
	 * "29.02.20" and "12:60" become "29.02.20 12:60".
	 */
	public synchronized Date parseDate(String s, String defTime) throws ParseException {
		Date d = null;
		// Zuerst Tag und Monat mit den strikten Datumsformaten pruefen
		d = parseDateOnlyPart(s);
		for (DateFormat format : formatDateAll) {
			try {
				d = parseFull(format, s);
				if (defTime != null && isDateOnly(format)) {
					d = parseDate(s + " " + defTime);
				}
				return d;
			} catch (ParseException e) {
			}
		}
		
		throw new ParseException(s, 0);
	}

	/**
	 * For "12abc" parsing stops at index 2, so a ParseException with error offset 2 is thrown.
	 */
	public static Number parseFull(NumberFormat f, String s) throws ParseException {
		ParsePosition pp = new ParsePosition(0);
		Number number = f.parse(s, pp);
		if (number == null || pp.getIndex() != s.length()) {
			throw new ParseException(s, pp.getIndex());
		}
		return number;
	}

	public static Date parseFull(DateFormat f, String s) throws ParseException {
		ParsePosition pp = new ParsePosition(0);
		Date date = f.parse(s, pp);
		if (date == null || pp.getIndex() != s.length()) {
			throw new ParseException(s, pp.getIndex());
		}
		return date;
	}

	/**
	 * Uses DateFormat.parse, which accepts a valid date prefix, so "29.02.20 12" passes this check
	 * while invalid day or month values fail strictly.
	 */
	private static Date parseDateOnlyPart(String s) throws ParseException {
		for (DateFormat format : formatDateOnly) {
			try {
				return format.parse(s);
			} catch (ParseException e) {
			}
		}
		
		throw new ParseException(s, 0);
	}

	private static boolean isDateOnly(DateFormat f) {
		for (DateFormat format : formatDateOnly) {
			if (format.equals(f)) {
				return true;
			}
		}
		return false;
	}

	private static void testDate(String s) {
		try {
			System.out.println(FWParser.getInstance().parseDate(s));
		} catch (ParseException ex) {
			System.out.println(ex);
		}
	}
	
	private static void testDate(String s, String defTime) {
		try {
			System.out.println(FWParser.getInstance().parseDate(s, defTime));
		} catch (ParseException ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Manual test run; lines marked Fehler are inputs expected to be rejected.
	 */
	public static void main(String[] args) throws Exception {
		testDate("3.4.55");
		testDate("3.4.55 1:3");
		testDate("xyz");
		testDate("27.03.2016 02:00");
		testDate("31.02.2016 02:00");	// Fehler
		testDate("27.03.16 02:00");
		testDate("31.02.16 02:00");	// Fehler
		testDate("29.02.2020");
		testDate("29.02.20");
		testDate("29.02.19");	// Fehler
		testDate("29.02.1999");	// Fehler
		testDate("29.02.20 12");
		testDate("29.02.20x");	// Fehler
		testDate("29.02.1999x");	// Fehler
		testDate("29.02.20 12:60");
		testDate("29.02.20", "12:60");
		testDate("29.02.21", "12:60");
	}
}
