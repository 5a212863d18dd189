package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseImpl;

import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class AdresseStandardTableModel extends AbstractTableModel {

	/** */
	private static final long serialVersionUID = -4945612376633048245L;

	// Anzuzeigenden Adressen
	private Vector<Adresse> adressen;
	// Spalten
	private final AdresseTableColumn[] columns;

	/**
	 * Konstruktor.
	 */
	public AdresseStandardTableModel() {
		this(new Vector<Adresse>());
	}

	/**
	 * Konstruktor.
	 * 
	 * @param adressen Liste von Adressen.
	 */
	public AdresseStandardTableModel(Vector<Adresse> adressen) {
		// The passed Vector is kept, not copied, so changes made through the model are visible to
		// the caller and the other way round.
		this.adressen = adressen;
		this.columns = AdresseTableColumnsRepository.getDefaultInstance()
				.getDefaultColumns();
	}

	/**
	 * Konstruktor.
	 * 
	 * @param adressen Liste von Adressen.
	 * @param columns Spalten.
	 */
	public AdresseStandardTableModel(Vector<Adresse> adressen,
			AdresseTableColumn[] columns) {
		this.adressen = adressen;
		this.columns = columns;
	}

	/**
	 * Setzt diese Adressliste auf die neue Liste der übergebenen Adressen. 
	 * 
	 * @param neueAdressen Neue Adressliste
	 */
	public void setAdressen(Vector<Adresse> neueAdressen) {
		adressen = neueAdressen;
		fireTableDataChanged();
	}

	public AdresseTableColumn[] getColumns() {
		return columns;
	}

	/**
	 * Liefert eine Liste aller angezeigten Adressen.
	 * 
	 * @return Liste derzeit angezeigter Adressen
	 */
	public Vector<Adresse> getAdressen() {
		return adressen;
	}

	/**
	 * Fügt eine Adresse zu der Liste der dieser Tabelle hinzu.
	 * 
	 * @param adresse Die Adresse, welche diese Tabelle anhängen soll
	 */
	public void addAdresse(Adresse adresse) {
		adressen.addElement(adresse);
		int index = adressen.size() - 1;
		// The new element is always appended at the end, so only that last row is reported as
		// inserted.
		fireTableRowsInserted(index, index);
	}

	/**
	 * Fügt eine Liste von <code>Adresse</code>n zu der Liste der dieser 
	 * Tabelle hinzu.
	 * 
	 * @param adressen Liste von <code>Adresse</code>n, welche diese 
	 *                 Tabelle anhängen soll
	 */
	public void addAdressen(List<? extends Adresse> adressen) {
		// An empty list fires no event, which also avoids an insert range whose last row comes
		// before its first.
		if (adressen.size() > 0) {
			// The insert range is computed from the size before and after addAll. For example, 3
			// rows plus 2 new ones gives rows 3 to 4.
			int first = this.adressen.size();
			this.adressen.addAll(adressen);
			int last = this.adressen.size() - 1;
			fireTableRowsInserted(first, last);
		}
	}

	/**
	 * Entfernt eine Adresse aus der Liste der dieser Tabelle.   
	 * 
	 * @param adresse Die Adresse, welche diese Tabelle entfernen soll
	 */
	public void removeAdresse(Adresse adresse) {
		adressen.removeElement(adresse);
		// A full data change is fired because the index of the removed row is not known. It is
		// fired even when nothing was removed.
		fireTableDataChanged();
	}

	/**
	 * Entfernt eine Liste von Adressen aus der Liste der dieser Tabelle.
	 * 
	 * @param adressen Eine Liste von Adressen, welche diese Tabelle entfernen soll
	 */
	public void removeAdressen(List<?> adressen) {
		if (adressen.size() > 0) {
			for (Object name : adressen) {
				this.adressen.removeElement(name);
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Setzt eine Adresse innerhalb des Model auf den jetzigen Stand danach 
	 * ganze Tabelle neu fetchen. Diese Methode eignet sich vor allem dafür,
	 * die Tabelle unabhängig von einem etwaigen <code>TableModelListener</code>
	 * aktualisieren zu können.
	 * 
	 * @param adresse Adresse, die im Table upgedated werden soll.
	 */
	public void adresseUpdated(Adresse adresse) {
		// A null address or an address without an ID replaces nothing, but the table is still
		// refreshed.
		final Object id = (adresse == null) ? null : adresse.getID();
		if (id != null) {
			final int size = adressen.size();
			for (int i = 0; i < size; ++i) {
				final Adresse existing = adressen.elementAt(i);
				if (existing == null) continue;
				if (id.equals(existing.getID())) {
					// Every entry with a matching ID is replaced, not only the first one.
					adressen.setElementAt(adresse, i);
				}
			}
		}
		fireTableDataChanged();
	}

	/**
	 * Invalidiert alle Adressen vom Typ <code>AdresseImpl</code> und
	 * aktualisiert die Anzeige der Tabelle.
	 */
	public void actualize() {
		for (Object obj : adressen) {
			if (obj instanceof AdresseImpl) {
				((AdresseImpl)obj).invalidate();
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return adressen.size();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return columns[columnIndex].getName();
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final Adresse adresse = getRowObject(rowIndex);
		try {
			// Any failure in a column accessor, including an Error, shows as an empty cell, so one
			// broken column cannot stop the table from painting.
			return columns[columnIndex].getValue(adresse);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Liefert das Objekt, welches die übergebene Zeile verkörpert.
	 * 
	 * @param rowIndex Angegebene Zeile.
	 * 
	 * @return <code>Adresse</code>, welche in der Zeile <code>rowIndex</code>
	 *         angezeigt wird.
	 */
	public Adresse getRowObject(int rowIndex) {
		final Adresse adresse = adressen.elementAt(rowIndex);
		return adresse;
	}
}
