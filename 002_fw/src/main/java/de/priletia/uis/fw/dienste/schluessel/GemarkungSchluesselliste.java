/*
 * Key list for Gemarkung entries: holeAlleFuer returns the Gemarkungen of one Gemeinde sorted by
 * LANGNAME through Gemarkung.fuerGemeinde, and holeRingFuer maps a Gemarkung back to its Gemeinde.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.util.List;

public class GemarkungSchluesselliste extends AbstractSchluesselbundliste {

	public GemarkungSchluesselliste() {
		super(Gemarkung.class);
	}

	@Override
	public Schluesselbund[] holeAlleFuer(Schluesselbund eineGemeinde) {
		// The argument must be a Gemeinde, otherwise the cast throws ClassCastException.
		List<Gemarkung> list =
			Gemarkung.fuerGemeinde((Gemeinde)eineGemeinde);
		Schluesselbund[] result = new Schluesselbund[list.size()];
		list.toArray(result);
		return result;
	}

	@Override
	public Gemeinde holeRingFuer(Schluesselbund eineGemarkung) {
		return ((Gemarkung)eineGemarkung).holeRing();
	}
}
