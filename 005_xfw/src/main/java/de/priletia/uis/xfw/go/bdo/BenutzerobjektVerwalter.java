package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetMonitor;
import de.priletia.uis.xfw.util.FileUtils;
import de.priletia.uis.xfw.util.WeakList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Verwalter für Benutzerobjekte.
 */
public class BenutzerobjektVerwalter {

	/**
	 * The single shared instance comes from Environment.instantiate, so a subclass can be supplied
	 * there; every static caller goes through getInstance().
	 */
	private static final BenutzerobjektVerwalter mInstance = Environment.getInstance().instantiate(BenutzerobjektVerwalter.class);
	
	/**
	 * Full lists per BDO class, loaded lazily by getAllForIntern. mFilteredBDOs holds, per class,
	 * the sorted subset that passes the user and office filter. The filtered vectors are reused in
	 * place, so callers holding them see later filter changes.
	 */
	private final Hashtable<Class<?>, Vector<Benutzerobjekt>> mAllBDOs;
	private final Hashtable<Class<?>, Vector<Benutzerobjekt>> mFilteredBDOs;

	// Filter für die Anzeige der Objekte
	private String mFilterBenutzer;
	private Dienststelle mFilterDienststelle;
	private final Vector<String> mAllBenutzer = new Vector<String>();
	
	/**
	 * Objects whose contents are loaded, held weakly so this list does not keep them alive.
	 * Temporary objects are never added.
	 */
	private final WeakList<Benutzerobjekt> mContensLoadedBDOs = new WeakList<Benutzerobjekt>();
	
	/**
	 * One shared listener instance, so removeBenutzerobjektListener can find the same reference
	 * that was added.
	 */
	private final BenutzerobjektListener mBDOListener = (event) -> benutzerobjektChanged(event);
	
	private final Map<String,Benutzerobjekt> mBookmarks = Collections.synchronizedMap(new HashMap<String,Benutzerobjekt>());

	private static final String DEFAULT_NAME_PREFIX = "unbenannt-";
	
	public BenutzerobjektVerwalter() {
		mAllBDOs = new Hashtable<>();
		mFilteredBDOs = new Hashtable<>();
	}
	
	public static BenutzerobjektVerwalter getInstance() {
		return mInstance;
	}

	public void setBookmark(String key, Benutzerobjekt benutzerobjekt) {
		mBookmarks.put(key, benutzerobjekt);
	}

	/**
	 * A bookmark whose object is no longer managed is reset to null and null is returned. The
	 * contains check may trigger a lazy load of that class.
	 */
	public Benutzerobjekt getBookmark(String key) {
		Benutzerobjekt result = mBookmarks.get(key);
		if(result != null) {
			if (!contains(result)) {
				result = null;
				setBookmark(key, result);
			}
		}
		return result;
	}

	public void setFilterBenutzer(String benutzer) {
		setFilterBenutzer(benutzer, null);
	}
	/**
	 * The user name is upper-cased before comparing, which matches registerOwner. Filters are
	 * reapplied and listeners notified only if user or office actually changed.
	 */
	public void setFilterBenutzer(String benutzer, Dienststelle dst) {
		if(benutzer != null)
			benutzer = benutzer.toUpperCase();
		if(!FWUtility.areEqual(mFilterBenutzer, benutzer)
				|| !FWUtility.areEqual(mFilterDienststelle, dst)) {
			
			mFilterBenutzer = benutzer;
			mFilterDienststelle = dst;
			applyFilter();		// Liste für die benutzerspezifischen Filterlisten updaten

			fireBenutzerobjektVerwalterChange();
		}
	}

	public void actualize() {
		actualize(null);
	}
	/**
	 * The order matters: reload the full lists first, then rebuild the filtered lists from them,
	 * then notify. A null activity is replaced by a dummy, so updateIntern never needs a null
	 * check.
	 */
	public void actualize(Aktivitaet akt) {
		updateIntern(akt == null ? Aktivitaet.dummy() : akt);
		applyFilter();		// Liste für die benutzerspezifischen Filterlisten updaten
		fireBenutzerobjektVerwalterChange();
	}
	/**
	 * Loads every class that is not yet cached. Classes already in mAllBDOs are not reloaded. An
	 * abort stops before the next class, and the classes already loaded stay cached.
	 */
	public synchronized void preload(Aktivitaet akt) {
		final Class<?>[] classes = getBdoClasses();
		AktivitaetMonitor monitor = akt == null ? null : akt.getMonitor();
		if(monitor != null)
			monitor.setNumberOfSteps(classes.length);
		for (Class<?> key : classes) {
			if(akt != null && akt.wasAborted())
				return;
			if(monitor != null) {
				monitor.setStatus("Lade " + getNameFor(key));
				monitor.step();
			}
			getAllForIntern(key);
		}
			
	}

