package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.gui.SortedJTable;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Standardtabelle zur Anzeige von einer Ansammlung von <code>Adresse</code>
 * Instanzen.<br>
 * Diese Klasse bietet eine Ansicht (View) für eine <code>JTable</code>- 
 * Implementierung (Controller) und dem Model (<code>AdresseStandardTableModel</code>
 * - ebenfalls Controller-Methoden vorhanden). Die Methoden zum Bearbeiten
 * der Adressliste (wie z.B. das Hinzufügen einer Adresse) werden an das
 * zugrunde liegende Model weitergereicht.
 */
public final class AdresseStandardTable extends SortedJTable {
	/** */
	private static final long serialVersionUID = -748711429104848030L;

	// Table-Konfiguration
	private AdresseTableConfig mConfig;

	/**
	 * Konstruktor.
	 */
	public AdresseStandardTable() {
		this(new Vector<Adresse>(), new AdresseTableConfig());
	}
	
	/**
	 * Konstruktor.
	 * 
	 * @param adressen Liste von Adressen.
	 */
	public AdresseStandardTable(Vector<Adresse> adressen) {
		this(adressen, new AdresseTableConfig());
	}
	
	/**
	 * Konstruktor.
	 * 
	 * @param adressen Liste von Adressen
	 * @param config Konfiguration der Tabelle.
	 */
	public AdresseStandardTable(Vector<Adresse> adressen, AdresseTableConfig config) {
		// The model is built from config.getColumns() before mConfig is assigned, so the model's
		// columns and the config stay aligned only as long as the same config is used for both.
		super(new AdresseStandardTableModel(adressen, config.getColumns()));
		// AUTO_RESIZE_OFF must be set before any adjustWidth call, because adjustWidth returns
		// without effect in every other resize mode.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mConfig = config;
		// This runs after mConfig is assigned, since defaultColumnWidths reads the column widths
		// through getConfig().
		defaultColumnWidths();
	}
	

	/**
	 * Passt die Spaltenbreiten so an, dass sie die entsprechende Gesamtbreite
	 * ausfüllen. Ist nichts zu tun (keine positive Breite, keine Spalten oder
	 * automatische Größenanpassung aktiv), wird diese Methode ohne Effekt
	 * verlassen.
	 * 
	 * @param width Breite auf die die Spaltenbreite angepasst werden soll.
	 * @param sizeUp Breite darf vergrößert werden.
	 * @param sizeDown Breite darf verkleinert werden.
	 */
	public void adjustWidth(int width, boolean sizeUp, boolean sizeDown) {
		if (width <= 0 || getAutoResizeMode() != JTable.AUTO_RESIZE_OFF) return;
		final TableColumnModel colModel = getColumnModel();
		final int count = colModel.getColumnCount();
		if (count == 0) return;

		int totalWidth = 0;
		for (int i = 0; i < count; ++i) {
			final TableColumn col = colModel.getColumn(i);
			totalWidth += col.getPreferredWidth();
		}
		// Example: for a width of 500 and preferred widths 100, 150 and 200, the total is 450 and
		// the delta is 50.
		final int delta = width - totalWidth;
		if (delta == 0) return;
		if (delta > 0 && !sizeUp) return;
		if (delta < 0 && !sizeDown) return;
		
		// Differenz gleichmäßig auf alle Spalten verteilen.
		final int ink = delta / count;
		for (int i = 0; i < count; ++i) {
			final TableColumn col = colModel.getColumn(i);
			col.setPreferredWidth(col.getPreferredWidth() + ink);
		}
	}
	
	/**
	 * Stellt Spaltenbreiten auf Standardbreite - ohne Rücksicht auf die 
	 * Tabellenbreite.
	 */
	public void defaultColumnWidths() {
		final TableColumnModel colModel = getColumnModel();
		final AdresseTableColumn[] columns = getConfig().getColumns();

		final int count = getColumnCount();
		for (int i = 0; i < count; ++i) {
			final TableColumn col = colModel.getColumn(i);
			// The view index is mapped to the model index because the user may have reordered
			// columns, and the config array is indexed in model order.
			final int modelCol = convertColumnIndexToModel(i);
			final int w = columns[modelCol].getPreferredWidth();
			// A negative configured width means no default, so the current width is kept.
			if (w >= 0) col.setPreferredWidth(w);
		}
	}
	
