/*
 * Adapts an exchange object to the Geschaeftsobjekt interface with fixed answers: no container, no
 * validity period, and a shared placeholder for the administrative info.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWAustauschObjektImpl;

/**
 * Austauschobjekt als Geschaeftsobjekt ohne Container und ohne Gueltigkeit.
 */

public abstract class PersAustauschObjekt extends FWAustauschObjektImpl implements Geschaeftsobjekt {

	// ------------------------------------------------
	// ----- Geschaeftsobjekt ----------------
	// ------------------------------------------------

	@Override
	public Geschaeftsobjekt getContainer() {
		return null;
	}

	@Override
	public Zeitraum getGueltigkeit() {
		return null;
	}

	/**
	 * The argument is dropped, so getGueltigkeit stays null; GOUtility then treats the object as
	 * always valid.
	 */
	@Override
	public void setGueltigkeit(Zeitraum gueltigkeit) {
		// absichtlich leer
	}

	@Override
	public Verwaltungsinfo getVerwaltungsinfo() {
		return VerwaltungsinfoDummy.INSTANCE;
	}

}