	public void notifyContentsLoaded(Benutzerobjekt bdo) {
		if(!bdo.isTemporary()) {
			synchronized (mContensLoadedBDOs) {
				mContensLoadedBDOs.addIfNotContained(bdo);
			}
		}
	}
	public void notifyContentsFlushed(Benutzerobjekt bdo) {
		synchronized (mContensLoadedBDOs) {
			mContensLoadedBDOs.remove(bdo);
		}
	}
	/**
	 * The weak list is copied under the lock and flushed outside it. bo.flushContents presumably
	 * calls back into notifyContentsFlushed, and flushing outside the lock avoids changing the
	 * list while iterating it.
	 */
	public void flushContents() {
		final List<Benutzerobjekt> list;
		synchronized (mContensLoadedBDOs) {
			list = mContensLoadedBDOs.getAll();
		}
		for (Benutzerobjekt bo : list) {
			bo.flushContents();
		}
	}

	/**
	 * The order follows getBDOArtList. The base class returns an empty list, so without an
	 * override there are no classes.
	 */
	protected Class<?>[] getBdoClasses() {
		List<? extends BDOArt> list = getBDOArtList();
		Class<?>[] result = new Class[list.size()];
		int index = 0;
		for (BDOArt art : list) {
			result[index++] = art.getBdoClass();
		}
		return result;
	}
	
	/** Ermittelt die BDO-Klasse, zu der das Benutzerobjekt gehört.
	 * @param benutzerobjekt Benutzerobjekt
	 * @return BDO-Klasse oder null
	 */
	public Class<?> categorize(Benutzerobjekt benutzerobjekt) {
		// The first matching category wins, so a subclass should come before its superclass in
		// getBDOArtList. Returns null if nothing matches.
		for (BDOArt art : getBDOArtList()) {
			Class<?> c = art.getBdoClass();
			if(c.isInstance(benutzerobjekt)) {
				return c;
			}
		}
		return null;
	}

	public Class<?> categorize(FWEntitaet pers) {
		for (BDOArt art : getBDOArtList()) {
			Class<?> persClass = art.getEntitaetClass();
			if(persClass != null && persClass.isInstance(pers)) {
				return art.getBdoClass();
			}
		}
		return null;
	}

	/** Liefert die Benennung der Objekte
	 * @param bdoClass Interne Klasse
	 * @return Objektname
	 */
	public String getNameFor(Class<?> bdoClass) {
		BDOArt art = getBDOArt(bdoClass);
		return art == null ? "" : art.toString();
	}

	/** Liefert den Sucher für die Objekte
	 * @param bdoClass Interne Klasse
	 * @return Sucher Instanz
	 */
	public BDOSucher sucherFor(Class<?> bdoClass) {
		BDOArt art = getBDOArt(bdoClass);
		return art == null ? null : art.getSucher();
	}

	/** Erzeugt das Objekt zum Laden / Speichern der Benutzerobjekte.
	 * @return Enc Dec Instanz
	 */
	public BDOEncDec createEncDec() {
		return null;
	}

	public Vector<String> getAllBenutzer() {
		return mAllBenutzer;
	}

	/** Liefert die gefilterte Liste aller Benutzerobjekte des
	 *  übergebenen Typs zurück.
	 *  
	 * @param bdoClass Klasse des Benutzerobjekts
	 * @return gefilterte Liste
	 */
	public List<Benutzerobjekt> getAllFor(Class<?> bdoClass) {
		return getFilteredForIntern(bdoClass);
	}

	public List<Benutzerobjekt> getSortedFor(Class<?> bdoClass) {
		List<Benutzerobjekt> list = getAllFor(bdoClass);
		List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(list);
		Collections.sort(result, BdoComparator.getInstance());
		return result;
	}

	/** Liefert die ungefilterte Liste aller Benutzerobjekte des
	 *  übergebenen Typs zurück.
	 *  Die Liste ist unsortiert.
	 *  
	 * @param bdoClass Klasse des Benutzerobjekts
	 * @return ungefilterte Liste
	 */
	public List<Benutzerobjekt> getAllUnfiltered(Class<?> bdoClass) {
		return getAllForIntern(bdoClass);
	}

