/*
 * Key type for Verfahren, with the table and id column that the Schema mapping binds it to.
 */
package de.priletia.uis.fw.dienste.benutzerverwaltung;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Verfahrenschlüssel.
 * 
 */
public class Verfahren extends AbstractSchluessel
{

	public final static String TABLE = "BER_SL_VERFAHREN";

	/**
	 * Spaltenname der Id
	 * 
	 */
	public final static String ID = "VERFAHREN_ID";

}
