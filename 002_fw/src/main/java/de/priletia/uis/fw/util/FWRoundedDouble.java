/*
 * Holds a double with a maximum and minimum count of decimal places, all passed up to
 * FWFormatDouble; constructors without a minimum use the maximum for both. toInternal rounds the
 * stored value to the maximum count via FWDouble.round. The adapt methods convert any Number,
 * returning the given object itself when it already carries the requested settings.
 */
package de.priletia.uis.fw.util;

public class FWRoundedDouble extends FWFormatDouble {
	private static final long serialVersionUID = -9077400830591167305L;
	public FWRoundedDouble(double d, int anzahlNachkommastellen) {
		super(d, anzahlNachkommastellen, anzahlNachkommastellen, false);
	}
	public FWRoundedDouble(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen) {
		super(d, anzahlNachkommastellen, minAnzahlNachkommastellen, false);
	}
	public FWRoundedDouble(double d, int anzahlNachkommastellen, boolean wantDotAsFractionDelimiter) {
		super(d, anzahlNachkommastellen, anzahlNachkommastellen, wantDotAsFractionDelimiter);
	}
	public FWRoundedDouble(double d, int anzahlNachkommastellen, int minAnzahlNachkommastellen, boolean wantDotAsFractionDelimiter) {
		super(d, anzahlNachkommastellen, minAnzahlNachkommastellen, wantDotAsFractionDelimiter);
	}
	public FWRoundedDouble(String s) throws NumberFormatException {
		super(s);
	}
	public static FWRoundedDouble valueOf(String s) throws NumberFormatException {
		return new FWRoundedDouble(s);
	}
	/**
	 * Null stays null; reuse checks only anzahlNachkommastellen, so a value with a different
	 * minimum is returned unchanged, and a new instance gets the minimum equal to the maximum.
	 */
	public static FWRoundedDouble adapt(Number n, int anzahlNachkommastellen) {
		if (n == null) {
			return null;
		}
		if (n instanceof FWRoundedDouble && ((FWRoundedDouble)n).getAnzahlNachkommastellen() == anzahlNachkommastellen) {
			return (FWRoundedDouble)n;
		}
		return new FWRoundedDouble(n.doubleValue(), anzahlNachkommastellen);
	}
	public static FWRoundedDouble adapt(Number n, int anzahlNachkommastellen, int minAnzahlNachkommastellen) {
		if (n == null) {
			return null;
		}
		if (n instanceof FWRoundedDouble) {
			FWRoundedDouble f = (FWRoundedDouble)n;
			if (f.getAnzahlNachkommastellen() == anzahlNachkommastellen &&f.getMinAnzahlNachkommastellen() == minAnzahlNachkommastellen) {
				return (FWRoundedDouble)n;
			}
		}
		return new FWRoundedDouble(n.doubleValue(), anzahlNachkommastellen, minAnzahlNachkommastellen);
	}
	
	@Override
	protected double toInternal() {
		int maxDigits = getAnzahlNachkommastellen();
		// A negative count leaves mValue unrounded.
		return maxDigits < 0 ? mValue : FWDouble.round(mValue, maxDigits);
	}
}