	/**
	 * Only classes that have been asked for through getFilteredForIntern are refiltered.
	 * Unrequested classes get no filtered list.
	 */
	private void applyFilter() {
		for (Iterator<Entry<Class<?>, Vector<Benutzerobjekt>>> itr = mFilteredBDOs.entrySet().iterator(); itr.hasNext();) {
			Entry<Class<?>, Vector<Benutzerobjekt>> entry = itr.next();
			Class<?> key = entry.getKey();
			List<Benutzerobjekt> elements = getAllForIntern(key);
			List<Benutzerobjekt> filtered = entry.getValue();
			applyFilter(elements, filtered);
		}
	}

	/**
	 * The result is cleared and refilled, not replaced, so references held by callers stay valid.
	 * The result is always sorted.
	 */
	private void applyFilter(List<Benutzerobjekt> list, List<Benutzerobjekt> result) {
		result.clear();
		for (Benutzerobjekt bdo : list) {
			if(applyFilter(bdo))
				result.add(bdo);
		}
		Collections.sort(result, BdoComparator.getInstance());
	}

	/** Testet, ob das übergebene Objekt den Filterbedingungen entspricht.
	 *  
	 * @param bdo Benutzerobjekt
	 * @return true, wenn das Objekt dem Filter entspricht
	 */
	public boolean applyFilter(Benutzerobjekt bdo) {
		// Comparing the owner ignores case. An object with no owner or no office fails an active
		// filter for that field.
		if(mFilterBenutzer != null) {
			String owner = bdo.getBenutzer();
			if(owner == null || !owner.equalsIgnoreCase(mFilterBenutzer))
				return false;
		}
		if(mFilterDienststelle != null) {
			Dienststelle dst = bdo.getDienststelle();
			if(dst == null || !dst.equals(mFilterDienststelle))
				return false;
		}
		
		return true;
	}

	/**
	 * mAllBenutzer stays upper-case, free of duplicates and sorted after each addition.
	 */
	private void registerOwner(Benutzerobjekt bdo) {
		String owner = bdo.getBenutzer();
		if(owner == null)
			return;
		owner = owner.toUpperCase();
		if(mAllBenutzer.contains(owner))
			return;
		mAllBenutzer.add(owner);
		Collections.sort(mAllBenutzer);
	}
	
	/**
	 * An unknown class, or one with no finder, gets a new empty vector that is not cached, so
	 * anything added to it is lost. Loaded objects get the listener before afterFindeAlle runs.
	 */
	private Vector<Benutzerobjekt> getAllForIntern(Class<?> bdoClass) {
		Vector<Benutzerobjekt> ret = mAllBDOs.get(bdoClass);
		if (ret == null) {
			BDOSucher sucher = sucherFor(bdoClass);
			if(sucher == null)
				return new Vector<Benutzerobjekt>();
			ret = sucher.findeAlle();
			for (Benutzerobjekt bdo : ret) {
				registerOwner(bdo);
				bdo.addBenutzerobjektListener(mBDOListener);
			}
			mAllBDOs.put(bdoClass, ret);
			sucher.afterFindeAlle(ret);
			// Read back from the map, in case afterFindeAlle replaced the entry.
			ret = mAllBDOs.get(bdoClass);
		}
		return ret;
	}
	
	/** Aktualisiert alle verwalteten Objekte
	 */
	private void updateIntern(Aktivitaet akt) {
		Collection<?> collection = mAllBDOs.entrySet();
		akt.setNumberOfSteps(collection.size());
		// Entries are replaced through setValue rather than put, so iterating the Hashtable stays
		// valid. An abort leaves the remaining classes with their old lists.
		for (Iterator<Entry<Class<?>, Vector<Benutzerobjekt>>> itr = mAllBDOs.entrySet().iterator(); itr.hasNext();) {
			Entry<Class<?>, Vector<Benutzerobjekt>> entry = itr.next();
			Class<?> key = entry.getKey();
			if(akt.wasAborted())
				return;
			akt.setStatus("Lade " + getNameFor(key));
			akt.step();
			final List<Benutzerobjekt> oldList = entry.getValue();
			BDOSucher sucher = sucherFor(key);
			if(sucher == null)
				continue;
			final List<Benutzerobjekt> newList = sucher.findeAlle();
			final Vector<Benutzerobjekt> result = updateIntern(oldList, newList);
			entry.setValue(result);
			sucher.afterFindeAlle(result);
		}
	}
	
