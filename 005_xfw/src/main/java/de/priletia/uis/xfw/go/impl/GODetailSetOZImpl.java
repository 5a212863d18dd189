package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungNichtGefundenException;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.LoadableGOSet;
import de.priletia.uis.xfw.service.objektzuordnung.OZService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** <p> Implementierung einer Menge von Geschaeftsobjekten, deren Elemente ueber den
 * Zuordnungsdienst mit einem Master-Geschaeftsobjekt verknuepft sind (1:n-Beziehung).
 * <p> Beim Laden werden die Zuordnungen des Masters gelesen und je Zuordnung ein Element
 * (GeschaeftsobjektOZImpl) befuellt. Beim Speichern werden neue Zuordnungen angelegt,
 * geaenderte aktualisiert und nicht mehr vorhandene geloescht.
 * <p> Optional koennen die zugeordneten Geschaeftsobjekte mitgeladen, mitgespeichert bzw.
 * geloescht werden, siehe {@link #setLoadZugeordnet(boolean)}, {@link #setSaveZugeordnet(boolean)}
 * und {@link #setDeleteZugeordnet(boolean)}. Dafuer ist {@link #createZugeordnet()} zu ueberschreiben.
 * <p> Abgeleitete Klassen muessen {@link #initFilter()} implementieren.
 */
public abstract class GODetailSetOZImpl<G extends GeschaeftsobjektOZImpl> extends GeschaeftsobjektSetImpl<G> implements LoadableGOSet {
	
	/** Logger. */
	private static final Logger logger = LoggerFactory.getLogger(GODetailSetOZImpl.class);
	
	/** <p> Der Master-Geschaeftsobjekt (die "1" der 1:n-Beziehung). */
	private final GeschaeftsobjektModell mMaster;
	
	/** <p> Der Filter, mit dem die mit diesem Objekt verbundenen Zuordnungen aus der
	 * Zuordnungsdienst-DB geladen werden. */
	private ZuordnungenFilter mFilter = null;
	/** <p> Operation-Modus-Schalter. */
	private boolean mLoadZugeordnet;
	/** <p> Operation-Modus-Schalter. */
	private boolean mSaveZugeordnet;
	/** <p> Operation-Modus-Schalter. */
	private boolean mDeleteZugeordnet;
	/** <p> Operation-Modus-Schalter. */
	private boolean mCallCheckUniqueOnSave = true;
	
	/** <p> Zwischenspeicher der zugeordneten Geschaeftsobjekte, je ID. */
	private final Map<FWUISID,GeschaeftsobjektModell> mZugeordnetMap;
	
	//***************************** ***************** ****************************
	//***************************** Konstruktoren ****************************
	//***************************** ***************** ****************************
	
	/** Konstruktor mit dem Master-Geschaeftsobjekt. */
	public GODetailSetOZImpl(GeschaeftsobjektModell master) {
		super();
		// The master is mandatory. A null master fails here with a NullPointerException, not later
		// when the filter is built from its UISID.
		mMaster = Objects.requireNonNull(master);
		// Cache of assigned objects by UISID. findOrLoadZugeordnet and confirmZugeordnet fill it,
		// and load clears it, so one object referenced by several elements is loaded only once per
		// load.
		mZugeordnetMap = new HashMap<>();
	}
	
	//***************************** ***************** ****************************
	//*****************************    Eigenschaften    ****************************
	//***************************** ***************** ****************************
	
	/** <p> Die "1"-Seite der 1:n-Beziehung der zugeordneten Objekte.
	 * <p> Vorsicht: nur liefern, nicht veraendern. */
	@Override
	public GeschaeftsobjektModell getMaster() {
		return mMaster;
	}
	
	//***************************** ***************** ****************************
	//*****************************    Verwaltung    ****************************
	//***************************** ***************** ****************************
	
	/** Suchen eines Elements anhand der zugeordneten ID und des Zuordnungstyps. */
	protected Geschaeftsobjekt find(FWUISID zugeordnet, Integer typ) {
		// This is a linear search that returns the first element whose assigned ID and assignment
		// type both match. Two nulls count as equal for either value.
		Vector<G> liste = getElements();
		for (G elem : liste) {
			FWUISID id = elem.getZugeordnet();
			Integer t = elem.getZuordnungstyp();
			if (Objects.equals(zugeordnet, id) && Objects.equals(typ, t)) { return elem; }
		}
		return null;
	}
	
	@Override
	public void addObj(G addMe) {
		// The element is added first and its assigned object resolved afterwards. initElement does
		// nothing while loading of assigned objects is switched off.
		super.addObj(addMe);
		// Referenzen zugeordneten GO initiieren
		initElement(addMe);
	}
	
	//***************************** ***************** ****************************
	//*****************************    Operationen    ****************************
	//***************************** ***************** ****************************
	
	/** Angabe, ob beim Laden der Elemente dafuer gesorgt werden soll, dass das zugeordnete
	 * Geschaeftsobjekt geladen bzw. erzeugt wird ({@link GeschaeftsobjektOZImpl#setZugeordnetObj(de.priletia.uis.xfw.go.GeschaeftsobjektModell)}).
	 * Standardwert <code>false</code>. */
	protected void setLoadZugeordnet(boolean val) { mLoadZugeordnet = val; }
	/** Angabe, ob beim Persistieren der Daten die geaenderten zugeordneten Geschaeftsobjekte
	 *  gespeichert werden sollen ({@link GeschaeftsobjektOZImpl#getZugeordnetObj()}).
	 * Standardwert <code>false</code>. */
	protected void setSaveZugeordnet(boolean val) { mSaveZugeordnet = val; }

	/** <p> Angabe, ob beim Persistieren der Daten die nicht mehr zugeordneten Geschaeftsobjekte
	 *  geloescht werden sollen.
	 * <p> Standardmaessig ist dieses Feld auf <code>false</code> gesetzt. Das Loeschen ist
	 * insbesondere dann sinnvoll, wenn das zugeordnete Objekt nur im Rahmen dieser Zuordnung
	 * verwendet wird. Fuehren Sie dieses Loeschen aber nur bei Bedarf durch, es verschlechtert
	 * wahrscheinlich die Laufzeiteffizienz. */
	protected void setDeleteZugeordnet(boolean val) { mDeleteZugeordnet = val; }
	
	/** <p> Steuert, ob beim Speichern der <code>checkUnique()</code>-Befehl aufgerufen wird.
	 * Standardwert <code>true</code>. */
	protected final void setCallCheckUniqueOnSave(boolean val) { mCallCheckUniqueOnSave = val; }
	
	/** Setzen des Filters fuer die Zuordnungen. Der Filter wird mit der UISID des Masters ergaenzt. */
	public void setFilter(ZuordnungenFilter filter) {
		// A null filter, or a master without UISID, leaves mFilter null. The next getZuordnungen
		// then falls back to initFilter().
		mFilter = modifyFilter(filter);
	}
	
	/** {@inheritDoc}<br>
	 * In dieser Methode wird die Methode {@link #load()} aufgerufen, die ueberschrieben werden
	 * kann. */
	@Override
	public final void reload() { load(); }
	
	/** <p>Laden der Elemente des Geshaeftsobjektsets
	 * aus dem Set der Zuordnungen. */
	public void load() {
		// Vorbereitung
		mZugeordnetMap.clear();
		// The cache was cleared just before this, so objects from a previous load are not handed
		// to the new elements.
		List<Zuordnung> zuordnungen = getZuordnungen();
		
		// Loop ueber Zuordnungen
		// Ergebnisliste initiieren mit bekannter Groesse
		Vector<G> newElements = new Vector<>(zuordnungen.size());
		// Existing elements are reused in order and refilled. With 5 old elements and 3
		// assignments, the first 3 are reused and the other 2 are dropped by initElements.
		Enumeration<G> oldElements = elements();
		for (Zuordnung zuordnung : zuordnungen) {
			// Element holen und befuellen, evtl. neu
			G elem;
			if (oldElements.hasMoreElements()) {
				// Altes Element wiederverwenden
				elem = oldElements.nextElement();
			} else {
				// Neues Element erzeugen
				elem = createElement();
			}
			// The element must be filled from the assignment before initElement, because
			// initElement reads the assigned ID set here.
			elem.loadZuordnung(zuordnung);
			
			// Zugeordnetes GO laden
			// initElement(elem) moeglichst zum Schluss
			initElement(elem);
			
			newElements.addElement(elem);
		} // for-Zuordnungen

		// Interne Liste einsetzen
		initElements(newElements);
		
		// After a fresh load there is nothing to roll back, so any earlier backup is dropped.
		mBackupExists = false;
	}
	
	/** <p> Persistieren der Daten. */
	public void save() throws de.priletia.uis.fw.FWException {
		// This runs before backup(), so a uniqueness failure throws before anything is backed up
		// or written.
		if (mCallCheckUniqueOnSave) {
			checkUnique();
		}
		
		// The state is backed up before any change, so confirm(false) can roll the set back if
		// saving fails later.
		backup();
		
		// Vermerken, welche Zuordnungen weg und welche schon verarbeitet sind
		List<Zuordnung> remaining = getZuordnungen();
		// remaining holds the persisted assignments. Each one matched by an element is removed, so
		// whatever is left at the end gets deleted.
		Vector<G> elements = getElements();

		// Loop ueber Elemente: neue Zuordnungen anlegen, geaenderte aktualisieren
		// Dabei die noch uebrigen Zuordnungen loeschen
		// Vorbereitung, damit geloescht werden kann:
		List<FWUISID> zugeordnetIDs;
		if (mDeleteZugeordnet) {
			// These are the IDs assigned before saving. IDs still used by an element are struck
			// out in the loop, so the rest are deletion candidates.
			zugeordnetIDs = getZugeordneteIDs(remaining);
		} else {
			zugeordnetIDs = null;
		}
		
		if (logger.isTraceEnabled()) {
			for (Zuordnung z : remaining) {
				logger.trace("Zuordnung: " + z);
			}
		}
		
		ZuordnungsDienst dienst = OZService.getInstance().getDienst();
		for (G elem : elements) {
			if (mSaveZugeordnet) {
				// Zugeordnetes Objekt updaten
				GeschaeftsobjektModell obj = elem.getZugeordnetObj();
				if (obj != null) {
					// The assigned object is saved before updateZugeordnet, so a new object has
					// its UISID when the element takes it over.
					saveZugeordnet(obj);
				}
			}
			
			// This must run before findZuordnung, which matches against the updated assigned ID.
			elem.updateZugeordnet();
			
			// Noch zugeordnete IDs nicht loeschen:
			if (mDeleteZugeordnet) {
				FWUISID id = elem.getZugeordnet();
				if (id != null) {
					zugeordnetIDs.remove(id);
				}
			}
			
			// The search covers only assignments not yet matched, so two elements never claim the
			// same assignment.
			Zuordnung z = findZuordnung(elem, remaining);
			
			if (logger.isTraceEnabled()) {
				logger.trace("Elem: " + elem.getZugeordnet());
				logger.trace("Found: " + z);
			}
			
			if (z == null) {
				// Zuordnung existiert noch nicht, neu anlegen
				createZuordnung(dienst, elem);
			} else {
				// Zuordnung existiert bereits, bei Aenderungen updaten
				if (elem.hasChanged() && elem.needsUpdateMappedZuordnung()) {
					// An existing assignment is written only when the element changed and the
					// element reports that its mapped assignment needs updating.
					updateZuordnung(dienst, elem, z);
				}
				
				// Diese Zuordnung ist jetzt verarbeitet
				remaining.remove(z);
			}
		}
		
		// Nicht wieder aufgetauchte alte Zuordnungen streichen
		for (Zuordnung z : remaining) {
			if (z != null) {
				// These are the assignments no element matched. Assignments already gone from the
				// service are ignored by removeZuordnung.
				removeZuordnung(dienst, z);
			}
		}
		
		// Falls gewuenscht, die zugeordneten Objekte loeschen, die nicht mehr zugeordnet sind.
		// Benutzen Sie diese Einstellung nur mit Bedacht, sie benoetigt wahrscheinlich viel Performance.
		if (mDeleteZugeordnet) {
			// Objekte ohne verbleibende Zuordnung loeschen
			ZuordnungenFilter f = new ZuordnungenFilter();
			
			// One filter is reused and only uisid1 changes. An object is deleted only when the
			// service finds no assignment at all with its ID as uisid1.
			for (FWUISID id : zugeordnetIDs) {
				f.setUisid1(id);
				List<?> v = dienst.findeZuordnungen(f);
				if (v.isEmpty()) { deleteZugeordnet(id); }
			}
		}
		
		initElements(elements);
	}
	
	/** <p> Preuefen der Daten auf Eindeutigkeit, zumeist wird dabei geschaut, ob bestimmte 1:1-
	 * bzw. 1:n-Beziehungen eingehalten werden. Dazu wird die Methode
	 * <code>G.getUniqueValue()</code> verwendet. Liefert ein Element <code>null</code>, wird
	 * die Pruefung beendet.
	 */
	public void checkUnique() throws de.priletia.uis.fw.FWException {
		HashMap<Object,Object> map = new HashMap<>();
		
		for (G elem : this) {
			Object unique = elem.getUniqueValue();
			// A null unique value ends the whole check, so later elements are not checked either.
			if (unique == null) { return; }
			// Duplicates are detected by equals/hashCode of the unique values. Two equal values
			// make save fail before anything is written.
			if (map.containsKey(unique)) {
				String msg = "Bitte pr\u00fcfen Sie die Konsistenz der Zuordnungen vom Typ "
						+ elem.getObjektartZuordnung();
				throw new FWException(msg);
			}
			map.put(unique, unique);
		}
	}
	
	//***************************** ***************** ****************************
	//*****************************    zugeordnet    *****************************
	//***************************** ***************** ****************************
	
	/** <p> Ermitteln der Zuordnungen. */
	private List<Zuordnung> getZuordnungen() {
		if (mFilter == null) {
			// Filter ueber initFilter() setzen; ohne Filter keine Zuordnungen.
			mFilter = modifyFilter(initFilter());
			// Without a filter, or while the master has no UISID, the set loads empty.
			if (mFilter == null) { return new ArrayList<>(); }
		}
		// Einlesen der zugehoerigen Zuordnungstrippel aus dem Zuordnungsdienst
		return OZService.getInstance().findeZuordnungen(mFilter);
	}
	
	/** <p> Identifizieren der IDs der zugeordneten Objekte.
	 * <p> Es wird nicht die ID des Master-Objektes eingetragen!
	 * @param zuordnungen Die Zuordnungsliste. */
	private List<FWUISID> getZugeordneteIDs(List<Zuordnung> zuordnungen ) {
		FWUISID masterUISID = getMaster().getFWUISID();
		List<FWUISID> result = new ArrayList<>(zuordnungen.size());
		// A master without UISID yields no IDs, so nothing is deleted.
		if (masterUISID == null) { return result; }
		
		for (Zuordnung z : zuordnungen) {
			// Each assigned ID is taken once, even when several assignments point to it.
			FWUISID id = z.getAndereUISID(masterUISID);
			if (!result.contains(id)) {
				result.add(id);
			}
		}
		
		return result;
	}
	
	/** <p> Herausfinden der zum uebergebenen Elment passenden Zuordnung.
	 * <p> Standardmaessig wird die Methode {@link GeschaeftsobjektOZImpl#mapsToZuordnung(Zuordnung)}
	 * aufgerufen.
	 * <p> Ist keine passende Zuordnung bekannt, wird <code>null</code> geliefert.
	 * @param obj Das Element.
	 * @param zuordnungen Die Liste an noch vorhandenen Zuordnungen. */
	protected Zuordnung findZuordnung(G obj, List<Zuordnung> zuordnungen) {
		for (Zuordnung z : zuordnungen) {
			if (obj.mapsToZuordnung(z)) {
				return z;
			}
		}
		return null;
	}
	
	/** <p> Initiieren des Filters, abhaengig vom Master.
	 * <p> Die Nachbehandlung ueber die Methode {@link #modifyFilter(ZuordnungenFilter)} bleibt
	 * wirksam, d.h. <code>filter.uisid1</code> wird dort auf die UISID des Masters gesetzt. */
	protected abstract ZuordnungenFilter initFilter();
	
	/** <p> Nachbehandlung des Filters, der beim Auslesen der Zuordnungen benutzt wird.
	 * <p> Als <code>filter.uisid1</code> wird die UISID des Masters genommen. */
	private ZuordnungenFilter modifyFilter(ZuordnungenFilter filter) {
		if (filter == null) { return null; }
		
		// Master-UISID suchen
		FWUISID masterUISID = getMaster().getFWUISID();
		// A master that has no UISID yet gets no filter at all, rather than a filter without
		// uisid1.
		if (masterUISID == null) { return null; }
		
		// Setzen der UISID1, also des Master-Objektes
		return filter.setUisid1(masterUISID);
	}
	
	/** <p> Erzeugen einer neuen Zuordnung.
	 * <p> Standardmaessig wird die Methode {@link GeschaeftsobjektOZImpl#saveZuordnung(ZuordnungsDienst)}
	 * aufgerufen.
	 * @param dienst Der zu verwendende Zuordnungsdienst.
	 * @param elem Das Element, fuer das die Zuordnung angelegt werden soll. */
	protected Zuordnung createZuordnung(ZuordnungsDienst dienst, G elem ) throws FWException {
		return elem.saveZuordnung(dienst);
	}
	
	/** <p> Update einer Zuordnung.
	 * <p> Diese Methode wird aufgerufen, wenn es zum Element bereits eine Zuordnung gibt.
	 * Dabei erfolgt ein Aufruf von
	 * {@link GeschaeftsobjektOZImpl#updateZuordnung(ZuordnungsDienst, Zuordnung)} auf dem
	 * Element.
	 * @param dienst Der zu verwendende Zuordnungsdienst.
	 * @param elem Das Element.
	 * @param z Die bestehende Zuordnung. */
	protected Zuordnung updateZuordnung(ZuordnungsDienst dienst, G elem, Zuordnung z) throws FWException {
		return elem.updateZuordnung(dienst, z);
	}
	
	/** <p> Loeschen einer Zuordnung im Zuordnungsdienst.
	 * <p> Ist die Zuordnung nicht mehr vorhanden, wird dies ignoriert.
	 * @param dienst Der zu verwendende Zuordnungsdienst.
	 * @param z Die zu loeschende Zuordnung. */
	protected void removeZuordnung(ZuordnungsDienst dienst, Zuordnung z) throws FWException {
		try {
			// An assignment that is already deleted does not abort the save.
			dienst.loescheZuordnung(z);
		} catch (ZuordnungNichtGefundenException e) {
			// Fehler ignorieren
		}
	}
	
	//***************************** ***************** ****************************
	//***************************** Ersatz fuer Beans ****************************
	//***************************** ***************** ****************************
	
	@Override
	protected boolean hasChanged(G obj) {
		if (obj.hasChanged()) {
			return true;
		}
		
		// Auch geaenderte zugeordnete Objekte bedeuten Aenderung
		GeschaeftsobjektModell zugeordnet = obj.getZugeordnetObj();
		if (zugeordnet != null) {
			// The element counts as changed when either the element itself or its assigned object
			// has changed.
			return hasChangedZugeordnet(zugeordnet);
		}
		
		return false;
	}
	
	@Override
	protected void confirm(G obj, boolean positiv) {
		obj.confirm(positiv);
		
		// Zugeordnetes Objekt ebenfalls bestaetigen
		GeschaeftsobjektModell zugeordnet = obj.getZugeordnetObj();
		if (zugeordnet != null) {
			// The element is confirmed first, then the assigned object. A positive confirm also
			// puts that object into the cache.
			confirmZugeordnet(zugeordnet, positiv);
		}
	}
	
	// ************************* zugeordnet *****************************
	
	/** <p> Initialisierung des Objektes.
	 * <p> Diese Methode sorgt dafuer, dass die Referenz auf zugeordnete GO aufgebaut wird.
	 * Dabei wird die Methode {@link GeschaeftsobjektOZImpl#getZugeordnet()} herangezogen.
	 * Damit das Objekt geladen wird, muss
	 * {@link #setLoadZugeordnet(boolean)}
	 * entsprechend eingestellt sein.
	 * 
	 * @param elem Das Element, dessen Zustand geladen werden soll.
	 */
	protected void initElement(G elem) {
		// Referenzen zugeordneten GO initiieren
		if (!mLoadZugeordnet) { return; }
		// Ueber die ID der Beziehung zum zugeordneten GO herausfinden
		FWUISID id = elem.getZugeordnet();
		// With a null ID, an existing reference is kept, and a new object is created only if none
		// exists.
		GeschaeftsobjektModell zugeordnet = null;
		if (id == null) {
			// Besteht schon eine Referenz?
			zugeordnet = elem.getZugeordnetObj();
			if (zugeordnet == null) {
				// Neu anlegen
				zugeordnet = createZugeordnet();
			}
		} else {
			// ueber die ID das GO laden und eine Referenz setzen.
			try {
				// Pruefen, ob das Objekt bereits gecashed ist
				zugeordnet = findOrLoadZugeordnet(id);
			} catch (FWException ex) {
				// A load error is only logged, so the element ends up with a null reference
				// instead of the exception reaching the caller.
				ErrorHandler.logError("Fehler beim Laden des Objekts mit ID " + id, ex);
			}
		}
		elem.setZugeordnetObj(zugeordnet);
	}
	
	/** <p> Liefern eines bereits geladenen oder neu zu ladenden Geschaeftsobjektes.
	 * <p> Intern wird dabei das Geschaeftsobjekt in einer Liste gespeichert. Alle bis hier geladenen
	 * Objekte verbleiben also im Speicher, bis zum naechsten Laden des Sets!
	 * @param id Id des zugeordneten Geschaeftsobjekts.
	 */
	protected GeschaeftsobjektModell findOrLoadZugeordnet(FWUISID id) throws FWException {
		// Mapping pruefen
		GeschaeftsobjektModell obj = mZugeordnetMap.get(id);
		
		if (obj == null) {
			// Ueber die ID das GO laden.
			obj = loadZugeordnet(id);
			if (obj != null) {
				// Objects that are not found are not cached, so every later lookup tries to load
				// them again.
				mZugeordnetMap.put(id, obj);
			}
		}
		
		return obj;
	}
	
	/** <p> Erzeugen des zugeordneten Geschaeftsobjektes.
	 * <p> Diese Methode muss ueberschrieben werden, wenn zugeordnete Objekte erzeugt, geladen
	 * oder geloescht werden sollen. Standardmaessig wird eine
	 * <code>UnsupportedOperationException</code> geworfen.
	 */
	protected GeschaeftsobjektModell createZugeordnet() {
		String clazzname = getClass().getSimpleName();
		throw new UnsupportedOperationException(clazzname + ".createZugeordnet()");
	}
	
	/** <p> Laden des zugeordneten Geschaeftsobjektes.
	 * <p> Standardmaessig erzeugt die Methode ueber {@link #createZugeordnet()} ein neues Objekt
	 * und laedt es. Wird es nicht gefunden, wird <code>null</code> geliefert.
	 * @param id Id des zugeordneten Geschaeftsobjekts.
	 */
	protected GeschaeftsobjektModell loadZugeordnet(FWUISID id) throws FWException {
		// By default this relies on createZugeordnet, which throws UnsupportedOperationException
		// unless a subclass overrides it.
		GeschaeftsobjektModell obj = createZugeordnet();
		try {
			obj.load(id);
			return obj;
		} catch (FWEntitaetNichtGefundenException ex) {
			// A missing entity gives null rather than an exception.
			return null;
		}
	}
	
	/** <p> Loeschen des zugeordneten Geschaeftsobjektes.
	 * <p> Standardmaessig wird das Objekt geladen und geloescht; anschliessend wird es aus dem
	 * internen Mapping-Speicher entfernt.
	 * @param id Id des zugeordneten Geschaeftsobjekts.
	 */
	protected void deleteZugeordnet(FWUISID id) throws FWException {
		GeschaeftsobjektModell obj = createZugeordnet();
		try {
			obj.load(id);
			obj.delete();
		} catch (FWEntitaetNichtGefundenException ex) {
			// Objekt wurde schon geloescht
		}
		// The ID is removed from the cache even when the object was already gone.
		mZugeordnetMap.remove(id);
	}
	
	/** <p> Persistieren des zugeordneten Geschaeftsobjektes.
	 * <p> Standardmaessig erfolgt hier ein Aufruf von <code>save()</code>, falls das Objekt
	 * geaendert wurde.
	 */
	protected void saveZugeordnet(GeschaeftsobjektModell zugeordnet) throws FWException {
		if (zugeordnet.hasChanged()) {
			zugeordnet.save();
		}
	}
	
	/** <p> Pruefen, ob das zugeordnete Geschaeftsobjektes verschieden vom gespeicherten ist.
	 * <p> Standardmaessig wird lediglich <code>hasChanged()</code> ausgefuehrt. Zusaetzliche
	 * Pruefungen wie z.B. der detaillierte Vergleich der Werte sind moeglich.
	 */
	protected boolean hasChangedZugeordnet(GeschaeftsobjektModell zugeordnet) {
		return zugeordnet.hasChanged();
	}
	
	/** <p> Bestaetigen/Ablehnen der geaenderten Daten des zugeordneten Geschaeftsobjektes.
	 * <p> Es wird <code>confirm()</code> sofort ausgefuehrt.
	 * @param zugeordnet Zu bearbeitendes zugeordnetes Objekt.
	 * @param positiv Ein- bzw. Rueckfahren der Aenderungen. */
	protected void confirmZugeordnet(GeschaeftsobjektModell zugeordnet, boolean positiv ) {
		zugeordnet.confirm(positiv);
		
		// Neuen zugeordneten einspeichern
		FWUISID id = zugeordnet.getFWUISID();
		if (id != null) {
			// Objects without UISID are not cached. A new object becomes findable by ID here once
			// its confirm has given it one.
			mZugeordnetMap.put(id, zugeordnet);
		}
	}
	
}
