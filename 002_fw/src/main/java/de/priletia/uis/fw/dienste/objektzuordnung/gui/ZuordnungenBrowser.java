package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.gui.SortedJTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Diese Komponente erlaubt es, alle oder nur einzelne Zuordnungen zu betrachten.
 * Dabei wird das gewählte Anzeigeformat über die Konfiguration des Modells der Tabelle bestimmt.
 * 
 * <p>Der Dienst kann über die Konstruktoren, <code>setDienst</code> und vielfach auch
 * über das Modell gesetzt werden.</p>
 * 
 * <p>Der Browser unterstützt das <i>asynchrone Laden</i> der Zuordnungen, damit keine
 * lange Verzögerung vorkommt.</p>
 * 
 * <p>Das Objektattribut <i>mLoadObjects</i> sorgt dafür, daß für jede referenzierte
 * Zuordnung das entsprechende Objekt von der {@link de.priletia.uis.fw.FWFachObjektProvider}
 * geladen wird, zwischengespeichert bleibt und über {@link #getFachObjekt} abgefragt
 * werden kann.</p>
 */
public class ZuordnungenBrowser extends SortedJTable {

	// Serial Version UID
	private static final long serialVersionUID = -2109851644759181108L;

	// Instanzvariablen
	private ZuordnungsDienst mDienst; 	// Zuordnungsdienst
	/**
	 * The model is fixed for the browser's lifetime; setKonfiguration reconfigures this same
	 * instance instead of replacing it.
	 */
	private final ZuordnungenBrowserModell mModel;	// Datenmodell

	// Asynchrones Laden
	private ZuordnungenLader mLader;	// Nebenläufiger Lader
	
	// ZuordnungenGeladenListener-Liste
	private Vector<ZuordnungenGeladenListener> mListeners;

	/**
	 * False by default, so ladeZuordnungen runs on the calling thread and returns only after the
	 * model is filled.
	 */
	private boolean mLoadAsynchronously;
	/**
	 * Read once per load in ZuordnungenLader.execute, so changing it affects only the next load,
	 * not one already running.
	 */
	private boolean mLoadObjects;

	/**
	 * Dieser Konstruktor erzeugt einen <code>ZuordnungenBrowser</code> ohne Dienst
	 * und mit Defaultkonfiguration.
	 * Ohne Dienst kann er aber nur störrisch seinen Dienst verrichten...
	 */
	public ZuordnungenBrowser() {
		this(null, ZuordnungenBrowserKonf.defaultKonf());
	} // ZuordnungenBrowser()

	/**
	 * Dieser Konstruktor erzeugt einen <code>ZuordnungenBrowser</code> mit Dienst
	 * und mit Defaultkonfiguration.
	 * 
	 * @param dienst Der Dienst (kann <code>null</code> sein, muß dann aber gesetzt werden...)
	 */
	public ZuordnungenBrowser(ZuordnungsDienst dienst) {
		this(dienst, ZuordnungenBrowserKonf.defaultKonf());
	} // ZuordnungenBrowser(ZuordnungsDienst)
	
	/**
	 * Dieser Konstruktor erzeugt einen <code>ZuordnungenBrowser</code> mit Dienst
	 * und Konfiguration.
	 * 
	 * @param dienst Der Dienst (kann <code>null</code> sein, muß dann aber gesetzt werden...)
	 * @param konf Die Konfiguration des Browsers (Spalten)
	 */
	public ZuordnungenBrowser(ZuordnungsDienst dienst, ZuordnungenBrowserKonf konf) {
		this(new ZuordnungenBrowserModell(dienst, konf), dienst, konf);
	} // ZuordnungenBrowser(ZuordnungsDienst, ZuordnungenBrowserKonf)
	
	/**
	 * Interner Konstruktor.
	 * 
	 * @param model Das Datenmodell
	 * @param dienst Der Dienst
	 * @param konf Die Konfiguration
	 */
	private ZuordnungenBrowser(ZuordnungenBrowserModell model, ZuordnungsDienst dienst, ZuordnungenBrowserKonf konf) {
		// The model must be passed to super before any field is set, because the superclass
		// constructor may already call createDefaultColumnsFromModel.
		super(model);
		mModel = model;
		mDienst = dienst;
	} // ZuordnungenBrowser(ZuordnungenBrowserModell, ZuordnungsDienst, ZuordnungenBrowserKonf)

	/**
	 * Konfiguriert den Browser mit neuer Spaltendefinition.
	 * 
	 * @param konf Die Konfiguration
	 */
	public final void setKonfiguration(ZuordnungenBrowserKonf konf) {
		mModel.setKonfiguration(konf);
		// Setting the same model again makes the table rebuild its columns, so new titles and
		// widths from the configuration take effect.
		setModel(mModel);
	} // setKonfiguration(ZuordnungenBrowserKonf)

	/**
	 * Liefert die aktuelle Konfiguration des Browsers.
	 * 
	 * @return Die aktuelle Browser-Konfiguration
	 */
	public final ZuordnungenBrowserKonf getKonfiguration() {
		return mModel.getKonfiguration();
	} // getKonfiguration()

	/**
	 * Setzt den Dienst, der für das Laden der Zuordnungen verantwortlich ist.
	 * 
	 * @param dienst Der Dienst (kann <code>null</code> sein, muß dann aber gesetzt werden...)
	 */
	public final void setDienst(ZuordnungsDienst dienst) {
		mDienst = dienst;
		// Guards the case where the superclass constructor calls back before mModel is assigned.
		if (mModel != null)
			mModel.setDienst(dienst);
	} // setDienst(ZuordnungsDienst)

	/**
	 * Liefert den Dienst, den der Browser für das Laden der Zuordnungen verwendet.
	 * 
	 * @return Der aktuelle Dienst
	 */
	public final ZuordnungsDienst getDienst() {
		return mDienst;
	} // getDienst()

	/**
	 * Liefert das <code>ZuordnungenBrowserModell</code> für gezielte Einstellungen.
	 * 
	 * @return Das Modell
	 */
	public final ZuordnungenBrowserModell getBrowerModell() {
		return mModel;
	} // getBrowerModell()

	/**
	 * Setzt den <code>FachObjektProvider</code>, der zum Nachladen der Fachobjekte
	 * aus den Zuordnungen durch den Browser verwendet wird.
	 * 
	 * @param provider Der FachObjektProvider
	 */
	public final void setFachObjektProvider(FWFachObjektProvider provider) {
		mModel.setFachObjektProvider(provider);
	} // setFachObjektProvider(FWFachObjektProvider)

	/**
	 * liefert den <code>FachObjektProvider</code>, der zum Nachladen der Fachobjekte
	 * aus den Zuordnungen durch den Browser verwendet wird.
	 * 
	 * @return Der FachObjektProvider
	 */
	public final FWFachObjektProvider getFachObjektProvider() {
		return mModel.getFachObjektProvider();
	} // getFachObjektProvider()

	/**
	 * Setzt das Objektattribut mLoadAsynchronously.
	 * 
	 * @param val Gesetzt ein Zeichen, daß das Laden asynchron erfolgen wird.
	 */
	public final void setLoadAsynchronously(boolean val) {
		mLoadAsynchronously = val;
	} // setLoadAsynchronously(boolean)

	/**
	 * Liest das Objektattribut mLoadAsynchronously.
	 * 
	 * @return Flag, daß das Laden asynchron erfolgt
	 */
	public final boolean getLoadAsynchronously() {
		return mLoadAsynchronously;
	} // getLoadAsynchronously()

	/**
	 * Setzt das Objektattribut mLoadObjects.
	 * 
	 * @param val Gesetzt ein Zeichen, daß objekte mit geladen werden.
	 */
	public final void setLoadObjects(boolean val) {
		mLoadObjects = val;
	} // setLoadObjects(boolean)

	/**
	 * Liest das Objektattribut mLoadObjects.
	 * 
	 * @return Flag, daß Objekte nachgeladen werden.
	 */
	public final boolean getLoadObjects() {
		return mLoadObjects;
	} // getLoadObjects()

	/**
	 * Lädt die gewünschten Zuordnungen über die Liste.
	 * 
	 * @param zuordnungen Liste mit Zuordnungen
	 */
	public void ladeZuordnungen(List<? extends Zuordnung> zuordnungen) {
		// A running load must end before a new one starts, otherwise two loaders would reset and
		// fill the same model interleaved.
		stopLader();
		mLader = new ZuordnungenLader(zuordnungen);
		mLader.execute();
	} // ladeZuordnungen(List<? extends Zuordnung>)

	/**
	 * Lädt die gewünschten Zuordnungen über das Enum.
	 * 
	 * @param zuordnungen Enum mit Zuordnungen
	 */
	public void ladeZuordnungen(Enumeration<? extends Zuordnung> zuordnungen) {
		stopLader();
		mLader = new ZuordnungenLader(zuordnungen);
		mLader.execute();
	} // ladeZuordnungen(Enumeration<? extends Zuordnung>)

	/**
	 * Lädt die gewünschten Zuordnungen. Über den Filter kann man
	 * jede nur mögliche Suche durchführen.
	 * 
	 * @param filter Der Filter, nach dem die Zuordnungen geladen werden sollen
	 */
	public void ladeZuordnungen(ZuordnungenFilter filter) {
		// Without a service nothing is loaded and no events are fired; the table keeps its current
		// rows.
		if (mDienst == null)
			return;
		ladeZuordnungen(mDienst.findeZuordnungenEnum(filter));
	} // ladeZuordnungen(ZuordnungenFilter)

	/**
	 * Lädt die gewünschten Zuordnungen nach UISID. Über den Filter kann man
	 * jede nur mögliche Suche durchführen.
	 * 
	 * @param uisids Liste mit der UISID, nach der gesucht wird
	 * @param filter Der Filter, nach dem die Zuordnungen geladen werden sollen
	 */
	public void ladeZuordnungen(List<? extends FWUISID> uisids, ZuordnungenFilter filter) {
		if (mDienst == null)
			return;
		ladeZuordnungen(mDienst.findeZuordnungenEnum(uisids, filter));
	} // ladeZuordnungen(List<FWUISID>, ZuordnungenFilter)

	/**
	 * Liefert die entsprechende Zuordnung aus der Tabelle/Modell.
	 * 
	 * @param zeile Koordinaten über <i>Sicht</i> gegeben
	 * @return Zuordnung an der Koordinate; <code>null</code>, wenn falsche Koordinaten
	 */
	public Zuordnung gibZuordnung(int zeile) {
		// The row index comes from the sorted view and must be mapped, otherwise a sorted table
		// returns the wrong assignment.
		int modelRowIndex = mapRowIndexToModel(zeile);
		return mModel.getZuordnung(modelRowIndex);
	} // gibZuordnung(int)

	/**
	 * Liefert die Anzahl der angezeigten Zuordnungen.
	 * 
	 * @return Anzahl der Zuordnungen in Tabelle
	 */
	public int gibZuordnungenAnzahl() {
		return mModel.getRowCount();
	} // gibZuordnungenAnzahl()

	/**
	 * Liefert eine Liste mit allen auf einer Seite (links oder rechts) der
	 * ausgewählten Zeilen vorkommenden Objekte als UISID-Objekt;
	 * Duplikate werden vermieden.
	 * 
	 * @param left Flag, daß die linke Seite der Zuordnung verwendet werden soll
	 * @return Liste mit (eindeutigen) UISID-Objekten der gewählten Seite
	 */
	public List<FWUISID> getSelectedUISIDs(boolean left) {
		int[] rows = getSelectedRows();

		// The map serves only as a set; the list keeps the selection order, e.g. rows with ids A,
		// B, A give [A, B].
		Map<FWUISID, FWUISID> idMap = new HashMap<>();
		List<FWUISID> result = new ArrayList<>(rows.length);

		for (int row: rows) {
			Zuordnung z = gibZuordnung(row);
			if (z != null) {
				// The side follows vonRechts, so "left" can be UISID2 for an assignment viewed
				// from the right.
				FWUISID id = left ? mModel.getLinksUISID(z) : mModel.getRechtsUISID(z);
				if (!idMap.containsKey(id)) {
					idMap.put(id, id);
					result.add(id);
				}
			}
		}
		return result;
	} // getSelectedUISIDs(boolean)

	/**
	 * Liefert eine Liste mit allen in den ausgewählten Zeilen
	 * vorkommenden Zuordnungen.
	 * 
	 * @return Liste mit Zuordnungen
	 */
	public List<Zuordnung> getSelectedZuordnungen() {
		int[] rows = getSelectedRows();

		List<Zuordnung> result = new ArrayList<>(rows.length);
		for (int row: rows) {
			Zuordnung z = gibZuordnung(row);
			if (z != null)
				result.add(z);
		}
		return result;
	} // getSelectedZuordnungen()

	/**
	 * Liefert das Fachobjekt, das zu einer bestimmten UISID gehört.
	 * 
	 * @param id Die UISID des Objekts, das geliefert werden soll
	 * @return Das zugehörige Fachobjekt. 
	 */
	public FWFachObjekt getFachObjekt(FWUISID id) {
		return mModel.getFachObjekt(id);
	} // getFachObjekt(FWUISID)

	/**
	 * Stoppt den Ladevorgang und wartet auf das Ende des <code>ZuordnungenLader</code>.
	 * 
	 * @see ZuordnungenLader#stopSoon()
	 */
	public void stopLadeZuordnungen() {
		stopLader();
	} // stopLadeZuordnungen()

	/**
	 * Entfernt einen <code>ZuordnungenGeladenListener</code>.
	 * 
	 * @param l Der Listener, der entfernt werden soll
	 */
	@SuppressWarnings("unchecked")
	public synchronized void removeZuordnungenGeladenListener(ZuordnungenGeladenListener l) {
		if (mListeners != null && mListeners.contains(l)) {
			// Copy-on-write: fireZuordnungenGeladen iterates over the old vector without locking,
			// so it is never mutated in place.
			Vector<ZuordnungenGeladenListener> v = (Vector<ZuordnungenGeladenListener>) mListeners.clone();
			v.removeElement(l);
			mListeners = v;
		} // if
	} // removeZuordnungenGeladenListener(ZuordnungenGeladenListener)

	/**
	 * Fügt einen <code>ZuordnungenGeladenListener</code> hinzu.
	 * 
	 * @param l Der Listener, der hinzugefügt werden soll
	 */
	@SuppressWarnings("unchecked")
	public synchronized void addZuordnungenGeladenListener(ZuordnungenGeladenListener l) {
		// A listener is added at most once; adding a duplicate leaves the vector unchanged.
		Vector<ZuordnungenGeladenListener> v = mListeners == null ? new Vector<ZuordnungenGeladenListener>(2) : (Vector<ZuordnungenGeladenListener>) mListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			mListeners= v;
		} // if
	} // addZuordnungenGeladenListener(ZuordnungenGeladenListener)

	/**
	 * Erledigt das Sortieren, wenn aktuell keine Zuordnungen geladen werden.
	 */
	@Override
	public synchronized void doSort() {
		// Sorting is skipped while segments still arrive, since rows inserted during a sort would
		// break the view-to-model mapping.
		if (isLoading())
			return;
		super.doSort();
	} // doSort()

	/**
	 * Löscht alle Daten innerhalb des Modells.
	 */
	protected void resetDaten() {
		mModel.resetDaten();
	} // resetDaten()

	/**
	 * Fügt weitere Zuordnungen in das Modell ein.
	 * 
	 * @param list Die hinzuzufügenden Zuordnungen
	 */
	protected void addZuordnungen(List<? extends Zuordnung> list) {
		mModel.addZuordnungen(list);
	} // addZuordnungen(List<? extends Zuordnung>)

	/**
	 * Verteilt das Event an alle <code>ZuordnungenGeladenListener</code>.
	 * 
	 * @param e Das Event
	 */
	protected void fireZuordnungenGeladen(ZuordnungenGeladenEvent e) {
		if (mListeners != null) {
			// Takes a local reference so a concurrent add or remove, which swaps in a new vector,
			// does not affect this dispatch.
			Vector<ZuordnungenGeladenListener> listeners = mListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				listeners.elementAt(i).zuordnungenGeladen(e);
		} // if
	} // fireZuordnungenGeladen(ZuordnungenGeladenEvent)

	/**
	 * Erzeugt das Event und verteilt es über alle <code>ZuordnungenGeladenListener</code>.
	 * 
	 * @param state Zustand des Events
	 * @param error Ggf. aufgetretener Fehler
	 */
	protected void fireZuordnungenGeladen(int state, Throwable error) {
		ZuordnungenGeladenEvent event = new ZuordnungenGeladenEvent(this, state, error);
		fireZuordnungenGeladen(event);
	} // fireZuordnungenGeladen(int, Throwable)

	/**
	 * Erzeugt alle Spalten (<code>TableColumn</code>s) der Table.
	 * Dabei wird die Konfiguration des Modells berücksichtigt, die auf die
	 * Einstellungen des <code>ZuordnungenBrowserKonf</code> zurückgeht.
	 * 
	 * @see javax.swing.JTable#createDefaultColumnsFromModel()
	 * @see ZuordnungenBrowserModell#getKonfiguration()
	 * @see de.priletia.uis.fw.dienste.objektzuordnung.gui.ZuordnungenBrowserKonf
	 */
	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		TableModel model = getRealModel();
		// Column widths are applied only for this model type; any other model keeps the default
		// columns.
		if (!(model instanceof ZuordnungenBrowserModell))
			return;
		
		ZuordnungenBrowserKonf konf = ((ZuordnungenBrowserModell) model).getKonfiguration();
		if (konf == null)
			return;

		for (int i = 0; i < konf.getSpaltenZahl(); i++) { 
			if (konf.isSpaltenWeiteGesetzt(i)) {
				// Columns are looked up by title, so two configured columns with the same title
				// both resolve to the first one.
				TableColumn aColumn = getColumn(konf.getSpaltenTitel(i));
				aColumn.setPreferredWidth(konf.getSpaltenWeite(i));
			} // if
		} // for
	} // createDefaultColumnsFromModel()

	private void stopLader() {
		// Blocks the caller until the loader thread has ended; when called on the event thread
		// this waits while queued hand-overs are still pending.
		if (mLader != null && mLader.isRunning()) {
			mLader.stopSoon();
			try {
				// An interrupt ends the wait early and is swallowed; the loader may still be
				// running afterwards.
				mLader.join();
			} catch (InterruptedException e) {
				// Nichts
			} // try
		} // if
	} // stopLader()

	/**
	 * Testet, ob aktuell Zuordnungen geladen werden. Diese Information kann
	 * verwendet werden, um Veränderungen an der Tabelle durchzuführen.
	 * 
	 * @return Flag, daß Zuordnungen aktuell geladen werden
	 */
	private boolean isLoading() {
		return mLader != null && mLader.isRunning();
	} // isLoading()

	/**
	 * Private Klasse, die im Hintergrund das Laden der Zuordnungen durchführt
	 * und die Daten segmentiert weiterleitet.
	 */
	private final class ZuordnungenLader extends Thread {

		// Konstanten
		private static final int DEF_SEGMENT_SIZE = 20;

		// Instanzvariablen
		private final Enumeration<? extends Zuordnung> mZuordnungenEnum;			// Übergebene Zuordnungen oder Enum
		/**
		 * Not final because execute may replace it with a copy for the asynchronous case.
		 */
		private List<? extends Zuordnung> mZuordnungen;								// Übergebene Zuordnungen oder Enum
		
		/**
		 * Volatile because stopSoon is called from another thread than the one running the load
		 * loop.
		 */
		private volatile boolean mAborted;		// Wenn true, Abbruch
		private volatile boolean mRunning;		// Wenn true, läuft noch
		/**
		 * Replaced by a new list after every hand-over, because the handed-over list is read later
		 * on the event thread.
		 */
		private List<Zuordnung> mLoadedZuordnungen;
		private int mSegmentSize;
		private boolean mLoadObjects;
		private Throwable mError;

		// Eigenschaft
		public boolean isRunning() {
			return mRunning;
		} // isRunning()

		public ZuordnungenLader(Enumeration<? extends Zuordnung> zuordnungen) {
			mZuordnungenEnum = zuordnungen;
			mZuordnungen = null;
		} // ZuordnungenLader(Enumeration<? extends Zuordnung>)

		public ZuordnungenLader(List<? extends Zuordnung> zuordnungen) {
			mZuordnungen = zuordnungen;
			mZuordnungenEnum = null;
		} // ZuordnungenLader(List<? extends Zuordnung>)

		/**
		 * Führt den Ladevorgang aus.
		 */
		public void execute() {
			// Eigenschaften ermitteln und Thread starten
			mAborted = false;
			mRunning = true;
			mLoadObjects = ZuordnungenBrowser.this.mLoadObjects;
			// 20 assignments per segment; e.g. 45 assignments are handed over as 20, 20 and, at
			// the end, 5.
			mSegmentSize = DEF_SEGMENT_SIZE;
			// Zugriff erfolgt in separaten Thread, also Liste in separaten Container hängen!
			if (ZuordnungenBrowser.this.mLoadAsynchronously) {
				// The list is copied because the background thread reads it while the caller may
				// go on changing the original.
				if (mZuordnungen != null)
					mZuordnungen = new ArrayList<>(mZuordnungen);
				start();
			} else {
				if (mZuordnungen != null)
					mSegmentSize = mZuordnungen.size();
				// run is called directly here, so synchronous loading happens on the caller's
				// thread with no new thread.
				run();
			} // if
		} // ZuordnungenLader.execute()

		/**
		 * Lädt die Zuordnungen für den verbundenen Browser komplett herunter. Die
		 * Zuordnungen werden segmentiert weitergeleitet.
		 */
		@Override
		public void run() {
			try {
				// Clears the table first; queued through invokeLater, it runs before all later
				// segments because the event queue keeps order.
				handOver(null);
				notifyState(ZuordnungenGeladenEvent.STARTED, null);
				mLoadedZuordnungen = new ArrayList<>(mSegmentSize);
				if (mZuordnungenEnum != null)
					doLoad(mZuordnungenEnum);
				else if (mZuordnungen != null)
					doLoad(mZuordnungen.iterator());
			} catch (Throwable t) {
				// An error taken from the result enumeration has priority over a later throwable.
				if (mError == null)
					mError = t;
			} finally {
				// The remainder is dropped on abort; segments already handed over stay in the
				// table.
				if (!mAborted && mLoadedZuordnungen.size() > 0)
					handOver(mLoadedZuordnungen);
				// mRunning is cleared before the final event, so listeners that check the browser
				// see that loading has ended.
				mRunning = false;
				int state = mAborted ? ZuordnungenGeladenEvent.ABORTED : ZuordnungenGeladenEvent.FINISHED;
				notifyState(state, mError);
			} // try
		} // ZuordnungenLader.run()

		/**
		 * Lädt alle Zuordnungen.
		 * 
		 * @param zuordnungen Enumeration mit den zu ladenden Zuordnungen
		 */
		private void doLoad(Enumeration<? extends Zuordnung> zuordnungen) {
			while (!mAborted && zuordnungen.hasMoreElements()) {
				Zuordnung z = zuordnungen.nextElement();
				addZuordnung(z);
			} // while

			// Bei einer ResultEnumeration: nach Abbruch schließen, sonst deren Fehler übernehmen.
			if (zuordnungen instanceof ZuordnungsDienst.ResultEnumeration) {
				ZuordnungsDienst.ResultEnumeration<?> e = (ZuordnungsDienst.ResultEnumeration<?>) zuordnungen;
				if (mAborted) {
					e.close();
				} else {
					mError = e.getError();
				} // if
			} // if
		} // ZuordnungenLader.doLoad(Enumeration<? extends Zuordnung>)

		/**
		 * Lädt alle Zuordnungen.
		 * 
		 * @param i Iterator mit den zu verarbeitenden Zuordnungen
		 */
		private void doLoad(Iterator<? extends Zuordnung> i) {
			while (!mAborted && i.hasNext()) {
				Zuordnung z = i.next();
				addZuordnung(z);
			} // while
		} // ZuordnungenLader.doLoad(Iterator<? extends Zuordnung>)

		public void stopSoon() {
			mAborted = true;
		} // ZuordnungenLader.stopSoon()

		/**
		 * Verarbeitet das Hinzufügen der Zuordnung.
		 * 
		 * @param z Die Zuordnung.
		 */
		private void addZuordnung(Zuordnung z) {
			// So man will, das Objekt ebenfalls zwischenspeichern
			if (mLoadObjects) {
				// Both ids are loaded into the model's cache on the loader thread, so the table
				// later finds them there instead of loading on the event thread.
				FWUISID id = z.getUISID1();
				getFachObjekt(id);
				id = z.getUISID2();
				getFachObjekt(id);
			} // if

			mLoadedZuordnungen.add(z);
			// With a segment size of 0, e.g. an empty synchronous list, this condition never
			// holds, since the loop never runs.
			if (mLoadedZuordnungen.size() >= mSegmentSize) {
				handOver(mLoadedZuordnungen);
				mLoadedZuordnungen = new ArrayList<>(mSegmentSize);
			} // if
		} // ZuordnungenLader.addZuordnung(Zuordnung)
		
		/**
		 * Gibt die gesammelten Zuordnungen an den Browser weiter.
		 * 
		 * @param zuordnungen Die Zuordnungen als Liste; <code>null</code> löscht die Daten
		 */
		private void handOver(final List<? extends Zuordnung> zuordnungen) {
			// Model changes happen only on the event thread: directly if already there, otherwise
			// queued.
			if (SwingUtilities.isEventDispatchThread()) {
				if (zuordnungen == null)
					ZuordnungenBrowser.this.resetDaten();
				else
					ZuordnungenBrowser.this.addZuordnungen(zuordnungen);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (zuordnungen == null)
							ZuordnungenBrowser.this.resetDaten();
						else
							ZuordnungenBrowser.this.addZuordnungen(zuordnungen);
					} // run()
				} // Runnable
				); // invokeLater()
			} // if
		} // handOver(List<? extends Zuordnung>)

		/**
		 * Meldet den aktuellen Zustand zurück.
		 * 
		 * @param state Der Zustand
		 * @param error Ggf. auch Fehlerangabe
		 */
		private void notifyState(final int state, final Throwable error) {
			if (SwingUtilities.isEventDispatchThread()) {
				fireZuordnungenGeladen(state, error);
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						fireZuordnungenGeladen(state, error);
					} // run()
				} // Runnable
				); // invokeLater()
			} // if
		} // notifyState(int, Throwable)

	} // ZuordnungenLader
	
} // Klasse ZuordnungenBrowser
