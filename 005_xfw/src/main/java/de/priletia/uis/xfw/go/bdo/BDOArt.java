package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Klasse repraesentiert eine Benutzerobjektart und kapselt spezifische Daten der jeweiligen Art.
 */
public class BDOArt extends AbstractSchluessel {
	
	/**
	 * Each of these is null until its setter is called.
	 */
	private BDOSucher mSucher;
	private Class<? extends Benutzerobjekt> mBdoClass;
	private Class<? extends FWEntitaet> mEntitaetClass;
	
	/**
	 * Liefert die BDOArt fuer eine ID.
	 * 
	 * @param id
	 *            Nach ID
	 * @return BDOArt fuer ID oder null, wenn keine BDOArt registriert ist
	 */
	public static BDOArt fuerId(int id) {
		// Looks the id up in the BenutzerobjektVerwalter singleton, so the result depends on what
		// is registered there.
		return BenutzerobjektVerwalter.getInstance().getBDOArt(id);
	}
	
	public final BDOSucher getSucher() {
		return this.mSucher;
	}
	
	public final void setSucher(BDOSucher sucher) {
		this.mSucher = sucher;
	}
	
	public final Class<? extends Benutzerobjekt> getBdoClass() {
		return this.mBdoClass;
	}
	
	public final void setBdoClass(Class<? extends Benutzerobjekt> bdoClass) {
		this.mBdoClass = bdoClass;
	}
	
	public final Class<? extends FWEntitaet> getEntitaetClass() {
		return this.mEntitaetClass;
	}
	
	public final void setEntitaetClass(Class<? extends FWEntitaet> entitaetClass) {
		this.mEntitaetClass = entitaetClass;
	}
	
}
