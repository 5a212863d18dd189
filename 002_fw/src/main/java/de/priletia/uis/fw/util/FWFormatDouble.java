package de.priletia.uis.fw.util;

import java.text.NumberFormat;
import java.util.Locale;

public class FWFormatDouble extends Number implements Comparable<FWFormatDouble>
{
private static final long serialVersionUID = 5280943250780111468L;

protected final double mValue;
protected final int mAnzahlNachkommastellen;
protected final int mMinAnzahlNachkommastellen;

protected final boolean mWantDot;

/**
 * Lazily computed from toInternal(); equality, hashing and comparison go through it.
 */
private Double mIntern;
/**
 * Lazily cached text; fields are final, so the cache never goes stale.
 */
private String mExtern;

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max und min)
 */
public FWFormatDouble(double d, int anzahlNachkommastellen)
{
	this(d, anzahlNachkommastellen, anzahlNachkommastellen, false);
}

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max)
 * @param minAnzahlNachkommastellen Anzahl der Nachkommastellen (min)
 */
public FWFormatDouble(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen)
{
	this(d, anzahlNachkommastellen, minAnzahlNachkommastellen, false);
}

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max und min)
 * @param wantDotAsFractionDelimiter false - Komma Darstellung, true - Punkt-Darstellung
 */
public FWFormatDouble(double d, int anzahlNachkommastellen, boolean wantDotAsFractionDelimiter)
{
	this(d, anzahlNachkommastellen, anzahlNachkommastellen, wantDotAsFractionDelimiter);
}

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max)
 * @param minAnzahlNachkommastellen Anzahl der Nachkommastellen (min)
 * @param wantDotAsFractionDelimiter false - Komma Darstellung, true - Punkt-Darstellung
 */
public FWFormatDouble(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen, boolean wantDotAsFractionDelimiter)
{
	super();
	mWantDot = wantDotAsFractionDelimiter;
	mValue = d;
	mAnzahlNachkommastellen = anzahlNachkommastellen;
	mMinAnzahlNachkommastellen = minAnzahlNachkommastellen;
}

/**
 * Erzeugt ein Double-Objekt (Kopie mit geaenderter Faktion-Darstellung)
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param wantDotAsFractionDelimiter false - Komma Darstellung, true - Punkt-Darstellung
 */
public FWFormatDouble(FWFormatDouble d, boolean wantDotAsFractionDelimiter)
{
	this(d.doubleValue(), d.getAnzahlNachkommastellen(), d.getMinAnzahlNachkommastellen(), wantDotAsFractionDelimiter);
	// Takes the cached internal value of the source, which may be unset.
	mIntern = d.mIntern;
}

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double. Ein Wert mit Komma bzw. Punkt wird beide as Fraction Delimiter akzeptiert.
 * 
 * @param str Text, der in Double gewandelt werden soll
 * @throws NumberFormatException Reicht von Double() weiter.
 */
public FWFormatDouble(String str) throws NumberFormatException
{
	super();
	// Null input throws NullPointerException, not NumberFormatException.
	str = str.trim();
	int dotIndex = str.lastIndexOf('.');
	// The dot is preferred as separator; a comma is only used when there is no dot. "1,234.5"
	// gives 1 decimal and parses with "1.234.5", which throws.
	mWantDot = dotIndex >= 0;
	if (!mWantDot)
		dotIndex = str.lastIndexOf(',');
	// Decimals are counted from the text, e.g. "12,50" gives 2 decimals, value 12.5, comma output.
	mAnzahlNachkommastellen = (dotIndex < 0) ? 0 : (str.length() - dotIndex - 1);
	mMinAnzahlNachkommastellen = mAnzahlNachkommastellen;
	mValue = Double.parseDouble(str.replace(',', '.'));
}

/**
 * Liefert Anzahl der Dezimalstellen
 * 
 * @return Anzahl der Nachkommastellen
 * 
 */
public final int getAnzahlNachkommastellen()
{
	return mAnzahlNachkommastellen;
}

/**
 * Liefert Minimum-Anzahl der Dezimalstellen
 * 
 * @return Anzahl der Nachkommastellen
 * 
 */
public final int getMinAnzahlNachkommastellen()
{
	return mMinAnzahlNachkommastellen;
}

/**
 * Erzeugt Textwert aus Double-Wert.
 */
@Override
public String toString()
{
	return getExtern();
}

/**
 * Liefert true, wenn zwei Werte identisch sind. Funktion wird durch Nachkommastellen
 * und Fraction-Delimiter NICHT verƒändert. So bleibt die Eigenschaft für die Funktion
 * für die Zeile (a.equals(b)) == b.equals(a) erhalten.
 */
@Override
public boolean equals(Object obj)
{
	if (!(obj instanceof FWFormatDouble))
		return false;
	// Compares internal values only, so formats and separators do not affect equality;
	// Double.equals also treats NaN as equal to NaN and 0.0 as unequal to -0.0.
	return getIntern().equals(((FWFormatDouble) obj).getIntern());
}

@Override
public int hashCode()
{
	return getIntern().hashCode();
}

/**
 * Vergleicht zwei Werte. Ergebnis ist < 0 wenn
 * getDouble() < obj.getDouble(), 0 gleich und > 0 größer.
 * 
 * @param obj das Compare-Ziel
 * @return Ergebnis
 */
@Override
public final int compareTo(FWFormatDouble obj)
{
	return getIntern().compareTo(obj.getIntern());
}

/**
 * Liefert Double-Wert als Byte-Wert. Rundung wird nicht durchgef√ºhrt.
 * 
 * @return Wert als Byte
 */
