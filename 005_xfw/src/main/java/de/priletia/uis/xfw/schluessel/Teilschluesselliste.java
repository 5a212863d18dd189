/*
 * Filtered view of another Schluesselliste: each lookup goes to the wrapped list, and only keys
 * accepted by the filter are returned. Single lookups return null for rejected keys, while bulk
 * lookups drop them. Subclasses can change the test by overriding filter.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.xfw.util.Filter;

import java.util.ArrayList;

/**
 * Gefilterter Schlüsselliste Decorator.
 * Filtert Schlüssel nach einem Filter von Schlüsseln.
 * Herausgefilterte Schlüssel, insbesondere ihre IDs, sind nach außen nicht sichtbar.
 */
public class Teilschluesselliste<S extends Schluessel> implements Schluesselliste {

	private final Schluesselliste mListe;
	private final Filter<? super S> mFilter;
		
	public Teilschluesselliste(Schluesselliste liste, Filter<? super S> filter) { 
		mListe = liste;
		mFilter = filter;
	}
	
	public final Schluesselliste getSchluesselliste() { return mListe; }
	
	public final Filter<? super S> getFilter() { return mFilter; }

	@SuppressWarnings("unchecked")
	public S hole(Object anId) {
		S s = (S)mListe.hole(anId);
		// For callers, a rejected key looks the same as an unknown ID.
		return s != null && filter(s) ? s : null;
	}

	public Schluessel[] holeAlle() {
		return applyFilter(mListe.holeAlle());
	}

	public Schluessel[] holeAlleUnsortiert() {
		// Delegates to holeAlle, so both methods return the wrapped list's holeAlle order after
		// filtering.
		return holeAlle();
	}
	
	protected boolean filter(S s) {
		return mFilter.apply(s);
	}
	
	/**
	 * Example: input [a, b, c] with b rejected gives [a, c], in an array of exactly length two.
	 */
	private Schluessel[] applyFilter(Schluessel[] inp) {
		ArrayList<Schluessel> list = new ArrayList<Schluessel>(inp.length);
		for (Schluessel s : inp) {
			if (filter((S)s)) {
				list.add(s);
			}
		}
		Schluessel[] result = new Schluessel[list.size()];
		list.toArray(result);
		return result;	
	}

}
