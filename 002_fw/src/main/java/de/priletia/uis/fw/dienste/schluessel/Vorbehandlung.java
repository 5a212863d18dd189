package de.priletia.uis.fw.dienste.schluessel;

/**
 * Von den allgemeinen Schlüsseln erben alle nur noch die Attribute der
 * abstrakten Superklasse.
 * 
 */
public class Vorbehandlung extends AbstractSchluessel {

	/**
	 * Table and ID column names; everything else is inherited from the abstract key class.
	 */
	public static final String TABLE = "UIS_SL_MESSVORBEHANDLUNG";

	public static final String ID = "MESSVORB_NR";
	
}
