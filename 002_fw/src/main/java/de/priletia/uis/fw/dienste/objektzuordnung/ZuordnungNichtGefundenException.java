package de.priletia.uis.fw.dienste.objektzuordnung;

/**
 * Zuordnung nicht gefunden.
 */
public class ZuordnungNichtGefundenException extends ZuordnungsDienstException {
	/** Serial version identifier. */
	private static final long serialVersionUID = 9013845300043138087L;

	/**
	 * Erzeugt eine ZuordnungNichtGefundenException mit Meldung.
	 * @param meldung
	 */
	ZuordnungNichtGefundenException(String meldung){
		// Passes the message unchanged to ZuordnungsDienstException.
		super( meldung);
	}

	/**
	 * Erzeugt eine ZuordnungNichtGefundenException ohne Meldung.
	 */
	ZuordnungNichtGefundenException(){
		// No message; the text comes from the superclass default.
		super();
	}
}
