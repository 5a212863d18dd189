/*
 * Measuring method key that carries a CVUA method number besides its ID. Single methods come from
 * SchluesselProvider by ID; methods sharing a CVUA number come from a parameterized FWRetrieve
 * query.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.List;

public class Messverfahren extends AbstractSchluessel {
	
	public static final String		TABLE	= "UIS_SL_MESSVERFAHREN";
									
	public static final String		ID		= "MESSVERFAHREN_NR";
	public static final String		ATTR_CVUA_NR = "CVUA_VERF_NR";
	
	/**
	 * The CVUA number is bound as a parameter, not concatenated.
	 */
	private static final String		WHERE_CVUA = "WHERE "+ATTR_CVUA_NR+" = ?";
	
	/**
	 * CVUA-Verfahrensnummer.
	 */
	public String 					cvuaNr;
	
	/**
	 * @return CVUA-Verfahrensnummer.
	 */
	public String getCVUANr() {
		return cvuaNr;
	}
	
	public static Messverfahren getMessverfahrenFor(int id) {
		return SchluesselProvider.getInstance().get(Messverfahren.class, id);
	
	}

	/**
	 * Findet alle Messverfahren zu einer CVUA-Verfahrensnummer.
	 * @param cvuaNr die CVUA-Verfahrensnummer
	 * @return Liste der gefundenen Messverfahren
	 */
	public static List<? extends Messverfahren> getMessverfahrenForCVUA(Object cvuaNr) {
		Object [] par = new Object[1];
		par[0] = cvuaNr;
		return FWRetrieve.all(Messverfahren.class, WHERE_CVUA, par);
	}
}
