package de.priletia.uis.fw.util;

/**
 * Wie java.lang.Double. Ableitung mit zwei Eigenheiten:<br>
 * - Eine einfache valueOf()-Implementation, die einen einfachen Wrapper erzeugt. <br>
 * - Eine Rundungskapselung. Wert wird nie mit mehr als anzahlNachkommastellen uebertragen, aber
 * mindestens mit minAnzahlNachkommastellen.
 */
@Deprecated
public class FWDoubleWrapper extends FWFormatDouble
{
private static final long serialVersionUID = -9077400830591167305L;

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param d Wert, der in Text gewandelt werden soll
 * @param maxStellen Anzahl der Nachkommastellen
 */
public FWDoubleWrapper(double d, int maxStellen)
{
	// Max and min decimals are the same, so output always has exactly maxStellen decimals.
	super(d, maxStellen, maxStellen, false);
}

public FWDoubleWrapper(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen)
{
	super(d, anzahlNachkommastellen, minAnzahlNachkommastellen, false);
}

public FWDoubleWrapper(double d, int anzahlNachkommastellen, boolean wantDotAsFractionDelimiter)
{
	super(d, anzahlNachkommastellen, anzahlNachkommastellen, wantDotAsFractionDelimiter);
}

public FWDoubleWrapper(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen, boolean wantDotAsFractionDelimiter)
{
	super(d, anzahlNachkommastellen, minAnzahlNachkommastellen, wantDotAsFractionDelimiter);
}

/**
 * Erzeugt ein Double-Objekt
 * 
 * Syntax wie java.lang.Double
 * 
 * @param s Text, der in Double gewandelt werden soll
 * @throws NumberFormatException Reicht von Double() weiter.
 */
public FWDoubleWrapper(String s) throws NumberFormatException
{
	super(s);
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
public static FWDoubleWrapper valueOf(String s) throws NumberFormatException
{
	return new FWDoubleWrapper(s);
}

/**
 * Liefert existierenden Wert (als Kapsel auf Double), wenn m√∂glich, sonst erzeugt entsprechenden
 * Wert, den es wieder liefert.
 * 
 * @param n Double-Objekt, das eine Rahmenkapsel bekommen soll
 * @param maxStellen Anzahl der Nachkommastellen
 * @return Referenz auf Double-Objekt, nie null, sofern n nicht null ist
 */
public static FWDoubleWrapper adapt(Number n, int maxStellen)
{
	if (n == null)
		return null;
	// Reused only when the max decimals match; the min decimals and separator of fn are kept, not
	// checked.
	if (n instanceof FWDoubleWrapper fn && (fn.getAnzahlNachkommastellen() == maxStellen))
		return fn;
	return new FWDoubleWrapper(n.doubleValue(), maxStellen);
}

public static FWDoubleWrapper adapt(Number n, int anzahlNachkommastellen, int minAnzahlNachkommastellen)
{
	if (n == null)
		return null;
	// Reused only when both max and min decimals match; otherwise a new wrapper is built from
	// doubleValue(), which may already be rounded.
	if (n instanceof FWDoubleWrapper f)
		if (f.getAnzahlNachkommastellen() == anzahlNachkommastellen)
			if (f.getMinAnzahlNachkommastellen() == minAnzahlNachkommastellen)
				return f;
	return new FWDoubleWrapper(n.doubleValue(), anzahlNachkommastellen, minAnzahlNachkommastellen);
}

/**
 * Unlike the base class, the internal value is rounded, so equals, hashCode, compareTo and
 * doubleValue use the value rounded to the decimals.
 */
@Override
protected double toInternal()
{
	int maxDigits = getAnzahlNachkommastellen();
	// Negative max decimals means no rounding, here rather than round(), which would round to
	// tens.
	return maxDigits < 0 ? mValue : FWDouble.round(mValue, maxDigits);
}

}
