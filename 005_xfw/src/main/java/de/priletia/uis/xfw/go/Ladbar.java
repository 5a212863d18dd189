package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;

/**
 * Basisinterface fuer Objekte, die sich das einmalige Laden etwas anders vorstellen,
 * als direkt aus dem im Konstruktor uebergebenen Kontext.
 */
public interface Ladbar {

	/**
	 * Two overloads: one loads by a raw ID, the other by an FWUISID.
	 */
	public void load(Object pID) throws FWEntitaetNichtGefundenException, FWException;

	public void load(FWUISID pID) throws FWEntitaetNichtGefundenException, FWException;

	public void reload() throws FWEntitaetNichtGefundenException, FWException;

}
