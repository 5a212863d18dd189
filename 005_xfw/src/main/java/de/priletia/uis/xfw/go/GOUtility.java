package de.priletia.uis.xfw.go;

import de.priletia.uis.xfw.util.Filter;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class GOUtility {

	/**
	 * Two null objects are equal, and a null object never equals a non-null one.
	 */
	public static boolean equalID(Geschaeftsobjekt a, Geschaeftsobjekt b) {
		if (a == null)
			return b == null;
		if (b == null)
			return false; // a != null

		Object aID = a.getID();
		Object bID = b.getID();
		// When both IDs are set, the IDs decide; when neither is set (both transient), object
		// equality decides.
		if (aID != null && bID != null)
			return aID.equals(bID);
		if (aID == null && bID == null)
			return a.equals(b);

		// Exactly one ID is null, so a saved object never matches a transient one.
		return false;
	}

	/*
	 * @param a ein Geschaeftsobjekt
	 *
	 * @param b ein Geschaeftsobjekt
	 *
	 * @return -1 wenn a vor b gueltig wird
	 *         0 wenn a und b gleichzeitig gueltig werden
	 *         +1 wenn a nach b gueltig wird
	 *         Ist keine Gueltigkeit gesetzt, wird Zeitraum.ALWAYS angenommen.
	 */
	public static int gueltigVor(Geschaeftsobjekt a, Geschaeftsobjekt b) {
		Zeitraum z1 = a.getGueltigkeit();
		Zeitraum z2 = b.getGueltigkeit();

		// A missing Gueltigkeit counts as Zeitraum.ALWAYS, and two missing ones compare as equal.
		if (z1 == null) {
			return z2 == null ? 0 : Zeitraum.ALWAYS.compareTo(z2); // ULTIMATE_PAST
		} else {
			return z1.compareTo(z2 == null ? Zeitraum.ALWAYS : z2); // ULTIMATE_PAST
		}
	}

	/**
	 * Descending order is made by negating the result; this relies on gueltigVor never returning
	 * Integer.MIN_VALUE.
	 */
	public static Comparator<Geschaeftsobjekt> gueltigkeitComparator(final boolean ascending) {
		return new Comparator<Geschaeftsobjekt>() {
			@Override
			public int compare(Geschaeftsobjekt o1, Geschaeftsobjekt o2) {
				int result = gueltigVor(o1, o2);
				return ascending ? result : -result;
			}
		};
	}

	public static Filter<Geschaeftsobjekt> filterAktuellGueltig() {
		return new AktuellGueltigFilter();
	}

	/*
	 * Suche das Objekt aus der Menge, das als letztes gueltig wird,
	 * sprich der mit dem spaetesten Gueltigkeitsbeginn.
	 */
	public static <G extends Geschaeftsobjekt> G getLatest(Iterable<G> iterable) {
		// Returns null for an empty iterable; with equal beginnings the first object found wins,
		// because ">= 0" skips ties.
		G result = null;
		Zeitraum resultZ = null;
		for (Iterator<G> it = iterable.iterator(); it.hasNext();) {
			G obj = it.next();

			Zeitraum z = obj.getGueltigkeit();
			// A missing Gueltigkeit is treated as ALWAYS, the same rule as in gueltigVor.
			Zeitraum objZ = (z == null ? Zeitraum.ALWAYS : z); // ULTIMATE_PAST
			if (result != null && resultZ.compareTo(objZ) >= 0)
				continue;

			resultZ = objZ;
			result = obj;
		}

		return result;
	}

	/**
	 * The day start is fixed when the filter is built, so a filter kept past midnight still uses
	 * the old day.
	 */
	private static class AktuellGueltigFilter implements Filter<Geschaeftsobjekt> {
		private Date mBeginToday;

		private AktuellGueltigFilter() {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);

			// clear() drops the time fields, so mBeginToday is midnight at the start of today in
			// the default time zone.
			cal.clear();
			cal.set(year, month, day);

			mBeginToday = cal.getTime();
		}

		@Override
		public boolean apply(Geschaeftsobjekt obj) {
			Zeitraum z = obj.getGueltigkeit();
			Date bis = (z == null ? null : z.getBis());
			return (bis == null || !bis.before(mBeginToday));
		}
	}
}
