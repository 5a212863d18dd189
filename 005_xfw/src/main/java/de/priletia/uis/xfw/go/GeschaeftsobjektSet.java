package de.priletia.uis.xfw.go;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Container bzw. Menge von Geschaeftsobjekten.
 */
public interface GeschaeftsobjektSet<G extends Geschaeftsobjekt> extends Iterable<G> {
	/**
	 * @return all entries
	 */
	Geschaeftsobjekt[] getAll();

	/**
	 * getSorted sorts the returned list in place, so it must be a modifiable list.
	 */
	List<G> toList();

	/**
	 * Liefert eine Liste mit allen Geschaeftsobjekten, die nicht geloescht sind.
	 */
	List<G> getAllList();

	List<G> getExportList();

	/*
	 * Liefert eine Liste mit allen geloeschten Geschaeftsobjekten
	 */
	List<G> getDeleted();

	/**
	 * Markiere das zu entfernende Objekt als geloescht.
	 *
	 * @param anObj
	 *            das zu entfernende Objekt
	 */
	void deleteObj(Geschaeftsobjekt anObj);

	/**
	 * Markiere alle gehaltenen Objekte als geloescht.
	 */
	void deleteAll() throws UnsupportedOperationException;

	/**
	 * Fuege das Objekt der Menge hinzu.
	 *
	 * @param anObj
	 *            das hinzuzufuegende Objekt
	 */
	void addObj(G anObj);

	/**
	 * Erzeuge ein neues Objekt.
	 *
	 * @return das angelegte Objekt
	 */
	G createObj();

	/**
	 * Creates and adds in this order, so the object is always in the set before it is returned.
	 */
	default G createAndAddObj() {
		G result = createObj();
		addObj(result);
		return result;
	}

	/*
	 * Haupt-go.
	 */
	default Geschaeftsobjekt getMaster() {
		return null;
	}

	/**
	 * Returns the object with the latest Gueltigkeit beginning, or null when the set is empty.
	 */
	default G getLatest() {
		return GOUtility.getLatest(this);
	}

	/**
	 * Liefert die Objekte nach Gueltigkeit sortiert, auf- oder absteigend.
	 */
	default List<G> getSorted(boolean ascending) {
		// Sorting is stable, so objects with equal Gueltigkeit keep the order that toList gives.
		List<G> result = toList();
		result.sort(GOUtility.gueltigkeitComparator(ascending));
		return result;
	}

	// ------------------------------------------------
	// --- Iteratoren -----------------------
	// ------------------------------------------------

	/**
	 * Gib eine Enumeration ueber den Inhalt zurueck.
	 */
	Enumeration<G> elements();

	/**
	 * Gibt einen Iterator ueber den Inhalt zurueck.
	 */
	@Override
	Iterator<G> iterator();

	/*
	 * Liefere das Objekt mit dem angegebenen Idx.
	 */
	G elementAt(int idx) throws IndexOutOfBoundsException;

	/**
	 * Alias for elementAt; it throws for an index outside 0 to size()-1.
	 */
	default G get(int i) throws IndexOutOfBoundsException {
		return elementAt(i);
	}

	// ------------------------------------------
	// --- Abfragen -----------------
	// ------------------------------------------

	/**
	 * Fragt, ob der Inhalt leer ist.
	 *
	 * @return <TT>true</TT>, wenn der Inhalt leer ist.
	 */
	boolean isEmpty();

	/**
	 * Fragt, ob ein bestimmtes Objekt im Set enthalten ist.
	 *
	 * @param anObj
	 *            das zu suchende Objekt
	 * @return <TT>true</TT> wenn das Objekt enthalten ist
	 */
	boolean contains(Geschaeftsobjekt anObj);

	int size();

}
