package de.priletia.uis.xfw.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Eine Liste von Referenzen auf Objekte, die nicht den Garbage-Collector vor
 * dem Freigeben des referenzierten Objektes hindern.
 *
 * @param <T> the element type
 */
public class WeakList<T> {
	/** Enthält alle Referenzen dieser Liste. */
	private final List<WeakReference<T>> mList;

	/**
	 * Erzeugt eine leere Liste von {@link WeakReference Referenzen}.
	 */
	public WeakList() {
		super();
		mList = new ArrayList<WeakReference<T>>();
	}

	/**
	 * Fügt der Liste eine Referenz auf das übergebene Objekt hinzu.
	 *
	 * @param elem the object
	 * @see List#add(Object)
	 */
	public void add(final T elem) {
		// A null element is wrapped as well; its reference counts as cleared and is dropped by the
		// next sweep.
		mList.add(new WeakReference<T>(elem));
	}

	/**
	 * Fügt der Liste eine Referenz auf das übergebene Objekt hinzu, wenn diese
	 * noch nicht enthalten ist.
	 *
	 * @param elem the object
	 * @return true, wenn die Referenz noch nicht enthalten war und hinzugefügt
	 *         wurde
	 * @see #contains(Object)
	 * @see List#add(Object)
	 */
	public boolean addIfNotContained(final T elem) {
		// Membership is decided by identity, not equals(), because the check relies on refersTo.
		if (contains(elem)) {
			return false;
		} else {
			mList.add(new WeakReference<T>(elem));
			return true;
		}
	}

	/**
	 * Überprüft, ob das übergebene Objekt in der Liste enthalten ist und
	 * entfernt dabei Referenzen auf freigegebene Objekte.
	 *
	 * @param o the object
	 * @return true, wenn das Objekt in der Liste ist
	 * @see #optimize()
	 */
	public boolean contains(final T o) {
		// refersTo tests the referent without handing out a strong reference, so the scan keeps
		// nothing alive. A null argument never matches and only sweeps cleared entries. The scan
		// stops at the first match, so cleared entries behind it remain.
		for (Iterator<WeakReference<T>> iter = mList.iterator(); iter.hasNext(); ) {
			WeakReference<T> ref = iter.next();
			if (o != null && ref.refersTo(o)) {
				return true;
			} else if (ref.refersTo(null)) {
				iter.remove();
			}
		}
		return false;
	}

	/**
	 * Entfernt die erste Referenz auf das übergebene Objekt. Referenzen auf
	 * freigegebene Objekte, die davor liegen, werden ebenfalls entfernt.
	 *
	 * @param o the object
	 * @return true, wenn eine Referenz auf das Objekt entfernt wurde
	 * @see #optimize()
	 */
	public boolean remove(final T o) {
		for (Iterator<WeakReference<T>> iter = mList.iterator(); iter.hasNext(); ) {
			WeakReference<T> ref = iter.next();
			// Only the first match is removed; an object added twice with add() keeps its second
			// reference.
			if (o != null && ref.refersTo(o)) {
				iter.remove();
				return true;
			} else if (ref.refersTo(null)) {
				iter.remove();
			}
		}
		return false;
	}

	/**
	 * Erzeugt eine neue Liste, die alle noch nicht freigegebenen Objekte
	 * enthält.
	 *
	 * @return eine neue Liste mit allen noch nicht freigegebenen Objekten
	 */
	public List<T> getAll() {
		// The capacity is the number of references, an upper bound for the result.
		ArrayList<T> result = new ArrayList<T>(mList.size());
		T elem;
		for (Iterator<WeakReference<T>> iter = mList.iterator(); iter.hasNext(); ) {
			WeakReference<T> ref = iter.next();
			if (ref.refersTo(null)) {
				iter.remove();
			} else {
				// The referent can be cleared between refersTo and get(), so get() may still
				// return null and is checked again.
				elem = ref.get();
				if (elem != null) {
					result.add(elem);
				}
			}
		}
		return result;
	}

	/**
	 * Entfernt alle Referenzen auf freigegebene Objekte und liefert die Anzahl
	 * der Referenzen.
	 *
	 * @return Anzahl der Referenzen, auch auf inzwischen freigegebene Objekte
	 * @see #optimize()
	 */
	public int size() {
		// Cleared entries are removed first, but further referents can be collected right after,
		// so the count is only a snapshot.
		optimize();
		return mList.size();
	}

	/**
	 * Überprüft alle Referenzen und liefert <code>true</code>, wenn alle Objekte
	 * bereits freigegeben wurden oder es keine Referenzen gibt. Enthaelt die
	 * Liste Referenzen auf freigegebene Objekte, werden diese entfernt.
	 *
	 * @return true, wenn es keine Referenzen auf noch existierende Objekte gibt
	 * @see #optimize()
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Entfernt alle Referenzen auf freigegebene Objekte.
	 */
	public void optimize() {
		for (Iterator<WeakReference<T>> iter = mList.iterator(); iter.hasNext(); ) {
			if (iter.next().refersTo(null)) {
				iter.remove();
			}
		}
	}
}
