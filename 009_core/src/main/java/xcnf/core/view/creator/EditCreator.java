package xcnf.core.view.creator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Version, die Focus auf bestimmte Spalte legt und deren Editor direkt startet.
 * Parameter ist "t <column>" für Edit in Datenansicht (ViewTable) oder
 * "m <column>" für Edit in Masken (MaskTabs).
 *
 */
public final class EditCreator extends SimpleCreator {
  private boolean editTable;
  private String columnName;

  /**
   * Accepts "t <column>", "m <column>" or just "<column>"; a lone column leaves editTable
   * unchanged (false by default). A mode token without a following column throws
   * NoSuchElementException.
   */
  @Override
  public void parseParams(String params) {
    if (params == null) {
      return;
    }
    StringTokenizer tokenizer = new StringTokenizer(params);
    String token = tokenizer.nextToken();
    switch (token) {
      case "t":
        editTable = true;
        break;
      case "m":
        editTable = false;
        break;
      default:
        columnName = token;
        return;
    }
    columnName = tokenizer.nextToken();
  }

/**
 * Externes Anlegen wird nicht unterstützt.
 */
  @Override
  public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod) { }

  /**
   * Neue Zeile anlegen und dort Editor direkt starten, ohne viewSatellite
   */
  @Override
  public void create(ViewPanel panel) {
// Anzahl der Zeilen vorm Einfügen merken
    ViewModel viewModel = panel.getViewModel();
    // Row count is remembered so a refused or failed insert can be detected by an unchanged count.
    int rows = viewModel.getRowCount();
    panel.doInsert();

// Neuen Datensatz nicht eingefügt, dann abbrechen
    if (rows == viewModel.getRowCount()) {
      return;
    }
    // An unknown column name ends the create silently after the row is inserted.
    int column = viewModel.findColumn(columnName);
    if (column == -1) {
      return;
    }

// Edit in Tabelle oder Maske?
    if (editTable) {
      panel.getOptionalJTable().ifPresent(t -> configureEditTable(t, panel, column));
    }
    else {
      // Row -1 is passed to the mask tabs as given; only the column is targeted.
      panel.getHorizontalTabbedPane().setFocusAt(-1, column);
    }
  }

  private static void configureEditTable(JTable table, ViewPanel panel, int column) {
    int tableIndex = table.convertColumnIndexToView(column);
    if (tableIndex == -1) {
      return;
    }

// Focus auf die betroffene Spalte legen
    ViewModel viewModel = panel.getViewModel();
    // The new row is assumed to be the last one in the model.
    int row = viewModel.getRowCount() - 1;

// Edit auf Table starten und Editorkomponente finden
    MouseEvent evt = new MouseEvent(table, 0, 0L, 0, 0, 0, 2, false);
    table.editCellAt(row, tableIndex, evt);
    TableCellEditor cellEditor = table.getCellEditor(row, tableIndex);
    // List editors need their own start call; other editors only get their component focused.
    if (cellEditor instanceof KeylistEditor keylistEditor) {
      keylistEditor.startCellEditing();
    }
    else if (cellEditor instanceof LovEditor lovEditor) {
      lovEditor.startCellEditing();
    }
    else {
      Component component = cellEditor.getTableCellEditorComponent(table, viewModel.getValueAt(row, column), true, row, tableIndex);

// Editorkomponente explizit fokussieren
      if (component != null) {
        component.requestFocus();
      }
    }
  }

  @Override
  public boolean isExtern() {
    // Always false, even after openAndCreate, which does nothing here.
    return false;
  }

  @Override
  public boolean mayIgnore() {
    // Unlike the default creator, this one may not be ignored.
    return false;
  }

}
