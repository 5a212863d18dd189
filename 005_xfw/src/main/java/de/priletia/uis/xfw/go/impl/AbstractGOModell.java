/*
 * Base class for business-object models that link an identity value to a stored entity. load
 * fetches the entity by that identity and copies its data in; save copies data out and either
 * inserts a newly created entity or updates the fetched one; delete removes it. A change flag is
 * raised by the checkChanges helpers that subclasses call in their setters. That flag decides
 * whether actualize, restore and the update inside save do anything. Before each save or delete,
 * backup records the identity and the flag; confirm(false) puts them back, and the commit variants
 * call confirm after the transaction, so a failed run reverts this in-memory state.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.Ladbar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Abstrakte Basisklasse für GeschaeftsobjektModelle
 * 
 */
public abstract class AbstractGOModell extends AbstractGeschaeftsobjekt implements GeschaeftsobjektModell, Ladbar, Externalizable {

	static final long serialVersionUID = -7998457635291314786L;

	/**
	 * Written by writeExternal after the superclass state, so the identity survives
	 * externalization.
	 */
	private Object mIdentity;

	/**
	 * The flag is transient and not written by writeExternal. Externalizable rebuilds objects
	 * through the public no-arg constructor, so an object read back also starts as changed until a
	 * load or save clears it.
	 */
	protected transient boolean mChanges = true;

	/**
	 * Set by backup. Cleared by confirm, restoreBackup and a successful base loadImpl. While it is
	 * true, confirm(false) rolls the identity and the flag back to the two fields below.
	 */
	protected transient boolean mBackupExists = false;
	private transient Object mIdentityBackup;
	private transient boolean mChangesBackup;

	public AbstractGOModell() {
		super();
	}

	@Override
	public final Object getID() {
		return getIDImpl();
	}

	@Override
	public final void setID(Object id) {
		// Setting the identity that is already held does nothing, so the change flag stays as it
		// was; a different identity marks the object changed.
		if (FWUtility.areEqual(id, getIDImpl())) {
			return;
		}
		setIDImpl(id);
		setChangesImpl(true);
	}

	@Override
	public final void reload() throws FWEntitaetNichtGefundenException, FWException {
		// Loads again under the current identity; with no identity the base loadImpl returns
		// without touching the object.
		load(getIDImpl());
	}

	/**
	 * Versucht, die Daten zur uebergebenen ID zu laden.
	 * 
	 * @param objectToLoad die ID des zu ladenden Objekts
	 *
	 */
	@Override
	public void load(Object objectToLoad) throws FWEntitaetNichtGefundenException, FWException {
		// A not-found exception goes through handleEntitaetNichtGefunden. It is rethrown only when
		// it concerns this identity and entity class; otherwise it is wrapped as a plain
		// FWException.
		try {
			loadImpl(objectToLoad);
		} catch (FWEntitaetNichtGefundenException ex) {
			handleEntitaetNichtGefunden(ex, objectToLoad);
		}
	}

	protected void loadImpl(Object identity) throws FWEntitaetNichtGefundenException, FWException {
		if (identity == null) {
			return;
		}

		FWEntitaet entitaet = retrieveEntitaet(identity);
		if (entitaet == null) {
			// throwEntitaetNichtGefunden always throws, so loadFromEntitaet is never handed null.
			throwEntitaetNichtGefunden(identity);
		}

		loadFromEntitaet(entitaet);

		// The identity is set only after the data was copied in without an exception, so a failed
		// load keeps the old identity.
		setIDImpl(identity);

		setChangesImpl(false);
		// Any pending backup is dropped because the loaded state now matches the store, so a later
		// confirm(false) has nothing to restore.
		mBackupExists = false;
	}

	/**
	 * Verarbeitet die Standardobjektid als geladenes Objekt.
	 * 
	 * @see AbstractGOModell#load(Object)
	 */
	@Override
	public final void load(FWUISID identity) throws FWEntitaetNichtGefundenException, FWException {
		if (identity != null) {
			// The number inside the FWUISID becomes a Long identity, which is the form getFWUISID
			// needs to build one back.
			load(Long.valueOf(identity.getNr()));
		}

	}

	/**
	 * Aktualisiert das Objekt mit den Daten aus der Datenbank, wenn im aktuellen
	 * Objekt keine geaenderten Daten vorliegen.
	 * 
	 */
	@Override
	public void actualize() throws FWEntitaetNichtGefundenException, FWException {
		// Refreshes only an unchanged object, so unsaved edits are never overwritten.
		if (!hasChanged()) {
			reload();
		}
	}

	/**
	 * Laedt die Daten des Objekts neu, wenn im aktuellen Objekt geaenderte Daten
	 * vorliegen.
	 * 
	 */
	@Override
	public void restore() throws FWEntitaetNichtGefundenException, FWException {
		// Throws away edits by reloading, but only when something changed.
		if (hasChanged()) {
			reload();
		}
	}