	/**
	 * Setzt die <code>AdresseTableConfig</code>. Eventuell sind ein Abgleich 
	 * der Spaltenbreite und andere Anpassungen vorzunehmen, sofern sich 
	 * dadurch das gesamte Erscheinungsbild der Tabelle ändert.
	 * 
	 * @param config Konfiguration der Tabelle.
	 */
	public void setConfig(AdresseTableConfig config) {
		// The new model is built with the new config's columns, and mConfig is set to the new
		// config first, so defaultColumnWidths reads the new widths. Building the model also discards
		// the current column widths.
		mConfig = config;
		setModel(new AdresseStandardTableModel(getAdressen(), config.getColumns()));
		defaultColumnWidths();
		final Component parent = getParent();
		if (parent instanceof JViewport) {
			// The columns are only widened, never narrowed, so that the table fills the visible
			// viewport.
			adjustWidth(parent.getWidth(), true, false);
		}
	}
	
	/**
	 * Liefert die Konfiguration der Tabelle.
	 * 
	 * @return Konfiguration.
	 */
	public AdresseTableConfig getConfig() {
		return mConfig;
	}
	
	
	
	
	/**
	 * Setzt diese Adressliste auf die neue Liste der übergebenen
	 * Adressen. 
	 * 
	 * @param aAdressen Neue Adressliste
	 */
	public void setAdressen(Vector<Adresse> aAdressen) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.setAdressen(aAdressen);	
	}

	/**
	 * Liefert eine Liste aller angezeigten Adressen.
	 * 
	 * @return Liste derzeit angezeigter Adressen
	 */
	public Vector<Adresse> getAdressen() {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		return m.getAdressen();
	}

	/**
	 * Fügt eine Adresse zu der Liste der dieser Tabelle hinzu.
	 * 
	 * @param adresse Die Adresse, welche diese Tabelle anhängen soll
	 */
	public void addAdresse(Adresse adresse) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.addAdresse(adresse);
	}

	/**
	 * Fügt eine Liste von Adressen zu der Liste der dieser Tabelle hinzu.
	 * 
	 * @param adressen Eine Liste von Adressen, welche diese Tabelle anhängen soll
	 */
	public void addAdressen(List<? extends Adresse> adressen) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.addAdressen(adressen);
	}

	/**
	 * Entfernt eine Adresse aus der Liste der dieser Tabelle.
	 * 
	 * @param adresse Die Adresse, welche diese Tabelle entfernen soll
	 */
	public void removeAdresse(Adresse adresse) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.removeAdresse(adresse);
	}

	/**
	 * Entfernt eine Liste von Adressen aus der Liste der dieser Tabelle.
	 * 
	 * @param adressen Eine Liste von Adressen, welche diese Tabelle entfernen soll
	 */
	public void removeAdressen(List<?> adressen) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.removeAdressen(adressen);
	}
	
	/**
	 * Setzt eine Adresse innerhalb des Model auf den jetzigen Stand danach ganze
	 * Tabelle neu fetchen. Diese Methode eignet sich vor allem dafür, die Tabelle
	 * unabhängig von einem etwaigen TableModelListener aktualisieren zu können.
	 * 
	 * @param adresse Adresse, die im Table upgedated werden soll.
	 */
	public void adresseUpdated(Adresse adresse) {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.adresseUpdated(adresse);
	}

	/**
	 * Invalidiert alle Adressen vom Typ <code>AdresseImpl</code> und
	 * aktualisiert die Anzeige der Tabelle.
	 */
	public void actualize() {
		AdresseStandardTableModel m = (AdresseStandardTableModel)getRealModel();
		m.actualize();
	}

	/**
	 * Liefert die gerade angewählte Adresse.
	 * 
	 * @return Angewählte Adresse, <code>null</code> falls keine Zeile
	 *         ausgewählt ist.
	 */
	public Adresse getSelectedAdresse() {
		// The selection is in view order, since the view may be sorted, so it is mapped to a model
		// row before the address list is indexed. A selection of -1 is passed to the mapping, and
		// only a result of -1 counts as no selection.
		int row = mapRowIndexToModel(getSelectedRow());
		return (row == -1) ? null : getAdressen().elementAt(row);
	}

	/**
	 * Liefert alle selektierten Adressen.
	 * 
	 * @return Angewählte Adressen oder eine leere Liste.
	 */
	public Vector<Adresse> getSelectedAdressen() {
		int[] rows = getSelectedRows();
		Vector<? extends Adresse> adressen = getAdressen();
		Vector<Adresse> res = new Vector<Adresse>();
		for (int row : rows) {
			res.addElement(adressen.elementAt(mapRowIndexToModel(row)));
		}
		return res;
	}
}