	/** Gleicht die bisherigen Einträge mit der neu eingelesenen Liste ab.
	 *  Bisherige Objekte mit gleicher ID werden behalten und vollständig
	 *  aktualisiert.
	 *  
	 * @param oldList Alte Liste
	 * @param newList Neu eingelesene Liste
	 * @return Erzeugte Liste
	 */
	private Vector<Benutzerobjekt> updateIntern(List<Benutzerobjekt> oldList, List<Benutzerobjekt> newList) {
		// Old objects are kept in preference to fresh copies with the same ID, so references held
		// elsewhere stay valid. The resulting order is: new objects without ID, then the kept old
		// ones, then the new ones with an unknown ID.
		final Vector<Benutzerobjekt> result = new Vector<Benutzerobjekt>(newList.size());
		final HashMap<Object, Benutzerobjekt> idMap = new HashMap<Object, Benutzerobjekt>();

		for (Benutzerobjekt bdoOld : oldList) {
			// Listeners are removed first, so that actualizeFull below fires no change events.
			bdoOld.removeBenutzerobjektListener(mBDOListener);
		}
		// Objekte ohne Objekt ID werden ohne Übernahme der Daten
		// angehängt, Objekte mit ID werden erstmal in eine Map
		// eingefügt.
		for (Benutzerobjekt bdoNew : newList) {
			Object id = bdoNew.getID();
			if(id == null) {
				result.add(bdoNew);
				registerOwner(bdoNew);
				bdoNew.addBenutzerobjektListener(mBDOListener);
			}
			else {
				// If the new list has duplicate IDs, the last object with that ID wins.
				idMap.put(id, bdoNew);
			}
		}
		
		// Objekte in der alten Liste werden behalten, wenn sie keine ID haben
		// oder ein neues Objekt mit gleicher ID gefunden wurde.
		// In diesem Fall wird das alte Objekt vollständig aktualisiert.
		for (Benutzerobjekt bdoOld : oldList) {
			Object id = bdoOld.getID();
			if(id == null || idMap.containsKey(id)) {
				result.add(bdoOld);
				if(id != null)
					idMap.remove(id);
				try {
					bdoOld.actualizeFull();
				} catch (FWException e) {
					// Fehler beim Aktualisieren werden ignoriert
				}
			}
			// The listener is added back even to old objects that were dropped from the result.
			bdoOld.addBenutzerobjektListener(mBDOListener);
		}		
		
		// Alle neuen Objekte ohne Entsprechung in der alten Liste
		// werden einfach hinzugefügt
		for (Benutzerobjekt bdoNew : idMap.values()) {
			result.add(bdoNew);
			registerOwner(bdoNew);
			bdoNew.addBenutzerobjektListener(mBDOListener);
		}
		
		return result;
	}


	/** Erzeugt die Liste für alle Benutzerobjekte eines bestimmten Typs, die dem Filter
	 *  entsprechen. Wenn die Elemente noch NICHT erzeugt sind, werden sie automatisch
	 *  eingelesen
	 *  
	 * @param bdoClass Klasse des Benutzerobjekts
	 * @return Liste für die vom Benutzer zugelassenen Objekte.
	 */
	private Vector<Benutzerobjekt> getFilteredForIntern(Class<?> bdoClass) {
		// The filtered list is put into the map before it is filled, so applyFilter() finds it
		// from then on.
		Vector<Benutzerobjekt> ret = mFilteredBDOs.get(bdoClass);
		if(ret == null) {
			List<Benutzerobjekt> elements = getAllForIntern(bdoClass);
			ret = new Vector<Benutzerobjekt>(elements.size());
			mFilteredBDOs.put(bdoClass, ret);
			applyFilter(elements, ret);
		}
		return ret;
	}

	public boolean contains(Benutzerobjekt o) {
		Vector<Benutzerobjekt> v = getAllForIntern(categorize(o));
	    return v.contains(o);
	}
	/**
	 * Searches from the end. Two null names count as equal.
	 */
	public boolean contains(Class<?> bdoClass, String benutzerobjektName) {
	    Vector<Benutzerobjekt> v = getAllForIntern(bdoClass);
	    if (v.size() > 0) {
	    	int i = v.size();
	    	
	    	do {
	    		i = i-1;
    	    	Benutzerobjekt b = v.elementAt(i);
    	    	String bName = b.getName();
    	    	if (bName == null && benutzerobjektName == null)
    	    		return true;
    	    	if (bName != null && bName.equals(benutzerobjektName))
    	    		return true;
	    	}
	    	while (i > 0);
	    }
	    return false;
	}
	
