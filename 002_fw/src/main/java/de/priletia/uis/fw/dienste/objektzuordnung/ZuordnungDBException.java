package de.priletia.uis.fw.dienste.objektzuordnung;

/** 
 * Datenbankfehler im Rahmen des Zuordnungsdienst.
 */
public class ZuordnungDBException
extends ZuordnungsDienstException {
	/** Serial version identifier. */
	private static final long serialVersionUID = -8714788812411048097L;

	/**
	 * Urspruengliche Exception.
	 */
    public Throwable originalException = null;

    /**
     * Erzeugt eine ZuordnungDBException mit Meldung und der urspruenglichen Ausnahme.
     * @param Meldung
     * @param originalException urspruengliche Ausnahme
     */
    ZuordnungDBException
    ( String Meldung, Throwable originalException
    )
    {
    	// The original exception's text is appended after a blank line; with the one-argument
    	// constructor the message therefore starts with two line breaks.
    	super(Meldung + "\n\n" + originalException);
        this.originalException = originalException;
    }

    /**
     * Erzeugt eine ZuordnungDBException mit der urspruenglichen Ausnahme.
     * @param originalException urspruengliche Ausnahme
     */
    ZuordnungDBException
    ( Throwable originalException
    )
    {
    	// Passes an empty message, so only the cause's text appears.
    	this("", originalException);
    }

}
