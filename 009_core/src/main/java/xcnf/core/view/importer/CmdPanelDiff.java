/*
 * Compares the rows of an import table model with a master table model and copies selected import
 * rows into the master. Rows are paired by a key built from the match-key columns, and each row
 * gets two control flags, $NO_MATCH and $EQUAL. Details highlights the attributes that differ.
 * Transfer copies each selected import row as a new master row or as an update of its paired row.
 * setModels must be called first, and setMatchKey before setImportIndex, because the insert index
 * is merged with the match key. A map from key to master base row is built on first use and shared
 * by comparison, details and transfer; insert adds its new rows to it.
 */
package xcnf.core.view.importer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.DiffRenderer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.ViewTable;

public final class CmdPanelDiff extends AbstractCmdPanel {

  private static final long serialVersionUID = 1;

  /**
   * Result codes of compareRow: IS_EQUAL means every present column matches, IS_MATCHING means the
   * key matches but some value differs, and IS_NEW means the master has no row with that key.
   */
  private static final int IS_EQUAL = 1;
  private static final int IS_MATCHING = 2;
  private static final int IS_NEW = 3;

  /**
   * Names of the boolean control columns written in both models; elsewhere the code counts the
   * last two master columns as control columns and leaves them out of comparisons.
   */
  private static final String EQUAL_COLUMN = "$EQUAL", NO_MATCH_COLUMN = "$NO_MATCH";

  private ViewModel masterModel, importModel;
  /**
   * myMatchKey holds the column indices that form a row key; myInsertIndex lists the columns
   * written when a row is inserted into the master.
   */
  private int[] myInsertIndex, myMatchKey;
  /**
   * Per-column difference flags, allocated once and refilled for every row shown in details; both
   * renderers receive this same array.
   */
  private boolean[] myDiff;

  /**
   * Maps a row key to its master base row. A later master row with the same key replaces an
   * earlier one, so the last duplicate wins.
   */
  private Map<String, Integer> myHt;

  /** Konstruiert einen CmdPanelDiff */
  public CmdPanelDiff() {
    super(new BorderLayout());
  }

  /** Initialisiert das CmdPanelDiff */
  @Override
  public void init() {
    JPanel buttonPanel = new JPanel();
    JButton diffButton = new XJButton("Vergleichen");
    diffButton.addActionListener(e -> doDiff());
    Action detailAction = new AbstractAction("Details") {
      private static final long serialVersionUID = 1;

      @Override
      public void actionPerformed(ActionEvent e) {
        doDetails();
      }
    };
    // The same action also backs the Details button, so both trigger doDetails.
    getViewPanel().getActionHandler().add(detailAction, 4);
    JButton transferButton = new XJButton();
    transferButton.setText("\u00dcbernehmen");
    transferButton.addActionListener(e -> doTransfer());

    buttonPanel.add(diffButton);
    buttonPanel.add(new XJButton(detailAction));
    buttonPanel.add(transferButton);
    add(buttonPanel, BorderLayout.CENTER);
  }

  void setModels(ViewModel master, ViewModel imp) {
    masterModel = master;
    importModel = imp;
  }

  /**
   * With no index given, every data column (all but the two control columns) is copied on insert;
   * the key columns are merged in by Utilities.mergeIndizes against the master column count.
   */
  void setImportIndex(int[] importIndex) {
    if (importIndex == null) {
      importIndex = new int[masterModel.getColumnCount() - 2];
      for (int k = 0; k < importIndex.length; k++) {
        importIndex[k] = k;
      }
    }
    int[][] index = new int[2][];
    index[0] = myMatchKey;
    index[1] = importIndex;
    myInsertIndex = Utilities.mergeIndizes(index, masterModel.getColumnCount());
  }

  void setMatchKey(int[] matchKey) {
    // Cloned so that later changes to the caller's array do not change the keys.
    myMatchKey = matchKey.clone();
  }

