package de.priletia.uis.fw.validation;

/**
 * Hilfsmethoden fuer das Validierungsrahmenwerk.
 * 
 */
public class Utility
{
	/** Liefert die Kopie der uebergebenen Zeichenkette mit dem ersten Buchstaben als Grossbuchstabe.
	 * 
	 * @param s Zeichenkette
	 * @return Kopie, deren erstes Zeichen ggfs. ein Grossbuchstabe ist
	 */
	public static String capitalize(String s)
	{
		// An empty string is returned unchanged; null is not handled and throws
		// NullPointerException.
		if (s.length() == 0)
			return(s);
		char[] chars = s.toCharArray();
		// Only the first char is changed, so "fooBar" becomes "FooBar".
		chars[0] = Character.toUpperCase(chars[0]);
		return(new String(chars));
	}
	
	/**
	 * Vergleicht zwei Werte; liefert -1, falls der erste kleiner ist, 0 bei
	 * Gleichheit und sonst 1.
	 */
	public static final int compare(Byte c1, Byte c2)
	{
		// Both arguments must be non-null, because unboxing throws on null.
		byte v1 = c1.byteValue();
		byte v2 = c2.byteValue();
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
	public static final int compare(Short c1, Short c2)
	{
		short v1 = c1.shortValue();
		short v2 = c2.shortValue();
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
	public static final int compare(Integer c1, Integer c2)
	{
		int v1 = c1.intValue();
		int v2 = c2.intValue();
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
	public static final int compare(Long c1, Long c2)
	{
		long v1 = c1.longValue();
		long v2 = c2.longValue();
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
	public static final int compare(Float c1, Float c2)
	{
		float v1 = c1.floatValue();
		float v2 = c2.floatValue();
		// With NaN on either side, neither test holds, so the result is 1.
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
	public static final int compare(Double c1, Double c2)
	{
		double v1 = c1.doubleValue();
		double v2 = c2.doubleValue();
		return v1 < v2 ? -1 : v1 == v2 ? 0 : 1;
	}
}
