/*
 * Filtered view of a Schluesselbundliste: it passes lookups for subordinate keys and rings on to
 * the wrapped list and hides every result that the inherited filter rejects. The wrapped list and
 * the filter are held by Teilschluesselliste.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluesselbund;
import de.priletia.uis.fw.dienste.schluessel.Schluesselbundliste;
import de.priletia.uis.xfw.util.Filter;

import java.util.ArrayList;

/**
 * Gefilterter Schlüsselbundliste Decorator.
 */
public class Teilschluesselbundliste<S extends Schluesselbund> extends Teilschluesselliste<S>
	implements Schluesselbundliste {

	public Teilschluesselbundliste(Schluesselbundliste liste, Filter<? super S> filter) { 
		super(liste, filter);
	}

	public Schluesselbund[] holeAlleFuer(Schluesselbund einOberschluessel) {
		// The cast holds because the constructor accepts only a Schluesselbundliste.
		Schluesselbundliste liste = (Schluesselbundliste)getSchluesselliste();
		return applyFilter(liste.holeAlleFuer(einOberschluessel));
	}
				
	public S holeRingFuer(Schluesselbund einSchluessel) {
		Schluesselbundliste liste = (Schluesselbundliste)getSchluesselliste();
		S s = (S)liste.holeRingFuer(einSchluessel);
		// A ring that the filter rejects is reported as null, as if it did not exist.
		return s != null && filter(s) ? s : null;
	}

	/**
	 * Keeps the input order and returns an array of exactly the accepted elements, empty when none
	 * pass.
	 */
	private Schluesselbund[] applyFilter(Schluesselbund[] inp) {
		ArrayList<Schluesselbund> list = new ArrayList<Schluesselbund>(inp.length);
		for (Schluesselbund s : inp) {
			if (filter((S)s)) {
				list.add(s);
			}
		}
		Schluesselbund[] result = new Schluesselbund[list.size()];
		list.toArray(result);
		return result;
	}

}