  /** Führt den gesamten Vergleich durch */
  private void doDiff() {
    // Read before comparing, because initialCompare writes the control columns and would leave the
    // master marked modified.
    boolean masterModified = masterModel.isModified();
    initialCompare();
    // irgendwie ist das Model immer modified; noch keine Zeit
    // nachzudenken:
    if (!masterModified) {
      masterModel.confirm();
    }
    importModel.confirm();
  }

  private void doDetails() {
    var masterPanel = masterModel.getViewPanel();
    var masterTable = masterPanel.getCnfTable();
    var detailTable = getViewPanel().getCnfTable();
    // The master row that details returns is a view row, or -1; selecting it fails when the row is
    // -1 or not present, and the master selection is then cleared.
    int importRow = JTables.selectedModelRowOf(detailTable.getComponent());
    int masterRow = details(masterTable, detailTable, importRow);
    // wird nur gesetzt if present:
    if (!JTables.selectModelRowOf(masterTable.getComponent(), masterRow, true)) {
      masterTable.getComponent().clearSelection();
    }
  }

  /** details f. alle unterscheidende Attribute mit Highlighting oder -1 (falls nicht gefunden) */
  private int details(ViewTable masterTable, ViewTable detailTable, int importRow) {
    // vom Import geliefert:
    int masterBaseRow = findMasterRow(importRow);
    if (masterBaseRow != -1) {
      // The lookup yields a base-model row; it is turned into a view row for the renderer, and
      // that row may be -1 when the base row is not shown.
      int masterRow = masterModel.getInverseRow(masterBaseRow); // -1, if terminatedRow
      if (myDiff == null) {
        // nur beim ersten Einsatz der Einzelkorrektur
        myDiff = new boolean[masterModel.getColumnCount() - 2];
      }
      // Both renderers get the same flags, so master and import rows highlight the same differing
      // columns.
      getDiff(myDiff, importRow, masterBaseRow);
      var renderer = (DiffRenderer) masterTable.getDefaultRenderer();
      renderer.setDiff(masterRow, myDiff);
      ((DiffRenderer) detailTable.getDefaultRenderer()).setDiff(importRow, myDiff);
      if (masterRow != -1) {
        return masterRow;
      }
    }
    return -1;
  }

  /**
   * setzt die Attribute, die sich zw. importRow und masterBaseRow unterscheiden
   */
  private void getDiff(boolean[] diff, int importRow, int masterBaseRow) {
    var masterBaseModel = masterModel.getBaseModel();
    for (int k = 0; k < diff.length; k++) {
      // The import value is read through the view model at importRow, while the master value comes
      // from the base model at masterBaseRow.
      Object iValue = importModel.getValueAt(importRow, k);
      Object mValue = masterBaseModel.getValueAt(masterBaseRow, k);
      diff[k] = !Objects.equals(iValue, mValue);
    }
  }

  /** veraendert oder fuegt die selektierten Zeilen ein */
  private void doTransfer() {
    JTable masterTable = masterModel.getViewPanel().getOptionalJTable().orElseThrow();
    masterTable.clearSelection();
    var masterBaseModel = masterModel.getBaseModel();
    // While the base listeners are off, insert and update add their own master rows to the
    // selection, which was cleared above.
    masterBaseModel.setListenersDisabled(true); // view-Methoden sind aber aktiv!
    int[] selected = ViewPanels.selectedModelRowsOf(getViewPanel());
    Boolean isNew;
    for (int k = 0; k < selected.length; k++) {
      // The flag set by compare decides the path: true means no master row has this key, so the
      // row is inserted; otherwise the paired master row is updated.
      isNew = ViewModels.getValueAt(importModel, selected[k], NO_MATCH_COLUMN, Boolean.class);
      if (isNew) {
        insert(masterTable, selected[k]);
      } else {
        update(masterTable, selected[k]);
      }
      // Recomputes the highlighting after the copy, so transferred rows show fewer or no differing
      // columns.
      details(masterModel.getViewPanel().getCnfTable(), getViewPanel().getCnfTable(), selected[k]);
    }
    // The rows selected by insert and update are read before the listeners are re-enabled and are
    // added back to the selection afterwards.
    selected = JTables.selectedModelRowsOf(masterTable);
    masterBaseModel.setListenersDisabled(false);
    for (int k = 0; k < selected.length; k++) {
      masterTable.addRowSelectionInterval(selected[k], selected[k]);
    }
    if (selected.length > 0) {
      // erste als Anker und sichtbar:
      masterTable.scrollRectToVisible(masterTable.getCellRect(selected[0], 0, true));
    }
  }

