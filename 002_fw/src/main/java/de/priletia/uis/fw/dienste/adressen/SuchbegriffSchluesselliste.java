package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;

/**
 * Schlüsselliste der Suchbegriffe.
 */
public class SuchbegriffSchluesselliste
extends AbstractSchluesselliste {

	/**
	 * Erstellt eine neue Schlüsselliste mit Standardeigenschaften.
	 */
	public SuchbegriffSchluesselliste() {
		super( Suchbegriff.class );
	}

	/**
	 * Ermittelt zu einem Suchbegriff die laufende Nummer in der Schlüsselliste.
	 */
	public int holeIndexFuer(final Suchbegriff anSuchbegriff) {
		// The index refers to the order returned by holeAlle().
		Schluessel[] suchbegriffe = holeAlle();
		for (int i = 0; i < suchbegriffe.length; ++i) {
			// Compares by identity, not equals, so only the very instance held in the list
			// matches; an equal copy yields -1.
			if (suchbegriffe[i] == anSuchbegriff) {
				return i;
			}
		}
		return -1;
	}

}
