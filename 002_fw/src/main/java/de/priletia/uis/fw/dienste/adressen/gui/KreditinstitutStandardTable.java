/*
 * Shows bank institutes in a sortable, single-selection table backed by
 * `KreditinstitutStandardTableModel`, with a preferred width of at least 600 pixels. The data list
 * is replaced through the model, and the selected row is translated from its view position to its
 * model position.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.gui.SortedJTable;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

@Deprecated(forRemoval = true, since = "2022")
final class KreditinstitutStandardTable extends SortedJTable
{
  private static final long serialVersionUID = -3284126572075935745L;

  /**
   * Ersatzkonstruktor.
   */
  public KreditinstitutStandardTable()
  {
    this(new Vector<Kreditinstitut>());
  }

  public KreditinstitutStandardTable(Vector<Kreditinstitut> kreditinstitute)
  {
    super(new KreditinstitutStandardTableModel(kreditinstitute));
    setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    Dimension d = getPreferredScrollableViewportSize();
    // The preferred viewport width is only raised to 600, never lowered, and the preferred height
    // is kept.
    if (d.width < 600)
    {
      setPreferredScrollableViewportSize(new Dimension(600, d.height));
    }
  }

  public void setKreditinstitute(Vector<Kreditinstitut> kreditinstitute)
  {
    // The constructor always installs a `KreditinstitutStandardTableModel`, so this cast holds as
    // long as no other model is set on the table.
    KreditinstitutStandardTableModel m = (KreditinstitutStandardTableModel) getRealModel();
    m.setKreditinstitute(kreditinstitute);
  }

  public Vector<Kreditinstitut> getKreditinstitute()
  {
    KreditinstitutStandardTableModel m = (KreditinstitutStandardTableModel) getRealModel();
    return m.getKreditinstitute();
  }

  public Kreditinstitut getSelectedKreditinstitut()
  {
    int row = getSelectedRow();
    // The view row can differ from the list index once the table is sorted. It is mapped to the
    // model index before indexing the list, and it yields null when no row is selected.
    return (row == -1) ? null : getKreditinstitute().get(mapRowIndexToModel(row));
  }
}
