package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.util.FWDateTime;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Die Klasse <code>ExtDateTime</code> erlaubt das gleichzeitige Abspeichern eines evtl. fehlerhaften
 * vom Benutzer ausgewählten Zeitpunktes (als Integer Tag, Monat, etc.) sowie dessen gueltiges Gegenstück (als Date).
 * 
 */
public class ExtDateTime extends FWDateTime
{
	private static final long serialVersionUID = 8373886287672033634L;
	
	/**
	 * ungueltige Sekundeneingabe: außerhalb des Bereichs von 0..59<br>
	 * Wert: 1
	 */
	public static final int INVALID_SEC   = 1;
	/**
	 * ungueltige Minuteneingabe: außerhalb des Bereichs von 0..59<br>
	 * Wert: 2
	 */
	public static final int INVALID_MIN   = 2;
	/**
	 * ungueltige Stundeneingabe: außerhalb des Bereichs von 0..23<br>
	 * Wert: 3
	 */
	public static final int INVALID_HRS   = 3;
	/**
	 * ungueltige Tageingabe: außerhalb des Bereichs von 1..31<br>
	 * Wert: 4
	 */
	public static final int INVALID_DATE  = 4;
	/**
	 * ungueltige Monateingabe: außerhalb des Bereichs von 0..11<br>
	 * Wert: 5
	 */
	public static final int INVALID_MONTH = 5;
	/**
	 * ungueltiges Datum: das Ergebnis wurde aufgrund der Eigenheiten des 
	 * Gregorianischen Kalenders modifiziert: nach oben bei nicht-existenten Monate,
	 * unterer Ueberlauf der vergangenen Monate, nach oben bei zu großen Tagenummern<br>
	 * Wert: 6
	 */
	public static final int NON_EX_DATE  = 6;
	/**
	 * ungueltige Zeit: das Ergebnis wurde aufgrund der Eigenheiten des 
	 * Gregorianischen Kalenders modifiziert: Uhzreit hat gar nicht oder doppelt existiert<br>
	 * Wert: 7
	 */
	public static final int NON_EX_TIME  = 7;
	
	// Integer-Werte der Ausgangslage
	private final int mYear;
	private final int mMonth;
	private final int mDate;
	private final int mHrs;
	private final int mMin;
	private final int mSec;
	private final int mCheckResult;
	
	public ExtDateTime(int year, int month, int date, int hrs, int min, int sec)
	{
		super(toDate(year,month,date,hrs,min,sec));
		mYear  = year;
		mMonth = month;
		mDate  = date;
		mHrs   = hrs;
		mMin   = min;
		mSec   = sec;		
		mCheckResult = check(year, month, date, hrs, min, sec);
	}
	
	/**
	 * Returns 0 when valid, else the first failing check in the order seconds, minutes, hours,
	 * day, month, then calendar round-trip.
	 */
	public static int check(int year, int month, int date, int hrs, int min, int sec)
	{
		if (sec < 0 || sec > 59)
			return INVALID_SEC;
		if (min < 0 || min > 59)
			return INVALID_MIN;
		if (hrs < 0 || hrs > 23)
			return INVALID_HRS;
		if (date < 1 || date > 31)
			return INVALID_DATE;
		if (month < 0 || month > 11)
			return INVALID_MONTH;
		Calendar c = Calendar.getInstance();
		// Clearing avoids leftover fields such as milliseconds from the current time.
		c.clear();
		c.set(year, month, date, hrs, min, sec);
		// Calendar is lenient, so 31 February rolls over into March; comparing back detects that.
		if (year != c.get(Calendar.YEAR)
		 || month != c.get(Calendar.MONTH)
		 || date != c.get(Calendar.DATE))
			return NON_EX_DATE;
		// A time that the calendar shifts, as at a daylight saving change, reads back differently.
		if (hrs != c.get(Calendar.HOUR_OF_DAY)
		 || min != c.get(Calendar.MINUTE)
		 || sec != c.get(Calendar.SECOND))
			return NON_EX_TIME;
		return 0;
	}
	
	public int getInitYear()
	{
		return mYear;
	}
	
	public int getInitMonth()
	{
		return mMonth;
	}
	
	public int getInitDate()
	{
		return mDate;
	}
	
	public int getInitHours()
	{
		return mHrs;
	}
	
	public int getInitMinutes()
	{
		return mMin;
	}
	
	public int getInitSeconds()
	{
		return mSec;
	}
	
	public boolean isValid()
	{
		return mCheckResult == 0;
	}
	
	public int getError()
	{
		return mCheckResult;
	}
	
	public static String getErrorText(int errorNo)
	{
		switch (errorNo)
		{
			case INVALID_SEC:
				return "Sekunden nicht im Bereich 0..59";
			case INVALID_MIN:
				return "Minuten nicht im Bereich 0..59";
			case INVALID_HRS:
				return "Stunden nicht im Bereich 0..23";
			case INVALID_DATE:
				return "Ung\u00FCltiger Tag";
			case INVALID_MONTH:
				return "Ung\u00FCltiger Monat";
			case NON_EX_DATE:
				return "Tag/Monat/Jahr ung\u00FCltig";
			case NON_EX_TIME:
				return "Uhrzeit ung\u00FCltig wegen Wechsel zur Sommerzeit";
			default:
				// Unknown codes, including 0, give an empty text.
				return "";
		}
	}
	
	public String toString()
	{
		// Invalid input is shown as entered, not as the rolled-over date, e.g. 31.02.2020 10:05.
		if (mCheckResult ==0)
			return super.toString();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		nf.setGroupingUsed(false);
		StringBuffer sb = new StringBuffer(20);
		nf.setMinimumIntegerDigits(2);
		sb.append(nf.format(mDate));
		sb.append('.');
		// Month is stored zero-based, so 1 is added for display.
		sb.append(nf.format(mMonth+1));
		sb.append('.');
		nf.setMinimumIntegerDigits(4);
		sb.append(nf.format(mYear));
		sb.append(' ');
		nf.setMinimumIntegerDigits(2);
		sb.append(nf.format(mHrs));
		sb.append(':');
		sb.append(nf.format(mMin));
		// Seconds are only appended when not zero.
		if (mSec != 0)
		{
			sb.append(':');
			sb.append(nf.format(mSec));
		}
		return sb.toString();
	}
	
	public String toExtendedString()
	{
		if (mCheckResult ==0)
			return super.toExtendedString();
		return toString();
	}
	
	/**
	 * Bestimme korrespondierendes java.util.Date-Objekt zu den uebergebenen Integers.
	 * 
	 * @param year richtiges Jahr (nicht Jahr - 1900 ...)
	 * @param month Monat beginnend mit 0 für Januar
	 * @param date Tag beginnend mit 1
	 * @param hrs Stunde beginnend mit 0
	 * @param min Minuten
	 * @param sec Sekunden
	 * @return das java.util.Date-Objekt
	 */
    private static Date toDate(int year, int month, int date, int hrs, int min, int sec)
    {
    	Calendar c = Calendar.getInstance();
        c.clear();
    	c.set(year, month, date, hrs, min, sec);
    	return c.getTime();
    }
}
