/*
 * Adds deletion tracking to the measurement set: removed elements are kept in mDeleted and deleted
 * in the database when save runs, before changed elements are saved. mMesswerteDeleted and
 * mMesswerteSaved record what the last save touched, so a positive confirm can confirm the deleted
 * ones. The backup also copies mDeleted, so a negative confirm brings the deletions back. load,
 * through clear, forgets all three lists.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.MesswertSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Basisklasse für Geschäftsobjektmengen, die mit Messwerten arbeiten: Es wird
 * nicht unterschieden, ob die Elemente neu sind oder verändert wurden (beides
 * ganz normale messwerte). Gelöschte Elemente werden gemerkt und beim Speichern
 * gelöscht.
 */
public class MesswertSetImpl<G extends GeschaeftsobjektModell>
		extends MWGeschaeftsobjektSetImpl<G>
		implements MesswertSet<G> {
	protected List<G> mDeleted = new ArrayList<G>();
	private final List<G> mMesswerteSaved = new ArrayList<G>();
	private final List<G> mMesswerteDeleted = new ArrayList<G>();

	// Sicherung von mDeleted für restoreBackup
	private List<G> mDeletedBackup;

	public MesswertSetImpl() {
		super();
	}

	public MesswertSetImpl(final int initialCapacity) {
		super(initialCapacity);
	}

	/** Kopierkonstruktor */
	public MesswertSetImpl(final GeschaeftsobjektSet<? extends G> orig) {
		// Each source element is copied through createObj(G).
		initFrom(orig);
	}

	@Override
	public final List<G> getDeleted() {
		// A copy, so callers cannot change the pending deletions.
		return new ArrayList<G>(mDeleted);
	}

	@Override
	public void deleteObj(final Geschaeftsobjekt deleteMe) {
		if (mElements.removeElement(deleteMe)) {
			mChanges = true;
			// The object was found in mElements, so the cast to G holds.
			mDeleted.add((G) deleteMe);
		}
	}

	@Override
	public void deleteAll() {
		for (final G g : mElements) {
			mDeleted.add(g);
		}
		mElements = new Vector<G>();
		mChanges = true;
	}

	@Override
	public void addObj(final G addMe) {
		// Equal objects are not added twice.
		if (mElements.contains(addMe)) {
			return;
		}
		appendObj(addMe);
	}

	@Override
	public void appendObj(final G addMe) {
		mChanges = true;
		mElements.addElement(addMe);
		// Re-adding a removed object takes it off mDeleted, so save will not delete it.
		mDeleted.remove(addMe);
	}

	@Override
	public G createObj() {
		// With this default, load creates nothing for unknown entities, so only entities already
		// in the set are loaded.
		return null;
	}

	public G createObj(final G orig) {
		return null;
	}

	/**
	 * Erst das logisch Gelöschte löschen, dann das Geänderte speichern.
	 */
	@Override
	public void save() throws FWException {
		backup();
		// Cleared first so the lists describe only this save.
		clearMesswerteSavedDeleted();
		for (final G obj : mDeleted) {
			obj.delete();
			mMesswerteDeleted.add(obj);
		}
		// Replaced after the deletes; backup already kept a copy for a negative confirm.
		mDeleted = new Vector<G>();
		for (final G obj : mElements) {
			if (obj.hasChanged()) {
				obj.save();
				mMesswerteSaved.add(obj);
			}
		}
		mChanges = false;
	}

	public List<G> getMesswerteDeleted() {
		return mMesswerteDeleted;
	}

	public List<G> getMesswerteSaved() {
		return mMesswerteSaved;
	}

	public void clearMesswerteSavedDeleted() {
		mMesswerteSaved.clear();
		mMesswerteDeleted.clear();
	}

	@Override
	protected void clear() {
		mElements = new Vector<G>();
		mDeleted = new Vector<G>();
		// A reload also forgets the pending deletions and the last save's records.
		clearMesswerteSavedDeleted();
	}

	protected void initFrom(final GeschaeftsobjektSet<? extends G> orig) {
		final List<? extends G> origElements = orig.getAllList();
		mElements = new Vector<G>(origElements.size());
		for (final G obj : origElements) {
			appendObj(createObj(obj));
		}
	}

	@Override
	public void confirm(final boolean positiv) {
		// On a negative confirm, super restores mDeleted from the backup taken in save.
		super.confirm(positiv);
		if (!positiv) {
			clearMesswerteSavedDeleted();
		}
		// A positive confirm confirms what this save deleted; a negative one confirms the restored
		// pending deletions.
		for (final G elem : positiv ? mMesswerteDeleted : mDeleted) {
			elem.confirm(positiv);
		}
	}

	@Override
	protected void backup() {
		// A copy is needed because save replaces mDeleted with a new list.
		mDeletedBackup = new ArrayList<G>(mDeleted);
		super.backup();
	}

	@Override
	protected void restoreBackup() {
		mDeleted = mDeletedBackup;
		super.restoreBackup();
	}
}
