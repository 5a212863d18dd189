package xcnf.core.view.model;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders the values of a column for sorting: nulls first or last as set, numbers of any class by
 * their value, strings by the collation of the default locale, other comparable values by their
 * natural order and all others by their text.
 */
public final class DefaultComparator implements Comparator<Object> {

	private final Collator collator = Collator.getInstance();
	private boolean nullFirst = true;

	/**
	 * @param nullFirst true to put nulls before all values, false after them
	 */
	public void setNullFirst(boolean nullFirst) {
		this.nullFirst = nullFirst;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compare(Object o1, Object o2) {
		// Also covers two nulls, which compare equal whatever nullFirst is.
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return nullFirst ? -1 : 1;
		}
		if (o2 == null) {
			return nullFirst ? 1 : -1;
		}
		// Numbers of different classes compare by value, so Integer 1 equals Long 1. BigDecimal
		// 1.0 also equals 1.00, because BigDecimal.compareTo ignores scale.
		if (o1 instanceof Number n1 && o2 instanceof Number n2) {
			// NaN and the infinities have no BigDecimal form. Double.compare places NaN after
			// positive infinity.
			if (isNonFinite(n1) || isNonFinite(n2)) {
				return Double.compare(n1.doubleValue(), n2.doubleValue());
			}
			return toBigDecimal(n1).compareTo(toBigDecimal(n2));
		}
		if (o1 instanceof Date d1 && o2 instanceof Date d2) {
			// Compared in milliseconds, so two Timestamps that differ only below a millisecond
			// compare equal.
			return Long.compare(d1.getTime(), d2.getTime());
		}
		if (o1 instanceof String s1 && o2 instanceof String s2) {
			return collator.compare(s1, s2);
		}
		// Used only when o2 is an instance of o1's class, so compareTo never receives an unrelated
		// type.
		if (o1 instanceof Comparable c1 && o1.getClass().isInstance(o2)) {
			return c1.compareTo(o2);
		}
		// Mixed classes, for example a String and an Integer, fall back to their text under the
		// collator.
		return collator.compare(o1.toString(), o2.toString());
	}

	private static boolean isNonFinite(Number number) {
		return (number instanceof Double || number instanceof Float) && !Double.isFinite(number.doubleValue());
	}

	private static BigDecimal toBigDecimal(Number number) {
		if (number instanceof BigDecimal bigDecimal) {
			return bigDecimal;
		}
		if (number instanceof Double || number instanceof Float) {
			// valueOf goes through Double.toString, so 0.1 becomes exactly 0.1. A Float is widened
			// first, so 0.1f becomes 0.10000000149011612 and sorts after 0.1.
			return BigDecimal.valueOf(number.doubleValue());
		}
		// Relies on toString giving plain decimal notation, as it does for Integer, Long and
		// BigInteger.
		return new BigDecimal(number.toString());
	}
}