	/**
	 * Speichert das Objekt in der Datenbank.
	 * 
	 */
	@Override
	public final void save() throws FWEntitaetNichtGefundenException, FWException {
		// With a null identity this inserts a new entity; otherwise it updates the stored one.
		save(getIDImpl());
	}

	/**
	 * Versucht, das Objekt unter der uebergebenen ID zu speichern.
	 * 
	 * @param objectToSave die ID, unter der gespeichert wird
	 *
	 */
	public void save(Object objectToSave) throws FWEntitaetNichtGefundenException, FWException {
		try {
			saveImpl(objectToSave);
		} catch (FWEntitaetNichtGefundenException ex) {
			handleEntitaetNichtGefunden(ex, objectToSave);
		}
	}

	protected void saveImpl(Object objectToSave) throws FWEntitaetNichtGefundenException, FWException {
		// The backup is taken before any store access, so confirm(false) can return identity and
		// flag to their pre-save values if a later step throws.
		backup();

		Object identity = objectToSave;
		FWEntitaet entitaet = null;

		// A null identity means a new object: a created entity is filled with nuevo set to true
		// and inserted, and its ID, read after the insert, becomes the identity.
		if (identity == null) {
			entitaet = createEntitaet();

			if (entitaet == null) {
				// throwSaveUnsupported always throws, so a subclass whose createEntitaet returns
				// null cannot be saved as a new object.
				throwSaveUnsupported();
			}

			setChangesImpl(true);

			saveToEntitaet(entitaet, true);
			insertEntitaet(entitaet);

			identity = entitaet.getID();

		} else {
			Object myID = getIDImpl();
			// Saving under the current identity goes through getEntitaet; any other identity
			// fetches that entity, so the data is written onto a different stored record.
			if (identity.equals(myID)) {
				entitaet = getEntitaet();
			} else {
				entitaet = retrieveEntitaet(identity);
			}

			if (entitaet == null) {
				throwEntitaetNichtGefunden(identity);
			}
			saveToEntitaet(entitaet, false);
			// The entity is always filled, but updateEntitaet runs only when the flag is set. For
			// example, after load with no setter calls the flag is false and no update is issued.
			if (getChangesImpl()) {
				updateEntitaet(entitaet);
			}
		}

		// identity wird erst nach dem Speichern auf das GO gesetzt
		setIDImpl(identity);
		setChangesImpl(false);
	}

	/**
	 * Loescht das Geschaeftsobjekt aus der Datenbank
	 * 
	 */
	@Override
	public void delete() throws FWException {
		deleteImpl();
	}

	protected void deleteImpl() throws FWException {
		// The identity is cleared even when no entity was found, so afterwards isPersistent
		// reports false either way.
		backup();

		FWEntitaet entitaet = getEntitaet();
		if (entitaet != null) {
			deleteEntitaet(entitaet);
		}

		setIDImpl(null);
		setChangesImpl(false);
	}

	/**
	 * Speichert und committet das GO.
	 * 
	 */
	@Override
	public void saveAndCommit() throws FWException {
		// success stays false if runTransaction throws, so the finally block calls confirm(false)
		// and restores the identity and flag that save recorded; the exception still propagates.
		boolean success = false;
		try {
			runTransaction(this::save);
			success = true;
		} finally {
			confirm(success);
		}
	}

	/**
	 * Loescht und committet das GO.
	 * 
	 */
	@Override
	public void deleteAndCommit() throws FWException {
		// Same pattern as saveAndCommit, with the backup taken by deleteImpl.
		boolean success = false;
		try {
			runTransaction(this::delete);
			success = true;
		} finally {
			confirm(success);
		}
	}

	@Override
	public void confirm(boolean positiv) {
		// Without a pending backup this does nothing; with one, true simply drops it and false
		// restores it.
		if (mBackupExists) {
			if (!positiv) {
				restoreBackup();
			}
			mBackupExists = false;
		}
	}

	@Override
	public boolean hasChanged() {
		return getChangesImpl();
	}

	/**
	 * Ein Objekt gilt als gespeichert, sobald es eine ID hat; save setzt sie, delete nimmt sie zurueck.
	 */
	@Override
	public boolean isPersistent() {
		return getIDImpl() != null;
	}

	protected void backup() {
		// Only identity and flag are kept; field values that subclasses copied in or out are not
		// part of the backup.
		mIdentityBackup = getIDImpl();
		mChangesBackup = getChangesImpl();
		mBackupExists = true;
	}

	protected void restoreBackup() {
		setIDImpl(mIdentityBackup);
		setChangesImpl(mChangesBackup);
		mBackupExists = false;
	}

	protected final Object getIDImpl() {
		return mIdentity;
	}

	protected final void setIDImpl(Object identity) {
		mIdentity = identity;
	}

	protected final boolean getChangesImpl() {
		return mChanges;
	}

	protected final void setChangesImpl(boolean changed) {
		mChanges = changed;
	}

	/**
	 * Setters pass the current and the new value and store the result. A differing value raises
	 * the flag; these helpers never lower it.
	 */
	protected <T> T checkChanges(T oldVal, T newVal) {
		if (!FWUtility.areEqual(oldVal, newVal)) {
			mChanges = true;
		}
		return newVal;
	}

