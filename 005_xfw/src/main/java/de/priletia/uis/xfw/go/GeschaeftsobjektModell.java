package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;

/**
 * Basisinterface fuer Geschaeftsobjekte mit Zugriff auf die zugrundeliegende Entitaet.
 */
public interface GeschaeftsobjektModell extends Geschaeftsobjekt, Speicherbar, Ladbar {

	@Override
	Object getID();

	FWUISID getFWUISID();

	@Override
	void save() throws FWException;

	@Override
	void reload() throws FWEntitaetNichtGefundenException, FWException;

	/**
	 * Declared separately from reload and restore; all three may fail when the entity no longer
	 * exists.
	 */
	void actualize() throws FWEntitaetNichtGefundenException, FWException;

	void restore() throws FWEntitaetNichtGefundenException, FWException;

	/**
	 * Unlike save, this variant also commits.
	 */
	void saveAndCommit() throws FWException;

	@Override
	void delete() throws FWException;

	/**
	 * Unlike delete, this variant also commits.
	 */
	void deleteAndCommit() throws FWException;

	void confirm(boolean pConfirm);

	@Override
	boolean hasChanged();

	/**
	 * Tells whether the object has already been stored.
	 */
	boolean isPersistent();

	FWEntitaet getEntitaet() throws FWException;

	/*
	 * Liefere die Klasse der Entitaet, auf die sich das Objekt bezieht.
	 */
	Class<? extends FWEntitaet> getEntitaetClass();

	/*
	 * Prueft, ob dieses Objekt auf die angegebene Entitaet abgebildet wird.
	 */
	boolean mapsToEntitaet(FWEntitaet pEntitaet);

	/**
	 * Setting the ID changes how GOUtility.equalID and isTransient judge this object.
	 */
	void setID(Object id);

	ObjektInfo getObjektInfo();

}