@Override
public final byte byteValue()
{
	// Cast truncates toward zero and wraps on overflow, e.g. 300.0 gives 44.
	return (byte) doubleValue();
}

/**
 * Liefert Double-Wert als Short-Wert. Rundung wird nicht durchgef√ºhrt.
 * 
 * @return Wert als Short
 */
@Override
public final short shortValue()
{
	return (short) doubleValue();
}

/**
 * Liefert Double-Wert als Integer-Wert. Rundung wird nicht durchgef√ºhrt.
 * 
 * @return Wert als Integer
 */
@Override
public final int intValue()
{
	return (int) doubleValue();
}

/**
 * Liefert Double-Wert als Long-Wert. Rundung wird nicht durchgef√ºhrt.
 * 
 * @return Wert als Long
 */
@Override
public final long longValue()
{
	return (long) doubleValue();
}

/**
 * Liefert Double-Wert als Float-Wert. Rundung wird nicht durchgef√ºhrt.
 * 
 * @return Wert als Float
 */
@Override
public final float floatValue()
{
	return (float) doubleValue();
}

/**
 * Liefert Double-Wert. Kann technisch ge√§ndert worden sein. Wird implizit gewandelt, z.B. im 
 * Ordner oder bei arithmetischen Operationen verwendet.
 */
@Override
public final double doubleValue()
{
	return getIntern();
}

/**
 * Liefert Double-Wert. Kann technisch ge√§ndert worden sein. Wird implizit gewandelt, z.B. im 
 * Ordner oder bei arithmetischen Operationen verwendet.
 */
public final Double getDouble()
{
	return getIntern();
}

/**
 * Liefert existierendes Objekt oder erzeugt gleichwertiges und liefert es wieder
 * 
 * Syntax wie java.lang.Double
 * 
 * @param s Text, der in Double gewandelt werden soll
 * @return Referenz auf Double-Objekt, nie null, sofern s nicht null ist.
 * @throws NumberFormatException Reicht von Double() weiter.
 */
public static FWFormatDouble valueOf(String s) throws NumberFormatException
{
	return new FWFormatDouble(s);
}

/**
 * Liefert existierenden Wert (als Kapsel auf Double), wenn m√∂glich, sonst erzeugt entsprechenden
 * Wert, den es wieder liefert.
 * 
 * @param n Double-Objekt, das eine Rahmenkapsel bekommen soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max und min)
 * @return Referenz auf Double-Objekt, nie null, sofern n nicht null ist
 */
public static FWFormatDouble adapt(Number n, int anzahlNachkommastellen)
{
	if (n == null)
		return null;
	if (n instanceof FWFormatDouble fn && (fn.getAnzahlNachkommastellen() == anzahlNachkommastellen))
		return fn;
	return new FWFormatDouble(n.doubleValue(), anzahlNachkommastellen);
}

/**
 * Liefert existierenden Wert (als Kapsel auf Double), wenn m√∂glich, sonst erzeugt entsprechenden
 * Wert, den es wieder liefert.
 * 
 * @param n Double-Objekt, das eine Rahmenkapsel bekommen soll
 * @param anzahlNachkommastellen Anzahl der Nachkommastellen (max)
 * @param minAnzahlNachkommastellen Anzahl der Nachkommastellen (min)
 * @return Referenz auf Double-Objekt, nie null, sofern n nicht null ist
 */
public static FWFormatDouble adapt(Number n, int anzahlNachkommastellen, int minAnzahlNachkommastellen)
{
	if (n == null)
		return null;
	if (n instanceof FWFormatDouble f)
		if (f.getAnzahlNachkommastellen() == anzahlNachkommastellen)
			if (f.getMinAnzahlNachkommastellen() == minAnzahlNachkommastellen)
				return f;
	return new FWFormatDouble(n.doubleValue(), anzahlNachkommastellen, minAnzahlNachkommastellen);
}

/**
 * Liefert echten internen Wert (normalisiert)
 * 
 * @return echter Wert, wie er intern gefuehrt wird
 */
private Double getIntern()
{
	if (mIntern == null)
		mIntern = Double.valueOf(toInternal());
	return mIntern;
}

/**
 * Wandelt 1:1 von intern nach extern.
 */
protected double toInternal()
{
	return mValue;
}

/**
 * Liefert einen double-Wert in String-Format.
 * 
 * @param wantDot false - Komma Darstellung, true - Punkt-Darstellung
 * @param value der untersuchte Wert
 */
protected String getString(double value, boolean wantDot)
{
	// Locale.US gives a dot, Locale.GERMANY a comma as separator.
	NumberFormat nf = NumberFormat.getInstance(wantDot ? Locale.US : Locale.GERMANY);

	nf.setGroupingUsed(false); // Keine Tausendertrennzeichen
	// Negative max decimals are shown with up to 10 digits instead of rounding to tens.
	int maxDigits = mAnzahlNachkommastellen >= 0 ? mAnzahlNachkommastellen : 10;
	int minDigits = mMinAnzahlNachkommastellen >= 0 ? mMinAnzahlNachkommastellen : 0;
	nf.setMaximumFractionDigits(maxDigits);
	nf.setMinimumFractionDigits(minDigits);

	// Rounds half up before formatting, since NumberFormat would round half even, e.g. 0.125 to 2
	// decimals gives 0,13.
	double roundedValue = FWDouble.round(value, maxDigits);
	return nf.format(roundedValue);
}

private String getExtern()
{
	if (mExtern == null)
		mExtern = getString(mValue, mWantDot);

	return mExtern;
}

}