	public String dupname(Benutzerobjekt benutzerobjekt, String benutzerobjektName) {
		return dupname(categorize(benutzerobjekt), benutzerobjektName);
	}

	/**
	 * The name passed in is ignored. A fresh default name is always returned.
	 */
	public String dupname(Class<?> bdoClass, String benutzerobjektName) {
		return newname(bdoClass);
	}
	
	public String newname(Benutzerobjekt benutzerobjekt) {
		return newname(categorize(benutzerobjekt));
	}

	/**
	 * Tries the names from FWUtility.seqname with the prefix "unbenannt-" until one is not yet
	 * used in this class. Returns null only if the sequence runs out.
	 */
	public String newname(Class<?> bdoClass) {
		Enumeration<String> en = FWUtility.seqname(DEFAULT_NAME_PREFIX);
		while (en.hasMoreElements()) {
		      String name = en.nextElement();
			  if (!contains(bdoClass, name))
				return name;
		}

		return null;
	}

	/** Testet, ob das Objekt einen eindeutigen Namen hat, also 
	 * nicht der default Name "unbenannt" verwendet wurde.
	 * 
	 * @param t Benutzerobjekt
	 * @return true, wenn der Name gültig ist
	 */
	public boolean hasValidName(Benutzerobjekt t) {
		String name = t.getName();
		if(name == null || name.length() == 0)
			return false;
		// Names created by newname start with DEFAULT_NAME_PREFIX and therefore count as invalid.
		return !name.startsWith(DEFAULT_NAME_PREFIX);
	}

	/** Erzeugt eine Liste mit eindeutigen Namen für die Objekte. Wenn
	 *  die Objekte keinen Namen haben, werden Default Namen erzeugt
	 *  
	 * @param bdos Liste mit Objekten
	 * @param forFileNames Wenn true, dann werden die Namen in gültige
	 *  	Dateinamen umgewandelt
	 * @return Liste eindeutiger Namen
	 */
	public List<String> makeUniqueNames(List<? extends Benutzerobjekt> bdos, boolean forFileNames) {
		// Duplicates get a counter suffix. Example: "a", "a", "a" becomes "a", "a-1", "a-2". The
		// check runs after the file name cleanup, so names that only become equal after cleanup
		// are also made unique.
		final ArrayList<String> result = new ArrayList<>(bdos.size());
		final HashSet<String> names = new HashSet<>();
	
		for (Benutzerobjekt bdo : bdos) {
			String name = bdo.getName();
			if(name == null || name.isEmpty())
				name = newname(bdo);
			
			if(forFileNames) {
				name = FileUtils.makeValidName(name);
			}
			
			final String prefix = name;
			int counter = 1;
			while(names.contains(name)) {
				name = prefix + "-" + (counter++);
			}
			names.add(name);
			
			result.add(name);
		}
		
		return result;
	}
	

	/** Fügt ein Benutzerobjekt hinzu, sofern es noch nicht enthalten ist.
	 *  
	 * @param benutzerobjekt Benutzerobjekt
	 */
	public final void addBenutzerobjekt(Benutzerobjekt benutzerobjekt) {
		addBenutzerobjektInternal(benutzerobjekt, true);
	}
	/**
	 * checkContained=false skips the contains check. The create methods pass false because they
	 * have just confirmed the object is missing. The filtered list is fetched before adding, so it
	 * is not built twice with the new object in it.
	 */
	protected void addBenutzerobjektInternal(Benutzerobjekt benutzerobjekt, boolean checkContained) {
		Class<?> bdoClass = categorize(benutzerobjekt);
		List<Benutzerobjekt> all = getAllForIntern(bdoClass);
		if(checkContained) {
			if(all.contains(benutzerobjekt))
				return;
		}

		List<Benutzerobjekt> filtered = getFilteredForIntern(bdoClass);

		all.add(benutzerobjekt);
		benutzerobjekt.addBenutzerobjektListener(mBDOListener);
		if(applyFilter(benutzerobjekt))
			filtered.add(benutzerobjekt);
		registerOwner(benutzerobjekt);

		fireBenutzerobjektVerwalterBdoAdded(bdoClass, benutzerobjekt);
	}


