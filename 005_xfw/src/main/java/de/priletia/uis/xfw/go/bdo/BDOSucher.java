/*
 * Abstract base for loading user objects: subclasses supply the entity list and an ID-based
 * factory, and findeAlle turns each entity into a user object, appending to a given Vector or a
 * new one.
 */
package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.UncheckedFWException;

import java.util.List;
import java.util.Vector;

public abstract class BDOSucher {
	
	public final Vector<Benutzerobjekt> findeAlle() {
		return findeAlle(null);
	}
	
	public Vector<Benutzerobjekt> findeAlle(Vector<Benutzerobjekt> ergebnis) {
		try {
			List<FWEntitaet> v = findeEntitaeten();
			// Null gets a new Vector sized to the entity count; otherwise capacity grows once for
			// all appends.
			if (ergebnis == null) {
				ergebnis = new Vector<Benutzerobjekt>(v.size());
			} else {
				ergebnis.ensureCapacity(ergebnis.size() + v.size());
			}
			for (FWEntitaet element : v) {
				// Entities whose object is not found are skipped, so the result can be shorter
				// than the entity list.
				try {
					Benutzerobjekt obj = createFor(element);
					ergebnis.addElement(obj);
				} catch (FWEntitaetNichtGefundenException ex) {
					// unberuecksichtigt lassen
				}
			}
		} catch (FWException ex) {
			// Other failures abort the search unchecked; objects already appended to a passed
			// Vector remain there.
			throw new UncheckedFWException(ex);
		}
		return ergebnis;
	}
	
	public void afterFindeAlle(List<? extends Benutzerobjekt> objects) {
		return;
	}
	
	public Benutzerobjekt createFor(FWEntitaet entitaet) throws FWException {
		return createBDO(entitaet);
	}
	
	public Benutzerobjekt createForID(Object id) throws FWException {
		return createBDO(id);
	}
	
	protected abstract List<FWEntitaet> findeEntitaeten() throws FWException;
	
	protected Benutzerobjekt createBDO(FWEntitaet entitaet) throws FWException {
		return createBDO(entitaet.getID());
	}
	
	protected abstract Benutzerobjekt createBDO(Object id) throws FWException;
	
}
