package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWDefaultFachObjektProvider;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektKlasseUnbekanntException;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.OZGenericFachObjekt;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Das Modell für den <code>ZuordnungenBrowser</code> stellt die entsprechenden
 * Textwerte auf Basis des <code>ZuordnungenBrowserKonf</code> für die Anzeige
 * der Zuordnungen zur Verfügung.
 */
public class ZuordnungenBrowserModell extends AbstractTableModel {

	// Serial Version UID
	private static final long serialVersionUID = -1156382630234188714L;

	// Instanzvariablen
	private ZuordnungsDienst mDienst;						// Zuordnungsdienst
	/**
	 * Holds the assignments in model order; mZeilenZahl must always be kept equal to its size.
	 */
	private ArrayList<Zuordnung> mDaten;					// Die Tabellendaten (die Zuordnungen)
	private ZuordnungenBrowserKonf mKonf;					// Konfiguration
	/**
	 * Also caches null for ids that could not be loaded, so a failed id is not requested again.
	 */
	private final HashMap<FWUISID, FWFachObjekt> mObjectMap;	// Objektmap (UISID2Fachobjekt)
	private FWFachObjektProvider mFachObjektProvider;		// Objekt-Helfer
	private int mSpaltenZahl;								// Anzahl der Spalten
	/**
	 * Kept separately from mDaten and updated only after changes, so getRowCount matches the last
	 * fired event.
	 */
	private int mZeilenZahl;								// Anzahl der Zeilen

	/**
	 * Dieser Konstruktor erzeugt ein <code>ZuordnungenBrowserModell</code>
	 * ohne Dienst und mit Defaultkonfiguration.
	 */
	public ZuordnungenBrowserModell() {
		this(null, ZuordnungenBrowserKonf.defaultKonf());
	} // ZuordnungenBrowserModell()

	/**
	 * Dieser Konstruktor erzeugt ein <code>ZuordnungenBrowserModell</code>
	 * mit übergebener Konfiguration und ohne Dienst.
	 * 
	 * @param konf Die Konfiguration des Browsers (Spalten)
	 */
	public ZuordnungenBrowserModell(ZuordnungenBrowserKonf konf) {
		this(null, konf);
	} // ZuordnungenBrowserModell(ZuordnungenBrowserKonf)

	/**
	 * Dieser Konstruktor erzeugt ein <code>ZuordnungenBrowserModell</code>
	 * mit übergebener Konfiguration und übergebenem Dienst.
	 * 
	 * @param dienst Der Dienst (kann <code>null</code> sein, muß dann aber gesetzt werden...)
	 * @param konf Die Konfiguration des Browsers (Spalten)
	 */
	public ZuordnungenBrowserModell(ZuordnungsDienst dienst, ZuordnungenBrowserKonf konf) {
		mObjectMap = new HashMap<>();
		// The default provider comes from this model; replacing it via setFachObjektProvider drops
		// the fallback to the service.
		mFachObjektProvider = new MyFachObjektProvider();
		mDaten = new ArrayList<>(100);
		mDienst = dienst;
		// A null configuration throws here, because setKonfiguration reads its column count.
		setKonfiguration(konf);
	} // ZuordnungenBrowserModell(ZuordnungsDienst, ZuordnungenBrowserKonf)

	/**
	 * Setzt den Dienst, der für das Laden der Zuordnungen verantwortlich ist.
	 * 
	 * @param dienst Der Dienst (kann <code>null</code> sein, muß dann aber gesetzt werden...)
	 */
	public final void setDienst(ZuordnungsDienst dienst) {
		mDienst = dienst;
	} // setDienst(ZuordnungsDienst)

	/**
	 * Liefert die Konfiguration dieses Modells.
	 * 
	 * @return Die Modell-Konfiguration
	 */
	public final ZuordnungenBrowserKonf getKonfiguration() {
		return mKonf;
	} // getKonfiguration()

	/**
	 * Setzt den <code>FachObjektProvider</code>, der zum Nachladen der Fachobjekte
	 * aus den Zuordnungen durch das Modell verwendet wird.
	 * 
	 * @param provider Der FachObjektProvider
	 */
	public final void setFachObjektProvider(FWFachObjektProvider provider) {
		mFachObjektProvider = provider;
	} // setFachObjektProvider(FWFachObjektProvider)

	/**
	 * Liefert den <code>FachObjektProvider</code>, der zum Nachladen der Fachobjekte
	 * aus den Zuordnungen durch das Modell verwendet wird.
	 * 
	 * @return Der FachObjektProvider
	 */
	public final FWFachObjektProvider getFachObjektProvider() {
		return mFachObjektProvider;
	} // getFachObjektProvider()