	/**
	 * Bookmarks pointing to the removed object are set to null, not deleted, and the event fires
	 * only if it was contained in one of the lists.
	 */
	public void removeBenutzerobjekt(Benutzerobjekt benutzerobjekt) {
		Class<?> bdoClass = categorize(benutzerobjekt);
		List<Benutzerobjekt> all = getAllForIntern(bdoClass);
		List<Benutzerobjekt> filtered = getFilteredForIntern(bdoClass);

		boolean contained = all.remove(benutzerobjekt);
		benutzerobjekt.removeBenutzerobjektListener(mBDOListener);
		if(filtered.remove(benutzerobjekt))
			contained = true;
		if(contained) {
			mBookmarks.entrySet().forEach(e -> {if(benutzerobjekt.equals(e.getValue())) {e.setValue(null);}});
			fireBenutzerobjektVerwalterBdoRemoved(bdoClass, benutzerobjekt);
		}
	}

	public Benutzerobjekt findForId(Class<?> bdoClass, Object id) {
		for (Benutzerobjekt obj : getAllForIntern(bdoClass)) {
			Object oid = obj.getID();
			if(oid != null && oid.equals(id))
				return obj;
		}
		return null;
	}

	/**
	 * Returns null if the finder is missing or the entity cannot be found.
	 * FWEntitaetNichtGefundenException is caught and not passed on.
	 */
	public Benutzerobjekt findOrCreateForId(Class<?> bdoClass, Object id) throws FWException {
		Benutzerobjekt result = findForId(bdoClass, id);
		if(result == null)
			result = createForId(bdoClass, id);
		return result;
	}


	/** Sucht das zur Entität passende Benutzerobjekt.
	 * @param entitaet Entität
	 * @return Benutzer Objekt oder null
	 */
	public Benutzerobjekt findForEntitaet(FWEntitaet entitaet) {
		Object id = entitaet == null ? null : entitaet.getID();
		if(id == null)
			return null;
		
		Class<?> bdoClass = categorize(entitaet);
		if(bdoClass == null)
			return null;
		
		return findForId(bdoClass, id);
	}
	public Benutzerobjekt findOrCreateForEntitaet(FWEntitaet entitaet) throws FWException {
		Benutzerobjekt result = findForEntitaet(entitaet);
		if(result == null)
			result = createForEntitaet(entitaet);
		return result;
	}

	/** Erzeugt ein zur Entität passendes Benutzerobjekt und fügt es hinzu.
	 * @param entitaet Entität
	 * @return Benutzer Objekt
	 */
	private Benutzerobjekt createForEntitaet(FWEntitaet entitaet) throws FWException {
		Class<?> bdoClass = categorize(entitaet);
		if(bdoClass == null)
			return null;
		
		BDOSucher sucher = sucherFor(bdoClass);
		if(sucher == null)
			return null;

		try {
			Benutzerobjekt bdo = sucher.createFor(entitaet);
			addBenutzerobjektInternal(bdo, false);
			return bdo;
		} catch (FWEntitaetNichtGefundenException ex) {
			return null;
		}
	}

	/** Erzeugt ein zur ID passendes Benutzerobjekt und fügt es hinzu.
	 * @param bdoClass Klasse des Benutzerobjekts
	 * @param id Objekt ID
	 * @return Benutzer Objekt
	 */
	private Benutzerobjekt createForId(Class<?> bdoClass, Object id) throws FWException {
		BDOSucher sucher = sucherFor(bdoClass);
		if(sucher == null)
			return null;
		try {
			Benutzerobjekt bdo = sucher.createForID(id);
			addBenutzerobjektInternal(bdo, false);
			return bdo;
		} catch (FWEntitaetNichtGefundenException ex) {
			return null;
		}
	}

	/** Findet Bdos für die Entitäten. Wenn diese nicht gefunden werden, dann werden sie
	 *  erzeugt.
	 *  
	 * @param entitaeten Entitäten
	 * @return Liste der gefundenen oder erzeugten Objekte. Entitäten, für die kein
	 *  Objekt ermittelt werden konnte, werden übergangen.
	 * @throws FWException
	 */
	protected List<Benutzerobjekt> findForEntitaeten(List<? extends FWEntitaet> entitaeten) throws FWException {
		List<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(entitaeten.size());
		for (FWEntitaet entitaet : entitaeten) {
			Benutzerobjekt bdo = findOrCreateForEntitaet(entitaet);
			if(bdo != null)
				result.add(bdo);
		}
		
		return result;
	}

