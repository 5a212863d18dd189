package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.LoadableGOSet;
import de.priletia.uis.xfw.go.PersSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.Supplier;

/** <p> Implementierung einer Menge von Geschaeftsobjekten, deren Entitaeten in einem
 *  {@link PersSet} des Master-Objektes gehalten werden.
 * <p> Beim Laden wird je Entitaet ein Element erzeugt bzw. wiederverwendet und ueber die ID der
 * Entitaet geladen. Beim Speichern werden die Elemente gespeichert, Entitaeten neuer Elemente
 * hinzugefuegt und Entitaeten geloeschter bzw. nicht mehr vorhandener Elemente entfernt.
 * </p>
 */
public abstract class GODetailSetPersImpl<G extends GeschaeftsobjektModell>
extends GeschaeftsobjektSetImpl<G>
implements LoadableGOSet {
	
	/** <p> Der Master-Geschaeftsobjekt. */
	private final GeschaeftsobjektModell mMaster;
	
	/** <p> Der Zugriff auf die Daten dieses GOSet. */
	private final Supplier<PersSet<? extends FWEntitaetImpl>> mPersSupplier;
	
	/** <p> Fabrikmethode, die Funktionale Interfaces und die Lambda-Schreibweise benutzt. */
	public static <G extends GeschaeftsobjektModell> GODetailSetPersImpl<G> of(GeschaeftsobjektModell master, Supplier<G> elementFactory) {
		// The set created here has no data provider, so reload() throws
		// UnsupportedOperationException.
		return new GODetailSetPersImpl<G>(master) {
			@Override
			protected G createElement() { return elementFactory.get(); }
		};
	}
	
	//***************************** ***************** ****************************
	//***************************** Konstruktoren ****************************
	//***************************** ***************** ****************************
	
	/** Konstruktor ohne Daten-Provider; <code>reload()</code> wird dann nicht unterstuetzt. */
	public GODetailSetPersImpl(GeschaeftsobjektModell master) {
		super();
		mMaster = master;
		mPersSupplier = null;
	}
	
	/** <p> Konstruktor mit Daten-Provider, der von <code>reload()</code> verwendet wird. */
	public GODetailSetPersImpl(GeschaeftsobjektModell master, Supplier<PersSet<? extends FWEntitaetImpl>> persSupplier) {
		super();
		mMaster = master;
		mPersSupplier = persSupplier;
	}

	//***************************** ***************** ****************************
	//***************************** Persistenz ****************************
	//***************************** ***************** ****************************
	
	/** {@inheritDoc}<br>
	 * In dieser Methode wird die Methode {@link #load(PersSet)} aufgerufen. */
	@Override
	public void reload() {
		if (mPersSupplier == null) {
			throw new UnsupportedOperationException();
		}
		PersSet<? extends FWEntitaetImpl> pers = mPersSupplier.get();
		// A null result from the provider leaves the current elements unchanged.
		if (pers != null) {
			load(pers);
		}
	}
	
	/** <p>Laden der Elemente des Geshaeftsobjektsets
	 * aus dem Set der Entitaeten. */
	public void load(PersSet<? extends FWEntitaet> pers) {
		// Ergebnisliste initiieren mit bekannter Groesse
		Vector<G> newElements = new Vector<>(pers.size());
		// Elements are reused in order. Surplus old elements are dropped by initElements, and
		// missing ones are created.
		Enumeration<G> oldElements = getElements().elements();
		for (FWEntitaet entity : pers) {
			// Element holen und befuellen, evtl. neu
			G elem;
			if (oldElements.hasMoreElements()) {
				// Altes Element wiederverwenden
				elem = oldElements.nextElement();
			} else {
				// Neues Element erzeugen
				elem = createElement();
			}
			
			// Element ueber die ID der Entitaet laden
			try {
				elem.load((Object) entity.getID());
			} catch (FWException ex) {
				// The checked exception is wrapped because the loop cannot throw FWException.
				throw new UncheckedFWException(ex);
			}
			
			newElements.addElement(elem);
		} // for

		// Interne Liste einsetzen
		initElements(newElements);
		
		// After a fresh load there is nothing to roll back.
		mBackupExists = false;
	}
	
	/** <p> Persistieren der Daten. */
	public <E extends FWEntitaetImpl> void save(PersSet<E> pers) throws FWException {
		backup();
		
		List<E> persList = pers.get();
		// remaining is a copy, so removing matches does not affect persList, which must still
		// contain every entity for matching.
		List<E> remaining = new ArrayList<>(persList);
		
		// Vorhandene Elemente speichern, neue hinzufuegen
		for (G obj : getElements()) {
			// findEntitaet sets the element's ID to the entity's ID, or to null when no entity
			// matches, before save() runs.
			E entity = findEntitaet(obj, persList);
			
			if (entity != null) {
				remaining.remove(entity);
				obj.save();
			} else {
				// Neues Objekt speichern und dessen Entitaet hinzufuegen
				obj.save();
				@SuppressWarnings("unchecked")
				E entityToAdd = (E) obj.getEntitaet();
				// The entity is added only after save(), so it carries the state just saved.
				pers.add(entityToAdd);
			}
		}
		
		// Geloeschte Objekte
		for (G obj : getDeletedElements()) {
			// Deleted elements are matched only against entities no live element claimed, so a
			// shared entity is not removed.
			E entity = findEntitaet(obj, remaining);
			if (entity != null) {
				remaining.remove(entity);
				pers.remove(entity);
			}
			// Auf jeden Fall das Objekt selber loeschen.
			obj.delete();
		}
		
		// Alte Entitaeten streichen, die in der Liste nicht mehr enthalten sind
		for (E entity : remaining) {
			if (entity != null) {
				pers.remove(entity);
				
				// An entity left without any element is loaded through a fresh element so that its
				// object can be deleted as well.
				G obj = createElement();
				obj.load((Object) entity.getID());
				obj.delete();
			}
		}
		
		initElements(getElements());
	}
	
	/** <p> Herausfinden der zum uebergebenen Elment passenden Entitaet.
	 * <p> Standardmaessig wird {@link GeschaeftsobjektModell#mapsToEntitaet} verwendet.
	 * <p> Ist keine passende Entitaet bekannt, wird <code>null</code> geliefert und die ID
	 * des <code>obj</code> auf <code>null</code> gesetzt; sonst wird die ID der Entitaet
	 * am Element gesetzt.
	 * @param obj Das Element.
	 * @param entities Die Liste an vorhandenen Entitaeten.
	 */
	protected <E extends FWEntitaetImpl> E findEntitaet(G obj, List<? extends E> entities) {
		for (E entity : entities) {
			if (obj.mapsToEntitaet(entity)) {
				obj.setID(entity.getID());
				return entity;
			}
		}
		obj.setID(null);
		return null;
	}
	
	//***************************** ***************** ****************************
	//*****************************    Eigenschaften    ****************************
	//***************************** ***************** ****************************
	
	/** <p> Der Master-Geschaeftsobjekt. */
	@Override
	public GeschaeftsobjektModell getMaster() {
		return mMaster;
	}
	
}
