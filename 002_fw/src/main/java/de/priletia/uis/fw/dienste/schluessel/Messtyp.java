/*
 * Key for measurement types, mapped to UIS_SL_MESSTYP.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class Messtyp extends AbstractSchluessel {
	
	public static final String		TABLE	= "UIS_SL_MESSTYP";
							
	public static final String		ID		= "MESSTYP_NR";	
}