	/** Testet, ob das Benutzerobjekt abhängige Objekte haben kann.
	 * 
	 * @param bo Benutzerobjekt
	 * @return true, wenn der Verwalter über spezialisierte Methoden verfügt
	 */
	public boolean canHaveDependencies(Benutzerobjekt bo) {
		return false;
	}

	/** Testet, ob Benutzerobjekte der übergebenen Typkategorie abhängige Objekte haben können.
	 * @param bdoClass BDOKlasse
	 * @return true, wenn der Verwalter über spezialisierte Methoden verfügt
	 */
	public boolean canHaveDependencies(Class<?> bdoClass) {
		return false;
	}
	

	/** Ermittelt die abhängigen Objekte.
	 *  
	 * @param bo Basis Objekt
	 * @return Abhängige/referenzierte Objekte. 
	 * @throws FWException
	 */
	public List<Benutzerobjekt> findDependencies(Benutzerobjekt bo) throws FWException {
		return new ArrayList<Benutzerobjekt>();
	}
	

	/** Selektiert die Informationen für die BDO Kategorie.
	 * 
	 * @param artID Kategorie ID
	 * @return null, wenn der Verwalter diese Kategorie nicht vorsieht.
	 */
	public BDOArt getBDOArt(int artID) {
		return null;
	}

	public BDOArt getBDOArt(Class<?> bdoClass) {
		for (BDOArt art : getBDOArtList()) {
			if(art.getBdoClass().equals(bdoClass))
				return art;
		}
		return null;
	}

	public List<? extends BDOArt> getBDOArtList() {
		return new ArrayList<BDOArt>();
	}

	public BDOArt getBDOArt(Benutzerobjekt benutzerobjekt) {
		for (BDOArt art : getBDOArtList()) {
			Class<?> c = art.getBdoClass();
			if(c.isInstance(benutzerobjekt)) {
				return art;
			}
		}
		return null;
	}

	public boolean supportsBdoOrdner() {
		return false;
	}
	
	/** Entfernt die Ordner-Referenzen des Objekts.
	 *  
	 * @param bdo Benutzerobjekt
	 * @throws FWException
	 */
	public void removeOrdnerReferences(Benutzerobjekt bdo) throws FWException {}

	public BdoOrdner createBdoOrdner() {
		return null;
	}

	/**
	 * Applies the same user and office filter to the root folders, sorted.
	 */
	public final List<Benutzerobjekt> getRootBdoOrdner() throws FWException {
		List<Benutzerobjekt> list = getAllRootBdoOrdner();
		ArrayList<Benutzerobjekt> result = new ArrayList<Benutzerobjekt>(list.size());
		applyFilter(list, result);
		return result;
	}
	
	protected List<Benutzerobjekt> getAllRootBdoOrdner() throws FWException {
		return new ArrayList<Benutzerobjekt>();
	}
	
	public List<Benutzerobjekt> getParentBdoOrdner(Benutzerobjekt bdo) throws FWException {
		return new ArrayList<Benutzerobjekt>();
	}

	private boolean mNoCheck;
	
	public void setNoCheck(boolean val) {
		mNoCheck = val;
	}
	
	public boolean isNoCheck() {
		return mNoCheck;
	}

	public void checkSavePermission(Benutzerobjekt bdo) throws FWException {
		checkSavePermission(bdo, "Sie können das Objekt nicht speichern.", true);
	}

	/**
	 * Unless checks are disabled with setNoCheck, temporary objects are never allowed to be saved.
	 * The rights check comes second.
	 */
	public void checkSavePermission(Benutzerobjekt bdo, String text, boolean includeWriteDetails) throws FWException {
		if(isNoCheck())
			return;
		if(bdo.isTemporary())
			throw new FWException(bdo.getArtAndName() + " ist ein temporäres Objekt.\n" + text);
		if(!haveWritePermission(bdo)) {
			StringBuffer sb = new StringBuffer();
			sb.append(bdo.getArtAndName());
			sb.append(" gehört Benutzer " + bdo.getBenutzer());
			sb.append(".\n");
			sb.append(text);
			if(includeWriteDetails) {
				sb.append("\n");
				sb.append(getWritePermissionDetails());
			}
			throw new FWException(sb.toString());
		}
	}

	public void checkSaveWarnings(Benutzerobjekt bdo) throws FWException {}

