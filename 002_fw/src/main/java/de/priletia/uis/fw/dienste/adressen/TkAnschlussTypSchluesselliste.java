package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluesselliste;

/**
 * Schlüsselliste der {@link TkAnschlussTyp}en.
 */
public class TkAnschlussTypSchluesselliste
extends AbstractSchluesselliste {

	/**
	 * Instanziiert die Schlüsselliste mit Standardeigenschaften.
	 */
	public TkAnschlussTypSchluesselliste() {
		// The key class passed here decides which key type this list holds.
		super( TkAnschlussTyp.class );
	}

}
