/*
 * Prefills and locks the dialog for a new detail row from the current master row. While the dialog
 * is in use, it keeps filling dependent columns. initValues copies each non-null master value into
 * the satellite column that matches its linked detail column, then runs the automatic fill hooks.
 * modifyColumnDescs marks the same linked columns with editable 0. tableChanged reacts to user
 * updates by refilling empty mask-pane columns. All of this is skipped for external creation.
 */
package xcnf.core.view.creator;

import javax.swing.event.TableModelEvent;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.ViewTableModelEvent;

/**
 * Erweiterung des SimpleCreators für Linkviews
 */
public class SimpleLinkCreator extends SimpleCreator {

  @Override
  public void initValues(ViewSatellite sat) {
    // Only creation inside an existing panel copies master values; external creation leaves the
    // satellite as the dialog created it.
    if (myExtern) {
      return;
    }

// Listener im Satellitenmodel deaktivieren
    ViewModel satM = sat.getMasterBaseModel();
    // Keeps the writes below from notifying the satellite model's listeners one by one.
    satM.setListenersDisabled(true);
    ViewModel viewModel = myViewPanel.getViewModel();
    ViewSatellite master = viewModel.getSatellite();
    int[] masterIndex = viewModel.getMasterIndex();
    int[] detailIndex = viewModel.getDetailIndex();

    // masterIndex and detailIndex are parallel arrays, for example {2} and {0} copy master column
    // 2 into the satellite column named like detail column 0.
    if (masterIndex != null && detailIndex != null && master != null) {
      int length = masterIndex.length;
      for (int i = 0; i < length; i++) {
        Object value = master.getValueAt(masterIndex[i]);
        if (value != null) {
          AbstractColumnDesc columnDesc = viewModel.getColumnDesc(detailIndex[i]);
          int satIndex = sat.findColumn(columnDesc.columnName);
          if (satIndex != -1) {
            sat.setValueAt(value, satIndex);
          }
        }
      }
      // Linked values go in first, so single-value lookups and dependent fills can build on them.
      initSingleValues(sat);
      setDependentValues(sat);
    }

// Listener im Satellitenmodel wieder aktivieren
    satM.setListenersDisabled(false);
  }

  /**
   * setzt in den 'sat' alle Spaltenwerte, für die Automatismen greifen
   */
  protected void initSingleValues(ViewSatellite sat) { }

  /**
   * setzt in den 'sat' alle Spaltenwerte, die von den Editoren
   * bestimmt werden, nachdem der Anwender eine Spalte geändert hat
   */
  protected void setDependentValues(ViewSatellite sat) { }

  /**
   * setzt in den 'viewModel' alle Spaltenwerte, die von den Editoren
   * bestimmt werden, nachdem der Anwender eine Spalte geändert hat
   */
  private void updateDependentValues(ViewModel viewModel, int exclColumn) {
// Listener deaktivieren
    viewModel.removeTableModelListener(this);
    // Removing this listener and disabling listeners keeps the writes from setSingleValue from
    // calling tableChanged again.
    viewModel.setListenersDisabled(true);
    AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
    boolean changed = true;
    while (changed) {
      changed = false;
      for (int k = 0; k < cds.length; k++) {
        // Only row 0 is filled; the column the user just changed is skipped, so the user's own
        // edit is never overwritten.
        if (k != exclColumn && cds[k].maskPane != null && viewModel.getValueAt(0, k) == null) {
          if (setSingleValue(viewModel, 0, cds[k].columnName) && viewModel.getValueAt(0, k) != null) {
            changed = true;
          }
        }
      }
    }
// Listener wieder aktivieren
    if (viewModel.setListenersDisabled(false)) {
      // Firing the event, registering this listener again and selecting the first row happen only
      // when re-enabling reports true.
      viewModel.fireEvent();
      viewModel.addTableModelListener(this);
      ViewPanel viewPanel = viewModel.getViewPanel();
      if (viewPanel != null) {
        ViewPanels.selectFirstRowOf(viewPanel);
      }
    }
  }

  @Override
  public void modifyColumnDescs(String ignored, AbstractColumnDesc[] cds) {
    if (myExtern) {
      return;
    }

    ViewModel viewModel = myViewPanel.getViewModel();
    ViewSatellite master = viewModel.getSatellite();
    int[] masterIndex = viewModel.getMasterIndex();
    int[] detailIndex = viewModel.getDetailIndex();
    if (masterIndex != null && detailIndex != null && master != null) {
      int length = masterIndex.length;
      for (int i = 0; i < length; i++) {
        Object value = master.getValueAt(masterIndex[i]);
        if (value != null) {
          AbstractColumnDesc columnDesc = viewModel.getColumnDesc(detailIndex[i]);
          int cdIndex = ColumnDescs.findColumnIndexByName(cds, columnDesc.columnName);
          if (cdIndex != -1) {
            // Applies to the same columns that initValues fills from the master, the ones with a
            // non-null master value.
            cds[cdIndex].editable = 0;
          }
        }
      }
    }
  }

  @Override
  public void tableChanged(TableModelEvent event) {
    if (event instanceof ViewTableModelEvent evt) {
      // Only updates trigger the refill. getColumn gives the edited column as the one to skip, and
      // ALL_COLUMNS, which is -1, matches no index, so no column is skipped.
      if (evt.getType() != TableModelEvent.UPDATE) {
        return;
      }
      updateDependentValues((ViewModel) event.getSource(), event.getColumn());
    }
  }

}
