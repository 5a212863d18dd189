/*
 * Keeps a set of business objects tied to a master object by assignment records of one kind,
 * mObjektartZuordnung, held by the assignment service. load asks the service for the UISIDs
 * assigned to the master and loads elements for them, reusing existing element instances in order
 * before creating new ones. save stores each element and creates any missing assignment, then
 * removes the assignments of deleted elements and deletes or saves those elements. Last, it
 * deletes every master assignment that no remaining element matched. The assignment list fetched
 * at the start of save is the working state that removeZuordnungen shrinks as elements are
 * matched.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienstException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.service.objektzuordnung.OZService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public abstract class GeschaeftsobjektSetOZImpl<G extends GeschaeftsobjektModell> extends GeschaeftsobjektSetImpl<G> {
	/**
	 * A single service instance is shared by all sets and fetched once, when the class is
	 * initialised.
	 */
	private static ZuordnungsDienst mDienst = OZService.getInstance().getDienst();

	private final GeschaeftsobjektModell mMaster;
	private final ObjektartZuordnung mObjektartZuordnung;

	public GeschaeftsobjektSetOZImpl(GeschaeftsobjektModell master, ObjektartZuordnung oaz) {
		mMaster = Objects.requireNonNull(master);
		mObjektartZuordnung = oaz;
	}

	@Override
	public GeschaeftsobjektModell getMaster() {
		return mMaster;
	}

	/**
	 * Wird vom Standard-Verhalten von {@code handleDeletion(G)} verwendet, um zu
	 * entscheiden, ob ein Entfernen des Objekts durch Löschen auf der DB oder
	 * durch Entfernen der Zuordnungstabelle realisiert werden muss. Wird hier z.B.
	 * {@code true} zurückgegeben, wird das Objekt in der DB gelöscht, ansonsten
	 * nur die Zuordnungstabelle entsprechend modifiziert.
	 */
	public boolean isMyOwn(G obj) {
		FWUISID uisid = obj.getFWUISID();
		// Without a UISID no assignment can be looked up, so the object counts as owned.
		if (uisid == null) {
			return true;
		}
		ZuordnungenFilter filter = new ZuordnungenFilter()
				.setObjektartZuordnung(mObjektartZuordnung);
		List<?> zugeordnete = OZService.getInstance().findeZugeordneteUISIDs(uisid, filter);
		// No assignment of this kind at all also means owned.
		if (zugeordnete.size() == 0) {
			return true;
		}
		FWUISID master = getMaster().getFWUISID();
		// A master without a UISID cannot be the only partner, so the object belongs elsewhere.
		if (master == null) {
			return false;
		}
		// Owned only if every assigned UISID equals the master's; with assignments [M, X] the loop
		// returns false at X.
		for (Object elem : zugeordnete) {
			if (!master.equals(elem)) {
				return false;
			}
		}
		return true;
	}

	public void load() {
		FWUISID masterUISID = getMaster().getFWUISID();
		// A master without a UISID yields an empty list, so the set ends up empty.
		List<FWUISID> uisids = (masterUISID == null) ? new ArrayList<FWUISID>() : getUISIDs(masterUISID);
		Vector<G> newElements = new Vector<G>(uisids.size());
		// Old instances are reused by position: with 3 old elements and 5 UISIDs, three are
		// reloaded in place and two are created.
		Enumeration<G> oldElements = getElements().elements();
		for (FWUISID fwuisid : uisids) {
			G elem;
			if (oldElements.hasMoreElements()) {
				elem = oldElements.nextElement();
			} else {
				elem = createElement();
			}
			try {
				elem.load(fwuisid);
			} catch (FWEntitaetNichtGefundenException e) {
				// A vanished entity is skipped, and the old instance taken for it is dropped.
				continue;
			} catch (FWException ex) {
				// Other failures are wrapped unchecked because load declares no exceptions.
				throw new UncheckedFWException(ex);
			}
			newElements.addElement(elem);
		}
		initElements(newElements);
		mBackupExists = false;
	}

	public void save() throws FWException {
		backup();
		FWUISID masterUISID = getMaster().getFWUISID();
		// The master's current assignments, which the loops below match off one by one.
		List<Zuordnung> zuordnungen = getZuordnungen(masterUISID);
		for (G obj : getElements()) {
			handleSave(obj);
			// The UISID is read only after handleSave, so it reflects the stored element.
			FWUISID uisid = obj.getFWUISID();
			// A match is only taken off the working list; an unmatched element gets a new
			// assignment.
			if (!removeZuordnungen(zuordnungen, masterUISID, uisid, false)) {
				mDienst.neueZuordnung(masterUISID, uisid, mObjektartZuordnung, null);
			}
		}
		for (G obj : getDeletedElements()) {
			FWUISID uisid = obj.getFWUISID();
			if (uisid != null) {
				// These assignments are deleted in the database right away, before handleDeletion
				// runs.
				removeZuordnungen(zuordnungen, masterUISID, uisid, true);
			}
			// Because the master's assignment is already gone, isMyOwn sees only the others: none
			// left means delete, another master left means save.
			handleDeletion(obj);
		}
		// What is left are assignments to objects no longer in the set; failures to delete them
		// are ignored.
		for (Zuordnung z : zuordnungen) {
			if (z != null) {
				try {
					mDienst.loescheZuordnung(z);
				} catch (ZuordnungsDienstException e) {
					// ignorieren
				}
			}
		}
		initElements(getElements());
	}

	protected void handleDeletion(G obj) throws FWException {
		if (isMyOwn(obj)) {
			obj.delete();
		} else {
			obj.save();
		}
	}

	/**
	 * Hook for subclasses; by default the element simply saves itself.
	 */
	protected void handleSave(G obj) throws FWException {
		obj.save();
	}

	private ZuordnungenFilter getFilter(FWUISID masterUISID) {
		// The master is placed on the first side of the assignment, restricted to this set's kind.
		return new ZuordnungenFilter()
				.setUisid1(masterUISID)
				.setObjektartZuordnung(mObjektartZuordnung);
	}

	private List<FWUISID> getUISIDs(FWUISID masterUISID) {
		ZuordnungenFilter filter = getFilter(masterUISID);
		return OZService.getInstance().findeZugeordneteUISIDs(masterUISID, filter);
	}

	private List<Zuordnung> getZuordnungen(FWUISID masterUISID) {
		ZuordnungenFilter filter = getFilter(masterUISID);
		return OZService.getInstance().findeZuordnungen(filter);
	}

	/**
	 * Entfernt alle Zuordnungen zwischen {@code masterUISID} und {@code uisid}
	 * aus der Liste. Das Löschen auf der DB wird nur ausgeführt, wenn
	 * {@code toDelete == true} ist.
	 *
	 * @return {@code true}, wenn mindestens eine Zuordnung gefunden wurde.
	 */
	private boolean removeZuordnungen(List<Zuordnung> zuordnungen, FWUISID masterUISID,
			FWUISID uisid, boolean toDelete) {
		int size = zuordnungen.size();
		boolean found = false;
		// i advances only when nothing is removed, because remove shifts the next entry into slot
		// i. For [A, B, A] and uisid A: remove at 0 gives [B, A], B moves i to 1, A is removed,
		// and found is true.
		for (int i = 0; i < size;) {
			Zuordnung z = zuordnungen.get(i);
			if (uisid.equals(z.getAndereUISID(masterUISID))) {
				zuordnungen.remove(i);
				if (toDelete) {
					try {
						mDienst.loescheZuordnung(z);
					} catch (ZuordnungsDienstException e) {
						// ignorieren
					}
				}
				size--;
				found = true;
			} else {
				i++;
			}
		}
		return found;
	}
}
