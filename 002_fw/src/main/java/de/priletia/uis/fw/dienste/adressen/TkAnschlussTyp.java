package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Ein TkAnschlussTyp beschreibt den Typ einer Telekommunikations-Verbindung.
 */
public class TkAnschlussTyp
extends AbstractSchluessel {

	/**
	 * Name der Tabelle.
	 */
	public static final String TABLE = "ADR_SL_TKANSCHLUSSTYP";

	/**
	 * Name des Primärschlüssels.
	 */
	public static final String ID = "TKANSCHLUSSTYP_NR";


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// The display text is the short name, so it may be null if no short name is set.
		return getKurzname();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Der lange Name ist, falls nicht gesetzt, identisch mit dem kurzen Namen.
	 */
	@Override
	public String getLangname() {
		// Falls back to the short name only on null; an empty long name is returned unchanged.
		String name = super.getLangname();
		if (name == null) {
			name = getKurzname();
		}
		return name;
	}

}
