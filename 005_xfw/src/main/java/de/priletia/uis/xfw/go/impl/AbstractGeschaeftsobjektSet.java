package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.SettableGO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractGeschaeftsobjektSet<G extends Geschaeftsobjekt> implements GeschaeftsobjektSet<G> {

	public AbstractGeschaeftsobjektSet() {
		super();
	}

	/**
	 * Liefert das GO der Gesamtmenge als Array.
	 * 
	 * @return das Array der Gesamtmenge
	 */
	@Override
	public Geschaeftsobjekt[] getAll() {
		final List<G> list = getAllList();
		Geschaeftsobjekt[] result = new Geschaeftsobjekt[list.size()];
		return list.toArray(result);
	}

	/**
	 * Liefert eine Kopie der Gesamtmenge als Liste.
	 * 
	 */
	@Override
	public List<G> toList() {
		return new ArrayList<>(getAllList());
	}

	/**
	 * Loescht das Geschaeftsobjekt komplett aus der Gesamtmenge.
	 * 
	 * @param deleteMe
	 *            das zu loeschende Geschaeftsobjekt
	 */
	@Override
	public abstract void deleteObj(Geschaeftsobjekt deleteMe);

	/**
	 * Loescht alle Objektwerte der Gesamtmenge. Default-Methode, Unterklassen
	 * sollten diese Methode ueberschreiben.
	 * 
	 */
	@Override
	public void deleteAll() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Fuegt das GO der Gesamtmenge hinzu.
	 * 
	 * @param addMe
	 *            das hinzuzufuegende Geschaeftsobjekt
	 */
	@Override
	public abstract void addObj(G addMe);

	@Override
	public abstract G createObj();

	/**
	 * Liefert die Liste der Gesamtmenge.
	 * 
	 */
	@Override
	public abstract List<G> getAllList();

	@Override
	public List<G> getExportList() {
		return getSorted(false);
	}

	/**
	 * Liefert die Menge an geloeschten Objekten. Default-Methode, Unterklassen
	 * sollten diese Methode ueberschreiben.
	 * 
	 * @return die geloeschten Objekte
	 */
	@Override
	public List<G> getDeleted() {
		throw new UnsupportedOperationException();
	}

	/*
	 * ruft bei abgeleiteten Klassen die Methode in der jeweiligen Klasse auf
	 */
	@Override
	public final Enumeration<G> elements() {
		return new MyEnumeration<>(iterator());
	}

	/*
	 * Liefert einen Iterator ueber die Gesamtmenge.
	 */
	@Override
	public Iterator<G> iterator() {
		return getAllList().iterator();
	}

	/**
	 * Liefert das GO an Stelle <code>index</code>.
	 * 
	 * @param index
	 *            zu liefernde Stelle in der Menge
	 * @return G das Geschaeftsobjekt an der geforderten Stelle
	 */
	@Override
	public G elementAt(int index) {
		return getAllList().get(index);
	}

	@Override
	public final G get(int index) {
		return elementAt(index);
	}

	/**
	 * Liefert true, wenn die Menge leer ist.
	 * 
	 * @return true, wenn die Menge leer ist
	 */
	@Override
	public boolean isEmpty() {
		return getAllList().isEmpty();
	}

	@Override
	public boolean contains(Geschaeftsobjekt go) {
		return getAllList().contains(go);
	}

	/**
	 * Liefert die Anzahl der Geschaeftsobjekte.
	 * 
	 * @return die Anzahl der Geschaeftsobjekte
	 */
	@Override
	public int size() {
		return getAllList().size();
	}

	public final void setAll(List<? extends G> m) {
		setAll(m, false);
	}

	public final void setAll(List<? extends G> newList, boolean strictEquality) {
		List<G> oldList = new ArrayList<>(getAllList());

		// Without strict equality, the same size and the same elements in any order count as no
		// change. Duplicates are not counted, so [a,a,b] and [a,b,b] also match.
		if (!strictEquality && newList.size() == oldList.size() && containsAll(newList, oldList) && containsAll(oldList, newList)) {
			return;
		}

		G toAdd = null;
		G toDelete = null;

		Iterator<? extends G> iNew = newList.iterator();
		Iterator<G> iOld = oldList.iterator();

		// ab der ersten Abweichung werden alte Elemente geloescht und neue angefuegt
		while (iNew.hasNext() && iOld.hasNext()) {
			G objNew = iNew.next();
			G objOld = iOld.next();

			if (!objNew.equals(objOld)) {
				toAdd = objNew;
				toDelete = objOld;
				break;
			}
		}

		if (toDelete != null) {
			deleteObj(toDelete);
		}
		while (iOld.hasNext()) {
			deleteObj(iOld.next());
		}

		if (toAdd != null) {
			addObj(toAdd);
		}
		while (iNew.hasNext()) {
			addObj(iNew.next());
		}
	}

	private static boolean containsAll(List<?> listA, List<?> listB) {
		// Uses a hash lookup, so the elements' equals and hashCode must agree.
		HashMap<Object, Object> map = new HashMap<>();
		for (Object g : listA) {
			map.put(g, null);
		}

		for (Object g : listB) {
			if (!map.containsKey(g)) {
				return false;
			}
		}
		return true;
	}

	protected void setElements(Iterator<? extends G> elements) {
		setElements(this, elements);
	}

	private static <G extends Geschaeftsobjekt> void setElements(GeschaeftsobjektSet<G> set, Iterator<? extends G> elements) {

		// Existing elements are reused in order through setFrom. Any surplus is deleted, and
		// missing ones are built with createObj.
		if (!set.isEmpty()) {
			Geschaeftsobjekt[] contents = set.getAll();

			int i = 0;
			while (i < contents.length && elements.hasNext()) {
				Geschaeftsobjekt fromElem = elements.next();
				@SuppressWarnings("unchecked")
				SettableGO<Geschaeftsobjekt> elem = (SettableGO<Geschaeftsobjekt>) contents[i++];
				elem.setFrom(fromElem);
			}

			// The deletion works on the array snapshot, so removing items does not upset the
			// index.
			while (i < contents.length) {
				Geschaeftsobjekt elem = contents[i++];
				set.deleteObj(elem);
			}
		}

		while (elements.hasNext()) {
			Geschaeftsobjekt fromElem = elements.next();
			// createObj must not return null here; DefaultGeschaeftsobjektSet returns null.
			G elem = set.createObj();

			@SuppressWarnings("unchecked")
			SettableGO<Geschaeftsobjekt> settableElem = (SettableGO<Geschaeftsobjekt>) elem;
			settableElem.setFrom(fromElem);
			set.addObj(elem);
		}
	}

	/**
	 * Implementiert eine Aufzaehlung auf Basis eines Iterators.
	 * 
	 */
	private static final class MyEnumeration<T> implements Enumeration<T> {
		private final Iterator<T> mIterator;

		public MyEnumeration(Iterator<T> i) {
			mIterator = i;
		}

		@Override
		public boolean hasMoreElements() {
			return mIterator.hasNext();
		}

		@Override
		public T nextElement() {
			return mIterator.next();
		}
	}
}
