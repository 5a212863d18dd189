/*
 * Read-only table model that shows one bank institute per list entry in six columns. The list is
 * held by reference, and `setKreditinstitute` swaps it and tells listening tables to reload.
 * `getValueAt` picks a getter by column index and turns any throwable from that getter into an
 * empty cell.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

@Deprecated(forRemoval = true, since = "2022")
final class KreditinstitutStandardTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 4613592166986028663L;

  /**
   * The order here must match the `case` indices in `getValueAt`; for example index 4 is "PAN" and
   * reads `getPAN`.
   */
  private static final String[] columnName = new String[] { "BLZ", "Bank", "Ort", "Staat",
      "PAN", "BIC"
  };

  /**
   * Eine Liste der Kreditinstitute-Objekte.
   */
  private Vector<Kreditinstitut> kreditinstitute;

  /**
   * Ersatzkonstruktor.
   */
  public KreditinstitutStandardTableModel()
  {
    this(new Vector<Kreditinstitut>());
  }

  public KreditinstitutStandardTableModel(Vector<Kreditinstitut> kreditinstitute)
  {
    this.kreditinstitute = kreditinstitute;
  }

  public void setKreditinstitute(Vector<Kreditinstitut> kreditinstitute)
  {
    this.kreditinstitute = kreditinstitute;
    // Without this event, an attached JTable would keep showing the rows of the previous list.
    fireTableDataChanged();
  }

  public Vector<Kreditinstitut> getKreditinstitute()
  {
    return kreditinstitute;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  @Override
  public int getRowCount()
  {
    // The list must not be null, or this call throws a NullPointerException.
    return kreditinstitute.size();
  }

  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  @Override
  public int getColumnCount()
  {
    return columnName.length;
  }

  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int columnIndex)
  {
    return columnName[columnIndex];
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    return false;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object value;
    // The row is fetched outside the try block, so an out-of-range row index still throws rather
    // than yielding null.
    Kreditinstitut kreditinstitut = getRowObject(rowIndex);
    try
    {
      switch (columnIndex)
      {
        case 0:
          value = kreditinstitut.getID();
          break;
        case 1:
          value = kreditinstitut.getLangname();
          break;
        case 2:
          value = kreditinstitut.getOrtsname();
          break;
        case 3:
          value = kreditinstitut.getStaat();
          break;
        case 4:
          value = kreditinstitut.getPAN();
          break;
        case 5:
          value = kreditinstitut.getBIC();
          break;
        default:
          // A column index outside 0..5 gives an empty cell instead of an exception.
          value = null;
      }
    }
    catch (Throwable t)
    {
      // Any throwable raised while reading the field shows as an empty cell, so one bad object
      // cannot break table painting.
      value = null;
    }
    return value;
  }

  public Kreditinstitut getRowObject(int rowIndex)
  {
    // `Vector.get` throws `ArrayIndexOutOfBoundsException` for an index outside 0..size-1.
    Kreditinstitut kreditinstitut = kreditinstitute.get(rowIndex);
    return kreditinstitut;
  }
}
