package de.priletia.uis.fw.util;

import de.priletia.uis.fw.gui.FormatProvider;

import java.util.Date;

/**
 * Wie java.util.Date. Ableitung mit einigen Eigenheiten:<br>
 * - toString() formatiert √ºber FormatProvider.getDateFormat().<br>
 * - toExtendedString() formatiert √ºber FormatProvider.getExtendedDateFormat().<br>
 * - Der Konstruktor ohne Argumente setzt das aktuelle Datum.
 */
public class FWDate extends Date
{
private static final long serialVersionUID = 8343781183751172374L;

/**
 * Liefert Kapsel auf FWDate.
 * 
 * @param d Wert, der gekapselt werden soll
 * @return FWDate
 */
public static FWDate wrap(Date d)
{
	// Null maps to null, not to the current date.
	if (d == null)
		return null;
	// Existing FWDate is returned itself, not a copy; changes to the result change the argument.
	if (d instanceof FWDate f)
		return f;
	return new FWDate(d);
}

/**
 * Erzeugt ein Datumsobjekt
 * 
 * Syntax wie java.util.Date
 */
public FWDate()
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
public FWDate(long date)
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
public FWDate(Date n)
{
	// Copies only the millisecond value; a null argument throws NullPointerException.
	super(n.getTime());
}

@Override
public String toString()
{
	return FormatProvider.getDateFormat().format(this);
}

/**
 * Gesondert benannte Version von toString()
 * 
 * @return Ausgabewert
 */
public String toExtendedString()
{
	return FormatProvider.getExtendedDateFormat().format(this);
}

}
