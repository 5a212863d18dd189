/*
 * Keeps measurement objects in a Vector, with a change flag, a full reload from a sequence of
 * entities, and a one-step backup used by confirm. Adding or removing elements sets mChanges, and
 * hasChanged also asks every element. load keys the current elements by ID so that entities
 * already present keep their instances. save backs up the flag and saves only changed elements,
 * and confirm(false) then restores that backed-up flag.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Basisklasse für Geschäftsobjektmengen, die mit Messwerten arbeiten: Es wird
 * nicht unterschieden, ob die Elemente neu sind oder verändert wurden (beides
 * ganz normale messwerte). Löschen wird als Ungültigmachen behandelt.
 */
public abstract class MWGeschaeftsobjektSetImpl<G extends GeschaeftsobjektModell>
		extends AbstractGeschaeftsobjektSet<G> {
	protected Vector<G> mElements;

	/**
	 * Set by add and delete, cleared by load and save.
	 */
	protected boolean mChanges = false;
	// Schalter für restoreBackup
	protected transient boolean mBackupExists = false;
	// Sicherung von mChanges für restoreBackup
	private boolean mChangesBackup;

	public MWGeschaeftsobjektSetImpl() {
		mElements = new Vector<G>();
	}

	public MWGeschaeftsobjektSetImpl(final int initialCapacity) {
		mElements = new Vector<G>(initialCapacity);
	}

	@Override
	public List<G> getAllList() {
		return mElements;
	}

	@Override
	public void deleteObj(final Geschaeftsobjekt deleteMe) {
		// The flag is set only if the object was actually in the set.
		if (mElements.removeElement(deleteMe)) {
			mChanges = true;
		}
	}

	@Override
	public void deleteAll() {
		clear();
		mChanges = true;
	}

	@Override
	public void addObj(final G addMe) {
		appendObj(addMe);
	}

	public void appendObj(final G addMe) {
		mChanges = true;
		mElements.addElement(addMe);
	}

	@Override
	public abstract G createObj();

	/**
	 * The entity is passed so subclasses can choose the type; the default ignores it.
	 */
	protected G createObjForEntitaet(final FWEntitaet entity) {
		return createObj();
	}

	public boolean hasChanged() {
		if (mChanges) {
			return true;
		}
		for (final G elem : mElements) {
			if (elem.hasChanged()) {
				return true;
			}
		}
		return false;
	}

	public final void load(final List<? extends FWEntitaet> entities) throws FWException {
		load(entities.iterator());
	}

	public void load(final Iterator<? extends FWEntitaet> iter) throws FWException {
		// Elements without an ID cannot be matched and are dropped by the reload.
		final Map<Object, G> map = new HashMap<Object, G>();
		for (final G obj : mElements) {
			final Object id = obj.getID();
			if (id != null) {
				map.put(id, obj);
			}
		}
		clear();
		while (iter.hasNext()) {
			final FWEntitaet entity = iter.next();
			final Object id = entity.getID();
			G obj = map.get(id);
			if (obj != null) {
				// Removing the entry makes a repeated ID get a fresh object instead of the same
				// instance twice.
				map.remove(id);
			} else {
				obj = createObjForEntitaet(entity);
			}
			// A null from the factory means the entity is skipped.
			if (obj != null) {
				try {
					obj.load(id);
					appendObj(obj);
				} catch (final FWEntitaetNichtGefundenException notFound) {
					// ignorieren
				}
			}
		}
		// appendObj set the flag during loading, so it is reset here.
		mChanges = false;
		mBackupExists = false;
	}

	public void save() throws FWException {
		backup();
		for (final G obj : mElements) {
			if (obj.hasChanged()) {
				obj.save();
			}
		}
		mChanges = false;
	}

	protected void clear() {
		mElements = new Vector<G>();
	}

	public void confirm(final boolean positiv) {
		// A negative confirm after save restores the flag; the backup is used up either way before
		// the elements are confirmed.
		if (mBackupExists) {
			if (!positiv) {
				restoreBackup();
			}
			mBackupExists = false;
		}
		for (final G elem : mElements) {
			elem.confirm(positiv);
		}
	}

	protected void backup() {
		mChangesBackup = mChanges;
		mBackupExists = true;
	}

	protected void restoreBackup() {
		mChanges = mChangesBackup;
	}
}
