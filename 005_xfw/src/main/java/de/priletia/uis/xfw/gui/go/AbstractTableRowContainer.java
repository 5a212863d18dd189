/*
 * Serves as a Swing table model whose columns come from a master row and whose cells come from row
 * objects. Column count, class, name, width hints and visibility are read from the master row.
 * Editability and values are read from the row at each index, and row count and lookup are left to
 * subclasses. A container-wide edit flag is passed into each row's own check. Out-of-range rows
 * yield false or null, or are ignored, instead of raising an exception. The width helpers apply
 * the master row's hints to a JTable and hide or restore columns.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.gui.TableUtil;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabellenmodell, dessen Spalten von einer Master-Zeile und dessen Zellen von Tabellenzeilen geliefert werden.
 */
public abstract class AbstractTableRowContainer extends AbstractTableModel implements TableRowContainer {

	private static final long serialVersionUID = 3811115200581176171L;

	/**
	 * Read only in isCellEditable. Changing it fires no table event.
	 */
	private boolean isEditable = false;

	/**
	 * Initialisiert Objekt.
	 * @param isEditable true, wenn Modell Edieren erlauben soll
	 */
	public AbstractTableRowContainer(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * Merkt an, ob Modell Edieren erlauben soll.
	 * @param isEditable true, wenn Modell Edieren erlauben soll
	 */
	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	/**
	 * @return liefert, ob Modell Edieren erlauben soll.
	 */
	public boolean getIsEditable() {
		return isEditable;
	}

	@Override
	public abstract int getRowCount();

	@Override
	public int getColumnCount() {
		return getMasterRow().getColumnCount();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return getMasterRow().getColumnClass(columnIndex);
	}

	@Override
	public String getColumnName(int i) {
		return getMasterRow().getColumnName(i);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		try {
			TableRow row = getRow(rowIndex);
			// The row combines the container flag with its own rule.
			// AbstractGeschaeftsobjektRowAdapter, for example, returns flag && isEditable(column).
			return row.isEditable(columnIndex, getIsEditable());
		} catch (final IndexOutOfBoundsException ex) {
			return false;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			TableRow row = getRow(rowIndex);
			return row.getObjectAt(columnIndex);
		} catch (final IndexOutOfBoundsException ex) {
			return null;
      } catch (final Throwable ex) {
         // Any other failure from the row is printed and shown as an empty cell, so one bad cell
         // does not abort painting.
         ex.printStackTrace();
			return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		TableRow row;
		try {
			row = getRow(rowIndex);
		} catch (final IndexOutOfBoundsException ex) {
			return;
		}

		row.setObjectAt(aValue, columnIndex);
		// Notifies listeners that all data changed, not just the edited cell.
		fireTableDataChanged();
	}

	@Override
	public abstract TableRow getRow(int rowIndex) throws IndexOutOfBoundsException;

	@Override
	public abstract TableMasterRow getMasterRow();

	public final int getPreferredColumnWidth(int i) {
		return getMasterRow().getPreferredColumnWidth(i);
	}

	public final float getPreferredColumnChars(int i) {
		return getMasterRow().getPreferredColumnChars(i);
	}

	public final boolean isColumnVisible(int col) {
		return getMasterRow().isColumnVisible(col);
	}

   public void defaultColumnWidths(JTable table) {
      final TableColumnModel colModel = table.getColumnModel();
      final int count = getColumnCount();
      for (int i = 0; i < count; i++) {
         final TableColumn col = colModel.getColumn(i);
         // Hints are looked up by model index because the view may have reordered columns.
         final int modelCol = table.convertColumnIndexToModel(i);
         // Breite adaption
         final float chars = getPreferredColumnChars(modelCol);
         // A non-negative character count takes precedence. A negative value falls back to the
         // pixel width hint.
         if (chars >= 0)
            TableUtil.adaptPreferredColChars(table, col, chars);
         else {
            final int width = getPreferredColumnWidth(modelCol);
            TableUtil.adaptPreferredColWidth(col, width);
         }
      }

      handleColumnsVisibility(table);
   }

	/**
	 * Sichtbarkeit der Spalte mit Spaltenbreite Null sowie
	 * Setzung der Breite bei Spalten anpassen
	 * @param table Tabelle, deren Spalten angepasst werden
	 */
	public void handleColumnsVisibility(JTable table) {
		final TableColumnModel colModel = table.getColumnModel();
      final int count = getColumnCount();
		for (int i = 0; i < count; i++) {
			final TableColumn col = colModel.getColumn(i);
			final int modelCol = table.convertColumnIndexToModel(i);
			final boolean visible = isColumnVisible(modelCol);
			final int width = col.getWidth();
			// A column is hidden by pinning its minimum, preferred and maximum widths to 0, so a
			// width of 0 marks it as hidden.
			if (!visible && width > 0) {
				col.setMinWidth(0);
				col.setPreferredWidth(0);
				col.setMaxWidth(0);
			} else if (visible && width == 0) {
				col.setMaxWidth(Integer.MAX_VALUE);
				col.setMinWidth(15);
            // Breite adaption
            final float chars = getPreferredColumnChars(modelCol);
            if (chars >= 0)
               TableUtil.adaptPreferredColChars(table, col, chars);
            else {
               final int prefWidth = getPreferredColumnWidth(modelCol);
               TableUtil.adaptPreferredColWidth(col, prefWidth);
            }
			}
		}
	}
}