  /** fuegt eine Zeile in das MasterModel ein */
  private void insert(JTable masterTable, int importRow) {
    // insertRow returns a view row; the values are written through the view model, and the key map
    // stores the matching base row.
    int masterRow = masterModel.insertRow();
    for (int k = 0; k < myInsertIndex.length; k++) {
      Object value = importModel.getValueAt(importRow, myInsertIndex[k]);
      masterModel.setValueAt(value, masterRow, myInsertIndex[k]);
      String key = getKey(masterModel, masterRow);
      // The entry is refreshed after every column, so the key of the completed row is present once
      // the loop ends.
      myHt.put(key, masterModel.getBaseRow(masterRow));
    }
    masterTable.addRowSelectionInterval(masterRow, masterRow);
  }

  /** veraendert eine Zeile im MasterModel */
  private void update(JTable masterTable, int importRow) {
    var masterBaseModel = masterModel.getBaseModel();
    int masterBaseRow = findMasterRow(importRow);
    // All import columns except the last are taken, and only the columns marked present overwrite
    // master values; absent columns keep the master's data.
    int columns = importModel.getColumnCount() - 1;
    AbstractColumnDesc colDesc;
    Object value;
    for (int k = 0; k < columns; k++) {
      colDesc = importModel.getColumnDesc(k);
      if (colDesc.columnPresent) {
        value = importModel.getValueAt(importRow, k);
        masterBaseModel.setValueAt(value, masterBaseRow, k);
      }
    }
    int masterRow = masterModel.getInverseRow(masterBaseRow);
    // wird nur gesetzt if present:
    if (masterRow != -1) {
      masterTable.addRowSelectionInterval(masterRow, masterRow);
    }
  }

  /** liefert die Master-Basiszeile oder -1 (importRow nicht im Master vorhanden) */
  private int findMasterRow(int importRow) {
    if (myHt == null) {
      hashMaster();
    }
    // The key is read from the import view model, so importRow is a view row here, unlike in
    // compare, which uses base rows.
    String key = getKey(importModel, importRow);
    Integer masterRow = myHt.get(key);
    return masterRow != null ? masterRow.intValue() : -1;
  }

  /** legt die Zeilen des Master-Basismodels nach ihrem Key ab */
  private void hashMaster() {
    var masterBaseModel = masterModel.getBaseModel();
    myHt = new HashMap<>();
    int rows = masterBaseModel.getRowCount();
    for (int k = 0; k < rows; k++) {
      myHt.put(getKey(masterBaseModel, k), k);
    }
  }

  /** liefert den Key der durch myMatchKey bezeichneten Spalten */
  private String getKey(ViewModel viewModel, int row) {
    // Key columns are joined with "/", and null is written as "$null". For example, match key
    // {0,2} with values "A" and null gives "A/$null". An empty match key gives a null key, which
    // every row then shares.
    return myMatchKey.length == 0 ? null : Arrays.stream(myMatchKey)
      .mapToObj(keyIndex -> viewModel.getValueAt(row, keyIndex))
      .map(value -> Objects.toString(value, "$null"))
      .collect(Collectors.joining("/"));
  }

