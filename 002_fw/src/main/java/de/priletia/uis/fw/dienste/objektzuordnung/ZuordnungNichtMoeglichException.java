package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Zuordnung nicht moeglich.
 */
public class ZuordnungNichtMoeglichException extends ZuordnungsDienstException {
	/** Serial version identifier. */
	private static final long serialVersionUID = -1870588021799759791L;

	/**
	 * Erzeugt einen ZuordnungNichtMoeglichException mit Meldung.
	 * @param meldung
	 */
	ZuordnungNichtMoeglichException(String meldung){
		// Passes the message unchanged to ZuordnungsDienstException.
		super( meldung);
	}

	/**
	 * Erzeugt einen ZuordnungNichtMoeglichException ohne Meldung.
	 */
	ZuordnungNichtMoeglichException(){
		// No message; the text comes from the superclass default.
		super();
	}

}