	/**
	 * Setzt die Modellkonfiguration.
	 * 
	 * @param konf Die Konfiguration
	 */
	void setKonfiguration(ZuordnungenBrowserKonf konf) {
		mKonf = konf;
		mSpaltenZahl = mKonf.getSpaltenZahl();
	} // setKonfiguration(ZuordnungenBrowserKonf)

	/**
	 * Setzt die Daten der Tabelle neu. Im Gegensatz zu
	 * {@link #addZuordnungen(List)} wird das interne Array
	 * neu aufgebaut.
	 * 
	 * @param v Die neuen Zuordnungsdaten
	 */
	synchronized public void setDaten(List<? extends Zuordnung> v) {
		// Clearing the data also clears the object cache, so objects are loaded again for the new
		// data.
		mObjectMap.clear();
		if (v == null) {
			mDaten = new ArrayList<>(100);
		} else {
			mDaten = new ArrayList<>(v.size());
			addZuordnungenInternal(v);
		} // if
		mZeilenZahl = mDaten.size();
		fireTableDataChanged();
	} // setDaten(List<? extends Zuordnung>)

	/**
	 * Löscht alle Daten.
	 */
	public void resetDaten() {
		setDaten(null);
	} // resetDaten()

	/**
	 * Fügt die gewünschte Liste der Zuordnungen hinzu (meist für lange Listen
	 * und asynchrone Daten eingesetzt).
	 * 
	 * @param list Die Liste der Zuordnungen
	 */
	public void addZuordnungen(List<? extends Zuordnung> list) {
		int add = list.size();
		// An empty list fires no event, since fireTableRowsInserted would get an invalid range.
		if (add == 0)
			return;

		int from = mZeilenZahl;
		mDaten.ensureCapacity(from + add);
		addZuordnungenInternal(list);
		mZeilenZahl = mDaten.size();
		// Reports only the newly added rows; e.g. 20 rows present and 5 added gives rows 20 to 24.
		fireTableRowsInserted(from,  mZeilenZahl - 1);
	} // addZuordnungen(List<? extends Zuordnung>)

	/**
	 * Fügt die gewünschten Zuordnungen ein.
	 * 
	 * @param list Liste der Zuordnungen
	 */
	private void addZuordnungenInternal(List<? extends Zuordnung> list) {
		mDaten.addAll(list);
	} // addZuordnungenInternal(List<? extends Zuordnung>)

	/**
	 * Liefert die entsprechende Zuordnung aus dem Modell.
	 * 
	 * @param row Koordinaten über <i>Modell</i> gegeben
	 * @return Zuordnung an der Koordinate; <code>null</code>, wenn falsche Koordinaten
	 */
	public Zuordnung getZuordnung(int row) {
		// Invalid rows, negative or past the end, yield null instead of an exception.
		try {
			return mDaten.get(row);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		} // try
	} // getZuordnung(int)

	// ************************* Implementierung von AbstractTableModel ********************************** //

	/**
	 * Liefert die Anzahl der Spalten (wie in der Modellkonfiguration definiert).
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return mSpaltenZahl;
	} // getColumnCount()

	/**
	 * Liefert die Zeilenzahl des Modells (Anzahl der Zuordnungen).
	 * 
	 * @see javax.swing.table.AbstractTableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return mZeilenZahl;
	} // getRowCount()

	/**
	 * Liefert den Spaltennamen (Spaltentitel).
	 * 
	 * @param col Nummer der Spalte; Start bei 0
	 * @return Spaltenname
	 */
	@Override
	public String getColumnName(int col) {
		return mKonf.getSpaltenTitel(col);
	} // getColumnName(int)

	/**
	 * Liefert den Wert an der Position; <code>null</code> bei ungültiger Zeile.
	 * 
	 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int col) {
		try {
			// Also catches an invalid column index, which likewise gives null.
			return mKonf.getSpaltenWert(col, mDaten.get(row), this);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		} // try
	} // getValueAt(int, int)
	
	// ***************************************************************************** //

	/**
	 * Liefert die linke UIS-ID (UIS-ID 1; wenn die Ansicht von rechts erfolgt,
	 * wird UIS-ID 2 verwendet).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @return Ergibt linke UIS-ID
	 */
	public FWUISID getLinksUISID(Zuordnung z) {
		return z.vonRechts() ? z.getUISID2() : z.getUISID1();
	} // getLinksUISID(Zuordnung)

