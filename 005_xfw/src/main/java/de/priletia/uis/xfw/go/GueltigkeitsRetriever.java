/*
 * Splits a business object set by validity. An object counts as current when it has no validity
 * period or an open one, otherwise as old. It counts as transient while its ID is null. The has
 * methods stop at the first match, and the get methods walk the whole set into a new list.
 */
package de.priletia.uis.xfw.go;

import java.util.ArrayList;
import java.util.List;

public class GueltigkeitsRetriever<G extends Geschaeftsobjekt> {

	private final GeschaeftsobjektSet<G> mSet;

	public GueltigkeitsRetriever(GeschaeftsobjektSet<G> set) {
		mSet = set;
	}

	/**
	 * On an empty set both hasAktuelle and hasAlte return false.
	 */
	public boolean hasAktuelle() {
		for (G obj : mSet) {
			if (isAktuell(obj))
				return true;
		}

		return false;
	}

	public boolean hasAlte() {
		for (G obj : mSet) {
			if (!isAktuell(obj))
				return true;
		}

		return false;
	}

	public boolean hasTransiente() {
		for (G obj : mSet) {
			if (isTransient(obj))
				return true;
		}

		return false;
	}

	public List<G> getAktuelle() {
		// Sized to the whole set, the most the selection can hold.
		ArrayList<G> select = new ArrayList<>(mSet.size());

		for (G obj : mSet) {
			if (isAktuell(obj))
				select.add(obj);
		}

		return select;
	}

	public List<G> getAlte() {
		ArrayList<G> select = new ArrayList<>(mSet.size());

		for (G obj : mSet) {
			if (!isAktuell(obj))
				select.add(obj);
		}

		return select;
	}

	public boolean isAktuell(G obj) {
		Zeitraum z = obj.getGueltigkeit();
		return (z == null || z.isOffen());
	}

	public boolean isTransient(G obj) {
		return obj.getID() == null;
	}

}
