package de.priletia.uis.fw.util;

import de.priletia.uis.fw.gui.FormatProvider;

import java.util.Calendar;
import java.util.Date;

/**
 * Wie java.util.Date. Ableitung mit einigen Eigenheiten:
 * - toString() formatiert √ºber FormatProvider.getDateTimeFormat().
 * - toExtendedString() formatiert √ºber FormatProvider.getExtendedDateTimeFormat().
 * - Der Konstruktor ohne Argumente setzt das aktuelle Datum.
 */
public class FWDateTime extends Date
{
private static final long serialVersionUID = 6344910370199760264L;
/**
 * One shared, mutable Calendar; every user must be static synchronized, as the three methods below
 * are.
 */
private static final Calendar mCalendar = Calendar.getInstance();

/**
 * Liefert Kapsel auf FWDateTime.
 * 
 * @param n Wert, der gekapselt werden soll
 * @return FWDateTime
 */
public static FWDateTime wrap(Date n)
{
	// Null maps to null; an FWDateTime is returned itself, not copied.
	if (n == null)
		return null;
	if (n instanceof FWDateTime fn)
		return fn;
	return new FWDateTime(n);
}

/**
 * Erzeugt ein Datumsobjekt
 * 
 * Syntax wie java.util.Date
 */
public FWDateTime()
{
	super();
}

/**
 * Erzeugt ein Datumsobjekt
 * 
 * Syntax wie java.util.Date
 * 
 * @param date Zahlenwert
 */
public FWDateTime(long date)
{
	super(date);
}

/**
 * Erzeugt ein Datumsobjekt
 * 
 * Syntax wie java.util.Date
 * 
 * @param n existierendes Date-Objekt
 */
public FWDateTime(Date n)
{
	super(n.getTime());
}

@Override
public String toString()
{
	return FormatProvider.getDateTimeFormat().format(this);
}

/**
 * Gesondert benannte Version von toString()
 * 
 * @return Ausgabewert
 */
public String toExtendedString()
{
	return FormatProvider.getExtendedDateTimeFormat().format(this);
}

/**
 * Length of the calendar year of date in the default time zone, e.g. 366*86400 = 31622400 for a
 * leap year. Null means now.
 */
public static synchronized long getSecondsOfYear(Date date)
{
	if (date == null)
		date = new Date();
	mCalendar.setTime(date);
	int year = mCalendar.get(Calendar.YEAR);
	// clear() drops the time-of-day fields, so begin is exactly midnight on the first day.
	mCalendar.clear();
	mCalendar.set(year, Calendar.JANUARY, 1);
	Date begin = mCalendar.getTime();
	mCalendar.add(Calendar.YEAR, 1);
	Date end = mCalendar.getTime();
	return (end.getTime() - begin.getTime()) / 1000;
}

/**
 * Month length in seconds, e.g. a 30-day month gives 2592000; a daylight-saving change within it
 * shifts the result by 3600.
 */
public static synchronized long getSecondsOfMonth(Date date)
{
	if (date == null)
		date = new Date();
	mCalendar.setTime(date);
	int year = mCalendar.get(Calendar.YEAR);
	int month = mCalendar.get(Calendar.MONTH);
	mCalendar.clear();
	mCalendar.set(year, month, 1);
	Date begin = mCalendar.getTime();
	mCalendar.add(Calendar.MONTH, 1);
	Date end = mCalendar.getTime();
	return (end.getTime() - begin.getTime()) / 1000;
}

/**
 * Usually 86400, but 82800 or 90000 on daylight-saving switch days, since the difference is taken
 * in real time.
 */
public static synchronized long getSecondsOfDay(Date date)
{
	if (date == null)
		date = new Date();
	mCalendar.setTime(date);
	int year = mCalendar.get(Calendar.YEAR);
	int month = mCalendar.get(Calendar.MONTH);
	int day = mCalendar.get(Calendar.DAY_OF_MONTH);
	mCalendar.clear();
	mCalendar.set(year, month, day);
	Date begin = mCalendar.getTime();
	mCalendar.add(Calendar.DAY_OF_MONTH, 1);
	Date end = mCalendar.getTime();
	return (end.getTime() - begin.getTime()) / 1000;
}

}
