package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Schlüssel für Suchbegriffe von Adressen.
 */
public class Suchbegriff
extends AbstractSchluessel {

	/**
	 * Name der Tabelle.
	 */
	public static final String TABLE = "ADR_SL_SUCHBEGRIFF";

	/**
	 * Name des Primärschlüssels.
	 */
	public static final String ID = "SUCHBEGRIFF_NR";

}
