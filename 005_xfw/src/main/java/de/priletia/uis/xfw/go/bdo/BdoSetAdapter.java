package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.impl.AbstractGeschaeftsobjektSet;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.util.List;

/**
 * <code>BdoSetAdapter</code> funktioniert analog der
 * {@link GOSetAdapter}, allerdings fuer Nutzerobjekte. getAllList() liefert alle
 * Nutzerobjekte der Klasse clazz.
 *
 */
public class BdoSetAdapter extends AbstractGeschaeftsobjektSet<Benutzerobjekt> {
	
	private List<Benutzerobjekt>                bdoVector;
	private final Class<? extends Benutzerobjekt> clazz;
	
	/**
	 * Konstruktor
	 * {@link BdoSetAdapter}
	 * @param cl Klasse, fuer die das Set existiert
	 */
	public BdoSetAdapter(Class<? extends Benutzerobjekt> cl) {
		super();
		clazz = cl;
	}
	
	/**
	 * liefert alle Benutzerobjekte als
	 * Liste
	 *
	 * @return Liste der Benutzerobjekte
	 */
	@Override
	public synchronized List<Benutzerobjekt> getAllList() {
		// The list is fetched on first access and then kept for later calls. flush does not reset
		// it.
		if (bdoVector == null) {
			bdoVector = BenutzerobjektVerwalter.getInstance().getAllFor(clazz);
		}
		
		return bdoVector;
	}
	
	/**
	 * Tut nichts.
	 */
	public synchronized void flush() {
		return;
	}
	
	/**
	 * leitet ein speziell aufbereitetes Ereignis an den GOSetAdapter
	 * weiter.
	 *
	 * @param evt gefangenes Ereignis
	 * @param target Adapter, an den das Ereignis weitergeleitet wird
	 */
	public void forwardEvent(BenutzerobjektVerwalterChangeEvent evt, GOSetAdapter<?> target) {
		// Removal is checked before addition. A BDO change is reported as a change of one element
		// only when mayChangeOnBdoChange is false. Otherwise the whole set is reported as changed,
		// because its membership may differ.
		if (evt.isRemoved()) {
			target.fireElementRemoved(evt.getBDO());
		} else {
			if (evt.isAdded()) {
				target.fireElementAdded(evt.getBDO());
			} else {
				if (evt.isBDOChanged() && !mayChangeOnBdoChange()) {
					target.fireContainedChanged(evt.getBDO());
				} else {
					target.fireCompleteSetChanged();
				}
			}
		}
	}
	
	/**
	 * liefert die Information ob sich das Set auch ohne eigene Aufaktion verändern kann.
	 * 
	 * @return true wenn Aenderung zulaessig
	 */
	public boolean mayChangeOnBdoChange() {
		// Return true if membership depends on BDO content, so that every change refreshes the
		// whole set.
		return false;
	}
	
	/**
	 * Tut nichts.
	 * 
	 * @param deleteMe zu loeschendes Objekt
	 */
	@Override
	public void deleteObj(Geschaeftsobjekt deleteMe) {
		// This set cannot be edited through this class: delete and add do nothing, and create
		// always returns null.
		return;
	}
	
	/**
	 * Erzeugt kein Objekt.
	 *
	 * @return immer null
	 */
	@Override
	public Benutzerobjekt createObj() {
		return null;
	}
	
	/**
	 * Tut nichts.
	 *
	 * @param addMe neues Objekt
	 */
	@Override
	public void addObj(Benutzerobjekt addMe) {
		return;
	}
	
	
}
