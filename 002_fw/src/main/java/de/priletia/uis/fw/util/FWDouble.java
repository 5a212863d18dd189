package de.priletia.uis.fw.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Hilfsklasse zum Runden, wg. 0.01-Problem
 */
public abstract class FWDouble
{

/**
 * Rundet einen double-Wert.
 * 
 * @param value Wert, der gerundet werden soll
 * @param maxDigits Anzahl der Nachkommastellen, auf maximal
 */
public static double round(double value, int maxDigits)
{
	// valueOf uses the shortest decimal string of the double, so 0.1 stays 0.1 and not its binary
	// expansion.
	BigDecimal dec = BigDecimal.valueOf(value);

	// Hier wird der zu speichernde Wert bereinigt, da er augenscheinlich
	// als Ergebnis einer Division unendliche Nachkommastellen aufgewiesen hat,
	// die bis zu diesem Punkt aber rundungsbedingt irgendwann auf ein Minimum schmilzen,
	// z.B. 105.39999999999998 statt 105.4
	if (maxDigits < 10 && dec.scale() > 10)
		dec = dec.setScale(10, RoundingMode.HALF_UP);

	// Negative maxDigits rounds left of the point, e.g. 12.25 with -1 gives 10, 123450 with -2
	// gives 123500.
	if (dec.scale() > maxDigits)
	{
		// Jetzt wird auf tats√§chliche Genauigkeit runden (kaufm. Rundung)
		dec = dec.setScale(maxDigits, RoundingMode.HALF_UP);
	}

	return dec.doubleValue();
}

public static int roundToInt(double value)
{
	// Rounds half up first, then truncates, e.g. 2.5 gives 3 and -2.5 gives -3.
	return (int) round(value, 0);
}

public static long roundToLong(double value)
{
	return (long) round(value, 0);
}

public static void main(String[] args)
{
	System.out.println(round(12.25d, -1));
	System.out.println(round(12.25d, 1));
	System.out.println(round(123450.00d, -2));
	System.out.println(round(-123450.00d, -2));
}

}
