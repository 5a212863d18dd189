package de.priletia.uis.fw.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Vergleicht Zeichenketten nach deutscher Sortierung (Umlaute neben ihren Grundbuchstaben).
 * <code>null</code> steht vor jeder Zeichenkette; zwei <code>null</code> sind gleich.
 */
public final class StringComparator implements Comparator<String> {

	private static final StringComparator singleton = new StringComparator();

	/**
	 * German collation sorts an umlaut next to its base letter instead of after z.
	 */
	private final Collator collator = Collator.getInstance(Locale.GERMAN);

	public static StringComparator getInstance() {
		return singleton;
	}

	private StringComparator() {
	}

	/**
	 * Synchronized because the shared Collator is not thread-safe.
	 */
	@Override
	public synchronized int compare(String s1, String s2) {
		if (s1 == null) {
			// Two nulls are equal; null sorts before any string.
			return (s2 == null) ? 0 : -1;
		}
		if (s2 == null) {
			return 1;
		}
		return collator.compare(s1, s2);
	}
}
