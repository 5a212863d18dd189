package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.util.HashMap;

import javax.swing.SwingUtilities;

/**
 * Table model over a GOSetAdapter with one row adapter per business object, created lazily and
 * cached in mRowMap. The column layout comes only from the master row, which is built once with a
 * null object.
 */
public class GeschaeftsobjektTableModel<G extends Geschaeftsobjekt>
		extends AbstractTableRowContainer
		implements GeschaeftsobjektSetChangeListener {

	/**
	 * UID für Swing-Serialization
	 */
	private static final long serialVersionUID = 3167190644385522342L;

	/**
	 * Das anzuzeigende GOSet.
	 */
	private GOSetAdapter<G> myGOSet = null;
	/**
	 * Element, das sein Selektions-Modell zur Verfügung stellt, damit z.B. auf
	 * Änderungen bei der Selektion reagiert werden kann.
	 */
	private GeschaeftsobjektSetView<?> mSetView;
	/**
	 * Fabrik für die GeschaeftsobjektViewController.
	 */
	private final GeschaeftsobjektRowAdapterFactory<? super G> myRowFactory;
	/**
	 * true, wenn ViewController mit Eingabemöglichkeit geliefert werden sollen.
	 */
	private final boolean wantEdit;
	/**
	 * Master-Viewcontroller für alle Rows.
	 */
	private final GeschaeftsobjektRowAdapter<? super G> mMasterRow;
	/**
	 * Map zum Zwischenspeichern der Viewcontroller der Zeilen - zum Mitführen
	 * der Änderungen.
	 */
	private final HashMap<G, GeschaeftsobjektRowAdapter<? super G>> mRowMap = new HashMap<>();
	/**
	 * Anzahl der Zeilen
	 */
	private int mRowCount;

	/**
	 * Anzahl der Spalten
	 */
	private final int mColumnCount;

	/**
	 * true, wenn in der laufenden Event-Folge Zeilen hinzukamen oder wegfielen.
	 */
	private transient boolean mStructureChanged;

	/**
	 * Konstruktor.
	 * 
	 * @param isEditable
	 *            true, wenn ViewController mit Eingabemöglichkeit geliefert
	 *            werden sollen
	 * @param set
	 *            das anzuzeigende GOSet
	 * @param rowFactory
	 *            Fabrik für die GeschaeftsobjektViewController
	 */
	public GeschaeftsobjektTableModel(boolean isEditable,
			GOSetAdapter<G> set, 
			GeschaeftsobjektRowAdapterFactory<? super G> rowFactory) {
		super(isEditable);
		myRowFactory = rowFactory;
		wantEdit = isEditable;

		// The master row is created before setGOSetAdapter because mColumnCount and checkRows
		// depend on it. It must be able to handle a null object.
		mMasterRow = myRowFactory.createGeschaeftsobjektViewController(null, 
				wantEdit);
		mMasterRow.initRowAdapter(this, true);
		mColumnCount = mMasterRow.getColumnCount();
		setGOSetAdapter(set);
	}

	/**
	 * Returns the set the swing model has been built upon
	 * 
	 * @return the set the swing model has been built upon
	 */
	public GOSetAdapter<G> getGOSetAdapter() {
		return myGOSet;
	}

	/**
	 * Dropping the cached row adapters first keeps stale adapters of the old set from being
	 * reused. The listener is moved so that only the current set notifies this model. A null set
	 * is not accepted.
	 */
	public void setGOSetAdapter(GOSetAdapter<G> set) {
		mRowMap.clear();
		if (myGOSet != null) {
			myGOSet.removeGeschaeftsobjektSetChangeListener(this);
		}
		myGOSet = set;
		myGOSet.addGeschaeftsobjektSetChangeListener(this);
		applyFilter(myGOSet);
	}

	/**
	 * Wendet den Filter zum Bestimmen der Row-Anzahl an.
	 */
	protected void applyFilter(GOSetAdapter<G> set) {
		// The row count is cached here and only refreshed when applyFilter runs, so getRowCount
		// can lag behind the set until the next change event is handled.
		mRowCount = set.size();
	}

	/**
	 * Überschrieben, um eine Änderung an das GOSet weiterzuleiten.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		final TableRow row;
		try {
			// A row index outside the set is ignored rather than reported, so writes to vanished
			// rows are silently dropped.
			row = getRow(rowIndex);
		} catch (IndexOutOfBoundsException ex) {
			return;
		}
		final Geschaeftsobjekt go = getGeschaeftsobjekt(rowIndex);
		row.setObjectAt(aValue, columnIndex);
		// Notifying the set after the write lets all its listeners, including this model, refresh.
		// That notification drops the cached adapter for this object.
		myGOSet.fireContainedChanged(go);
	}

	/**
	 * Liefert den GeschaeftsobjektRowAdapter aus der zwischengespeicherten Map
	 * mRowMap für die übergebene Zeile. Wenn für die Zeile noch kein
	 * ViewController geliefert wurde, wird der mit der Fabrik erzeugt.
	 * 
	 * @param i
	 *            Zeilennummer
	 * @return der ViewController zur übergebenen row
	 */
	@Override
	public final GeschaeftsobjektRowAdapter<? super G> getRow(
			int i) throws IndexOutOfBoundsException {
		// The business object is the cache key, so its equals and hashCode decide whether two rows
		// share one adapter. Objects that compare equal share one adapter.
		final G obj = getGeschaeftsobjektIntern(i);
		GeschaeftsobjektRowAdapter<? super G> result =
				mRowMap.get(obj);
		if (result != null) {
			return result;
		}
		result = myRowFactory.createGeschaeftsobjektViewController(obj,
				wantEdit);
		// A row adapter is initialised as a non-master row before it is cached, so it is never
		// handed out half-initialised.
		result.initRowAdapter(this, false);
		mRowMap.put(obj, result);
		return result;
	}

	/**
	 * Liefert den ViewController für die row, null, wenn rowIndex ungültig ist.
	 */
	public final GeschaeftsobjektRowAdapter<? super G> getViewController(int row) {
		try {
			return getRow(row);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	@Override
	public final GeschaeftsobjektRowAdapter<? super G> getMasterRow() {
		return mMasterRow;
	}

	/**
	 * Liefert die Anzahl der Spalten.
	 */
	@Override
	public final int getColumnCount() {
		return mColumnCount;
	}

	/**
	 * Liefert die Spaltenbeschriftung der Spalte mit Index i.
	 */
	@Override
	public final String getColumnName(int i) {
		return mMasterRow.getColumnName(i);
	}

	/**
	 * Returns the number of rows stored in myGOSet.
	 */
	@Override
	public int getRowCount() {
		return mRowCount;
	}

	/**
	 * Returns the instance belonging to rowIndex if inside bounds, null
	 * otherwise.
	 */
	public final G getGeschaeftsobjekt(int rowIndex) {
		try {
			return getGeschaeftsobjektIntern(rowIndex);
		} catch (IndexOutOfBoundsException ex) {
			return null;
		}
	}

	/**
	 * Liefert das Geschäftsobjekt für die Anzeige in rowIndex.
	 */
	protected G getGeschaeftsobjektIntern(
			int rowIndex) throws IndexOutOfBoundsException {
		return myGOSet.elementAt(rowIndex);
	}

	public final GeschaeftsobjektSetView<?> getGOSetView() {
		return mSetView;
	}

	public final void setGOSetView(GeschaeftsobjektSetView<?> view) {
		mSetView = view;
	}

	/**
	 * Lässt alle geänderten Geschaeftsobjekte überprüfen.
	 * 
	 * @param result
	 *            StringBuilder, in den die Fehlermeldungen geschrieben werden
	 * @return true, wenn keine Fehler auftraten
	 */
	public final boolean checkRows(StringBuilder result) {
		return checkRows(result, null);
	}

	/**
	 * Lässt alle geänderten Geschaeftsobjekte überprüfen. Bricht beim ersten
	 * Fehler ab.
	 * 
	 * @param result
	 *            StringBuilder, in den die Fehlermeldungen geschrieben werden
	 * @param view
	 *            Falls nicht null, wird für das erste Geschäftsobjekt, dessen
	 *            Überprüfung fehlschlägt, {@code setSelectedGeschaeftsobjekt}
	 *            aufgerufen.
	 * @return true, wenn keine Fehler auftraten
	 */
	public boolean checkRows(StringBuilder result, GeschaeftsobjektSetView<?> view) {
		final int rowCount = getRowCount();
		for (int row = 0; row < rowCount; ++row) {
			// Only modified rows are checked, in row order. The first failing row stops the loop,
			// so result holds only that row's messages.
			final G go = getGeschaeftsobjekt(row);
			if (go != null && 
					mMasterRow.isRowModified(go) &&
					!mMasterRow.checkRow(go, result)) {
				if (view != null) {
					view.setSelectedGeschaeftsobjekt(go);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * The basis model listens to its basis set to synchronize accordingly.
	 * Events arriving outside the event dispatch thread are passed on to it.
	 * 
	 * @param e
	 *            GeschaeftsobjektSetChangeEvent to be processed
	 */
	public void geschaeftsobjektSetChanged(final GeschaeftsobjektSetChangeEvent e) {
		// Swing models may only be changed on the event dispatch thread. Events from other threads
		// are queued there in order.
		if (SwingUtilities.isEventDispatchThread()) {
			handleChange(e);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					handleChange(e);
				}
			});
		}
	}

	/**
	 * Gibt die Änderung an die Viewcontroller der Zeilen weiter.
	 * 
	 * @param e
	 *            Event für die Änderung
	 */
	protected void handleChange(GeschaeftsobjektSetChangeEvent e) {
		// The row count is refreshed before anything else, so the table events below report the
		// new size.
		applyFilter(myGOSet);
		if (e != null) {
			final Geschaeftsobjekt obj = e.getGeschaeftsobjekt();
			if (obj == null || e.isSetChanged()) {
				// A change without an object, or to the whole set, invalidates every cached
				// adapter. A removed or changed object invalidates only its own adapter.
				mRowMap.clear();
			} else if (e.isRemoved() || e.isContainedChanged()) {
				mRowMap.remove(obj);
			}
			// Batches marked with moreFollows fire a single table event at the end. Only batches of
			// contained changes keep the row structure, so only they fire a plain row update.
			if (!e.isContainedChanged()) {
				mStructureChanged = true;
			}
			if (!e.moreFollows()) {
				// erst nach dem letzten Event einer Folge die Tabelle benachrichtigen
				if (!mStructureChanged && getRowCount() > 0) {
					// Only fired for a non-empty table.
					fireTableRowsUpdated(0, getRowCount() - 1);
				} else {
					fireTableDataChanged();
				}
				mStructureChanged = false;
			}
		} else {
			// wir rechnen erstmal mit dem ungünstigsten und
			// löschen alles
			fireTableDataChanged();
		}
	}
}
