/*
 * Key for measurement objects, mapped to UIS_SL_MESSOBJEKT.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class Messobjekt extends AbstractSchluessel {
	
	public static final String		TABLE	= "UIS_SL_MESSOBJEKT";
									
	public static final String		ID		= "MESSOBJEKT_NR";	
}