	protected String checkChanges(String oldVal, String newVal) {
		// leere und null-Werte gelten als gleich, dann bleibt der alte Wert
		if (!FWUtility.areEmptyEqual(oldVal, newVal)) {
			mChanges = true;
			return newVal;
		} else {
			return oldVal;
		}
	}

	protected int checkChanges(int oldVal, int newVal) {
		if (oldVal != newVal) {
			mChanges = true;
		}
		return newVal;
	}

	protected long checkChanges(long oldVal, long newVal) {
		if (oldVal != newVal) {
			mChanges = true;
		}
		return newVal;
	}

	/**
	 * Compared with !=, so a NaN old or new value always counts as a change, while 0.0 and -0.0
	 * count as equal.
	 */
	protected double checkChanges(double oldVal, double newVal) {
		if (oldVal != newVal) {
			mChanges = true;
		}
		return newVal;
	}

	protected boolean checkChanges(boolean oldVal, boolean newVal) {
		if (oldVal != newVal) {
			mChanges = true;
		}
		return newVal;
	}

	/*
	 * Methoden fuer Datenbankengine.
	 */

	@Override
	public abstract Class<? extends FWEntitaet> getEntitaetClass();

	@Override
	public FWEntitaet getEntitaet() throws FWException {
		// No identity means no entity; otherwise it is fetched anew on every call through
		// retrieveEntitaet.
		Object identity = getIDImpl();
		return (identity == null) ? null : retrieveEntitaet(identity);
	}

	@Override
	public boolean mapsToEntitaet(FWEntitaet entitaet) {
		Object objID = getID();
		// Uses equals on the boxed IDs, so types must match: a Long 5 identity does not map to an
		// entity whose ID is Integer 5.
		return objID != null && objID.equals(entitaet.getID());
	}

	protected abstract FWEntitaet createEntitaet();

	protected abstract FWEntitaet retrieveEntitaet(Object identity) throws FWException;

	protected abstract void updateEntitaet(FWEntitaet entitaet) throws FWException;

	protected abstract void insertEntitaet(FWEntitaet entitaet) throws FWException;

	protected abstract void deleteEntitaet(FWEntitaet entitaet) throws FWException;

	protected abstract void runTransaction(FWTransaction transaction) throws FWException;

	protected abstract void loadFromEntitaet(FWEntitaet entitaet) throws FWException;

	protected void throwSaveUnsupported() throws FWException {
		throw new FWException("Das Speichern des Objekts " + getIdentificationName() + " wird nicht unterst\u00fctzt.");
	}

	protected void throwRetrieveUnsupported() throws FWException {
		throw new FWException("Die Persistenz des Objekts " + getIdentificationName() + " wird nicht unterst\u00fctzt.");
	}

	protected void throwEntitaetNichtGefunden(Object id) throws FWEntitaetNichtGefundenException {
		throw new FWEntitaetNichtGefundenException(id, getEntitaetClass());
	}

	protected void handleEntitaetNichtGefunden(FWEntitaetNichtGefundenException ex, Object id) throws FWEntitaetNichtGefundenException, FWException {
		// forEntitaet decides whether the exception concerns this id and entity class. Any other
		// not-found case becomes a plain FWException that keeps message, cause and details.
		if (ex.forEntitaet(id, getEntitaetClass())) {
			throw ex;
		}

		FWException newEx = new FWException(ex.getMessage(), ex);
		newEx.setDetails(ex.getDetails());

		throw newEx;
	}

	protected abstract void saveToEntitaet(FWEntitaet entitaet, boolean nuevo) throws FWException;

	@Override
	public FWUISID getFWUISID() {
		Object objektId = getIDImpl();
		FWObjektArt objektArt = getFWObjektArt();
		// Only a Long identity together with a known object kind yields an FWUISID. getFWObjektArt
		// returns null here, so a subclass must override it to get anything but null.
		if (objektArt != null && objektId != null && objektId instanceof Long) {
			return new FWUISID(objektArt, (Long) objektId);
		} else {
			return null;
		}
	}

	public String getIdentificationName() {
		Object id = getID();
		// A null identity becomes an empty string, so the exception messages never show the text
		// null.
		return id == null ? "" : id.toString();
	}

	public final long getId() {
		Object objektId = getID();
		// Any Number identity is narrowed to long, e.g. Integer 7 gives 7L; a non-number or null
		// identity gives -1.
		if (objektId instanceof Number) {
			return ((Number) objektId).longValue();
		} else {
			return -1;
		}
	}

	/**
	 * Liefert null.
	 */
	@Override
	public ObjektInfo getObjektInfo() {
		return null;
	}

	/**
	 * Liefert null.
	 */
	public FWObjektArt getFWObjektArt() {
		return null;
	}

	//
	// Externalizable
	//

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(mIdentity);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Reads in the same order as writeExternal writes, so the two methods must change
		// together.
		super.readExternal(in);
		mIdentity = in.readObject();
	}

}
