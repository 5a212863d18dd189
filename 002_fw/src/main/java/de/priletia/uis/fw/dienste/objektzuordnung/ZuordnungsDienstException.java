/*
 * Abstract common superclass of the association service's exceptions, passing an optional message
 * on to FWException.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWException;

/**
 * Gemeinsame Oberklasse der Ausnahmen des Zuordnungsdienstes.
 */
public abstract class ZuordnungsDienstException extends FWException
{
	private static final long serialVersionUID = -401804612908072476L;

	ZuordnungsDienstException(String s) {
		super(s);
	}

	ZuordnungsDienstException() {
		super();
	}

}