  /** Fuehrt einen Erst-Vergleich durch */
  void initialCompare() {
    if (myHt == null) {
      hashMaster();
    }
    var masterBaseModel = masterModel.getBaseModel();
    var importBaseModel = importModel.getBaseModel();
    masterBaseModel.setListenersDisabled(true);
    importBaseModel.setListenersDisabled(true);
    // Initialisierung:
    int masterBaseRows = masterBaseModel.getRowCount();
    for (int row = 0; row < masterBaseRows; row++) {
      // Every master row starts as unmatched and not equal, so master rows that no import row
      // pairs with keep NO_MATCH true after the compare.
      ViewModels.setValueAt(masterBaseModel, Boolean.TRUE, row, NO_MATCH_COLUMN);
      ViewModels.setValueAt(masterBaseModel, Boolean.FALSE, row, EQUAL_COLUMN);
    }
    // All import base rows are compared; listeners stay off until both models have been written.
    compare(0, importBaseModel.getRowCount());
    importBaseModel.setListenersDisabled(false);
    masterBaseModel.setListenersDisabled(false);
  }

  /**
   * Fuehrt einen Vergleich durch. Die Import-Zeilen[from >= row < to] werden mit den gemappten Versionen im Master
   * verglichen. Identische Zeilen werden markiert. Nicht vorhandene Spalten werden nicht verglichen.
   */
  private void compare(int fromImportRow, int toImportRow) {
    var masterBaseModel = masterModel.getBaseModel();
    var importBaseModel = importModel.getBaseModel();
    int result;
    for (int row = fromImportRow; row < toImportRow; row++) {
      result = IS_NEW;
      int currentMasterRow = -1;
      String key = getKey(importBaseModel, row);
      Integer masterRow = myHt.get(key);
      // A null lookup leaves the result at IS_NEW and currentMasterRow at -1, so only the IS_NEW
      // branch runs and the master is not touched.
      if (masterRow != null) {
        // wir haben ein Import-Pendant:
        currentMasterRow = masterRow.intValue();
        result = compareRow(row, currentMasterRow);
      }
      switch (result) {
      case IS_NEW:
        ViewModels.setValueAt(importBaseModel, Boolean.TRUE, row, NO_MATCH_COLUMN);
        ViewModels.setValueAt(importBaseModel, Boolean.FALSE, row, EQUAL_COLUMN);
        break;
      case IS_MATCHING:
        ViewModels.setValueAt(importBaseModel, Boolean.FALSE, row, NO_MATCH_COLUMN);
        ViewModels.setValueAt(importBaseModel, Boolean.FALSE, row, EQUAL_COLUMN);
        ViewModels.setValueAt(masterBaseModel, Boolean.FALSE, currentMasterRow, NO_MATCH_COLUMN);
        ViewModels.setValueAt(masterBaseModel, Boolean.FALSE, currentMasterRow, EQUAL_COLUMN);
        break;
      case IS_EQUAL:
        ViewModels.setValueAt(importBaseModel, Boolean.FALSE, row, NO_MATCH_COLUMN);
        ViewModels.setValueAt(importBaseModel, Boolean.TRUE, row, EQUAL_COLUMN);
        ViewModels.setValueAt(masterBaseModel, Boolean.FALSE, currentMasterRow, NO_MATCH_COLUMN);
        ViewModels.setValueAt(masterBaseModel, Boolean.TRUE, currentMasterRow, EQUAL_COLUMN);
        break;
      }
    }
  }

  /** vergleicht importRow und masterRow */
  private int compareRow(int importRow, int masterRow) {
    var masterBaseModel = masterModel.getBaseModel();
    var importBaseModel = importModel.getBaseModel();
    // Only data columns are compared; for example, with 8 master columns, columns 0 to 5 are
    // checked.
    int columns = masterBaseModel.getColumnCount() - 2;// keine Steuerspalten beachten!
    AbstractColumnDesc colDesc;
    Object importValue, masterValue;
    for (int k = 0; k < columns; k++) {
      colDesc = importBaseModel.getColumnDesc(k);
      // Columns not present in the import are skipped, so a row can count as equal even though the
      // master holds other values in those columns.
      if (colDesc.columnPresent) {
        importValue = importBaseModel.getValueAt(importRow, k);
        masterValue = masterBaseModel.getValueAt(masterRow, k);
        if (!Objects.equals(importValue, masterValue)) {
          // The first differing column ends the loop; the flags that mark exactly which columns
          // differ are computed later by getDiff.
          return IS_MATCHING;
        }
      }
    }
    return IS_EQUAL;
  }

}
