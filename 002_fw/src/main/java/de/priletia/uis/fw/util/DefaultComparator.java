package de.priletia.uis.fw.util;

import java.util.Comparator;

/**
 * Vergleicht beliebige Werte, z.B. die Zellen einer Tabellenspalte.
 * <ul>
 * <li><code>null</code> steht vor jedem Wert.</li>
 * <li>Zeichenketten werden mit dem {@link StringComparator} verglichen.</li>
 * <li>Zahlen verschiedener Klassen werden nach ihrem Zahlenwert verglichen.</li>
 * <li>Andere untereinander vergleichbare Werte nach ihrer natuerlichen Ordnung.</li>
 * <li>Alle uebrigen Werte nach ihrer Textdarstellung.</li>
 * </ul>
 */
public final class DefaultComparator implements Comparator<Object> {

	private static final DefaultComparator singleton = new DefaultComparator();

	public static DefaultComparator getInstance() {
		return singleton;
	}

	private DefaultComparator() {
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object o1, Object o2) {
		// Same reference, or both null.
		if (o1 == o2) {
			return 0;
		}
		if (o1 == null) {
			return -1;
		}
		if (o2 == null) {
			return 1;
		}
		if (o1 instanceof String && o2 instanceof String) {
			return StringComparator.getInstance().compare((String) o1, (String) o2);
		}
		// Only for different number classes: Integer 3 and Long 3 both become 3.0 and compare
		// equal. Numbers of the same class use their own compareTo.
		if (o1 instanceof Number && o2 instanceof Number && o1.getClass() != o2.getClass()) {
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		}
		if (o1 instanceof Comparable) {
			try {
				// Throws ClassCastException when o2 is of an unrelated class; the catch then falls
				// back to comparing texts.
				return ((Comparable<Object>) o1).compareTo(o2);
			}
			catch (ClassCastException ex) {
				// not comparable with each other: compare their texts
			}
		}
		return StringComparator.getInstance().compare(o1.toString(), o2.toString());
	}
}