	/**
	 * Liefert die rechte UIS-ID (UIS-ID 2; wenn die Ansicht von rechts erfolgt,
	 * wird UIS-ID 1 verwendet).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @return Ergibt rechte UIS-ID
	 */
	public FWUISID getRechtsUISID(Zuordnung z) {
		return z.vonRechts() ? z.getUISID1() : z.getUISID2();
	} // getRechtsUISID(Zuordnung)

	/**
	 * Liefert die linke <code>ObjektInfo</code> (ObjektInfo 1; wenn die Ansicht
	 * von rechts erfolgt, wird ObjektInfo 2 verwendet).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @return Ergibt linke ObjektInfo
	 */
	public ObjektInfo getLinksObjektInfo(Zuordnung z) {
		return z.vonRechts() ? z.getObjektInfo2() : z.getObjektInfo1();
	} // getLinksObjektInfo(Zuordnung)

	/**
	 * Liefert die rechte <code>ObjektInfo</code> (ObjektInfo 2; wenn die Ansicht
	 * von rechts erfolgt, wird ObjektInfo 1 verwendet).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @return Ergibt rechte ObjektInfo
	 */
	public ObjektInfo getRechtsObjektInfo(Zuordnung z) {
		return z.vonRechts() ? z.getObjektInfo1() : z.getObjektInfo2();
	} // getRechtsObjektInfo(Zuordnung)

	/**
	 * Liefert das linke Fachobjekt (über die linke UIS-ID).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @see ZuordnungenBrowserModell#getLinksUISID(Zuordnung)
	 * @return Ergibt linkes Fachobjekt
	 */
	public FWFachObjekt getLinksFachObjekt(Zuordnung z) {
		return getFachObjekt(getLinksUISID(z));
	} // getLinksFachObjekt(Zuordnung)

	/**
	 * Liefert das rechte Fachobjekt (über die rechte UIS-ID).
	 * 
	 * @see Zuordnung#vonRechts()
	 * @see ZuordnungenBrowserModell#getRechtsUISID(Zuordnung)
	 * @return Ergibt rechtes Fachobjekt
	 */
	public FWFachObjekt getRechtsFachObjekt(Zuordnung z) {
		return getFachObjekt(getRechtsUISID(z));
	} // getRechtsFachObjekt(Zuordnung)

	/**
	 * Liefert das (zu ladende) Fachobjekt aus der Map oder lädt es per {@link FWFachObjektProvider}.
	 * 
	 * @param id Die UISID des Objekts, das geliefert werden soll
	 * @return Das zugehörige Fachobjekt. 
	 */
	public synchronized FWFachObjekt getFachObjekt(FWUISID id) {
		FWFachObjekt obj;

		// containsKey is used because a null value cached for a failed load must still count as
		// present.
		if (mObjectMap.containsKey(id))
			return mObjectMap.get(id);

		try {
			obj = mFachObjektProvider.load(id);
		} catch (FWException ex) {
			// Load errors are turned into a cached null; the caller gets no exception.
			obj = null;
		} // try
		mObjectMap.put(id, obj);
		return obj;
	} // getFachObjekt(de.priletia.uis.fw.FWUISID)

	/**
	 * Private Klasse, die die Objekte nachlädt.
	 */
	private final class MyFachObjektProvider implements FWFachObjektProvider {

		/**
		 * Lädt das Fachobjekt mit der gewünschten UIS-ID. Scheitert der Standard-Provider,
		 * wird ein generisches Fachobjekt über den Dienst geladen; wird dieses nicht
		 * gefunden, ist das Ergebnis <code>null</code>.
		 * 
		 * @see FWFachObjektProvider#load(de.priletia.uis.fw.FWUISID)
		 */
		@Override
		public FWFachObjekt load(FWUISID id) throws FWException {
			try {
				// Both exception types are ignored in the same way; the service-based generic
				// object is the fallback.
				return FWDefaultFachObjektProvider.getInstance().load(id);
			} catch (FWFachObjektKlasseUnbekanntException ignord) {
			} catch (FWException ignored) {
			} // try
			FWGenericFachObjekt result = new OZGenericFachObjekt(mDienst, id);
			try {
				result.reload();
				return result;
			} catch (FWEntitaetNichtGefundenException ex) {
				// Only "not found" for this very id gives null; "not found" for another entity is
				// rethrown.
				if (ex.forEntitaet(id))
					return null;
				else
					throw ex;
			} // try
		} // load(FWUISID)

	} // MyFachObjektProvider

} // Klasse ZuordnungenBrowserModell