	public void checkDeletePermission(Benutzerobjekt bdo) throws FWException {
		if(isNoCheck())
			return;
		if(!haveWritePermission(bdo)) {
			String msg = bdo.getArtAndName() + " gehört Benutzer " + bdo.getBenutzer() + 
					".\nSie können das Objekt nicht löschen.\n" + getWritePermissionDetails();
			throw new FWException(msg);
		}
	}

	public void checkDeleteWarnings(Benutzerobjekt bdo) throws FWException {}

	public void checkEditDescriptionPermission(Benutzerobjekt bdo) throws FWException {}

	/** Testet, ob die Benutzerobjekt Daten geschrieben werden können.
	 * 
	 * @param bdo Benutzerobjekt
	 * @return false, wenn sie nicht geschrieben werden dürfen.
	 * @throws FWException
	 */
	protected boolean haveWritePermission(Benutzerobjekt bdo) throws FWException {
		// Objects with no owner, owned by "AUSTAUSCH_GW", or owned by the current user (case
		// ignored) may be written. Anyone else needs admin rights.
		String me = AppUserAuth.getInstance().getUser();
		String owner = bdo.getBenutzer();
		if(owner == null || owner.equalsIgnoreCase("AUSTAUSCH_GW") || owner.equalsIgnoreCase(me))
			return true;
		return AppUserAuth.getInstance().isAdmin();
	}

	/** Liefert die Hinweise zu den Administrator-Rechten für die Fehlermeldung
	 * @return Text
	 */
	protected String getWritePermissionDetails() {
		return AppUserAuth.getInstance().getAdminDetails();
	}
	
	private final transient List<BenutzerobjektVerwalterChangeListener> mListeners = new ArrayList<BenutzerobjektVerwalterChangeListener>();
	
	public void addBenutzerobjektVerwalterChangeListener(BenutzerobjektVerwalterChangeListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}
	public void removeBenutzerobjektVerwalterChangeListener(BenutzerobjektVerwalterChangeListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}		
	}

	public void fireBenutzerobjektVerwalterChange() {
		// The last argument is the event type: 0 added, 1 removed, 2 general change, 3 object
		// changed.
		BenutzerobjektVerwalterChangeEvent event = new BenutzerobjektVerwalterChangeEvent(this, null, null, 2);
		fireBenutzerobjektVerwalterChange(event);
	}
	public void fireBenutzerobjektVerwalterChange(Class<?> bdoClass) {
		BenutzerobjektVerwalterChangeEvent event = new BenutzerobjektVerwalterChangeEvent(this, bdoClass, null, 2);
		fireBenutzerobjektVerwalterChange(event);
	}

	public void fireBenutzerobjektVerwalterBdoAdded(Class<?> bdoClass, Benutzerobjekt bdo) {
		BenutzerobjektVerwalterChangeEvent event = new BenutzerobjektVerwalterChangeEvent(this, bdoClass, bdo, 0);
		fireBenutzerobjektVerwalterChange(event);
	}
	public void fireBenutzerobjektVerwalterBdoRemoved(Class<?> bdoClass, Benutzerobjekt bdo) {
		BenutzerobjektVerwalterChangeEvent event = new BenutzerobjektVerwalterChangeEvent(this, bdoClass, bdo, 1);
		fireBenutzerobjektVerwalterChange(event);
	}
	public void fireBenutzerobjektVerwalterBdoChanged(Class<?> bdoClass, Benutzerobjekt bdo) {
		BenutzerobjektVerwalterChangeEvent event = new BenutzerobjektVerwalterChangeEvent(this, bdoClass, bdo, 3);
		fireBenutzerobjektVerwalterChange(event);
	}

	/**
	 * Listeners are called on a copy taken under the lock, so a listener can add or remove
	 * listeners without a ConcurrentModificationException.
	 */
	private void fireBenutzerobjektVerwalterChange(BenutzerobjektVerwalterChangeEvent evt) {
		Object[] listeners;
		synchronized (mListeners) {
			listeners = mListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			BenutzerobjektVerwalterChangeListener target = (BenutzerobjektVerwalterChangeListener) listeners[i];
			target.benutzerobjektVerwalterChange(evt);
		}
	}
	
    private void benutzerobjektChanged(BenutzerobjektEvent event) {
		Benutzerobjekt bdo = (Benutzerobjekt)event.getSource();
		Class<?> bdoClass = categorize(bdo);
		fireBenutzerobjektVerwalterBdoChanged(bdoClass, bdo);
	}

}
