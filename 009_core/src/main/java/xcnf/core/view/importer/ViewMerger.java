/*
 * Compares two view models row by row through their key columns, then either applies the
 * differences to the destination or shows them in a read-only panel. Rows are matched by a string
 * built from each row's key column values, and both models keep maps from that string to row
 * number. Slot k of the source column array pairs with slot k of the destination column array.
 * merge deletes, updates and inserts in that order and then saves, while getMergePanel builds a
 * separate flagged copy and leaves the destination rows as they are.
 */
package xcnf.core.view.importer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

public final class ViewMerger {

  private final ViewContext viewContext;

  private final ViewModel mySrcModel;

  /**
   * Source column numbers whose values form the row key, read in this order by getKey.
   */
  private final int[] mySrcKeyIndex;

  /**
   * Source column for each mapping slot, or -1 for none; slot k pairs with myDstIndex[k], and
   * every slot loop runs over this array's length.
   */
  private final int[] mySrcIndex;

  private final ViewModel myDstModel;

  private final int[] myDstKeyIndex;

  private final int[] myDstIndex;

  /**
   * Filtered, flagged copy built by makeMergeModel; it stays null until getMergePanel is called.
   */
  private ViewModel myMergeModel;

  /**
   * Destination key mapped to row number; when keys repeat, the last row wins because put
   * overwrites.
   */
  private Map<String, Integer> myDstHash;

  private Map<String, Integer> mySrcHash;

  public ViewMerger(final ViewContext viewContext, final ViewModel srcModel, final int[] srcKeyIndex,
      final int[] srcIndex, final ViewModel dstModel, final int[] dstKeyIndex, final int[] dstIndex) {
    mySrcModel = srcModel;
    // The arrays are cloned so later changes to the caller's arrays do not alter the mapping.
    mySrcKeyIndex = srcKeyIndex.clone();
    mySrcIndex = srcIndex.clone();
    myDstModel = dstModel;
    myDstKeyIndex = dstKeyIndex.clone();
    myDstIndex = dstIndex.clone();
    this.viewContext = viewContext;
  }

  /**
   * The row-number maps are built once and reused, so rows inserted here leave later calls
   * matching against stale row numbers.
   */
  public void merge(final boolean inserts, final boolean updates, final boolean deletes) throws Exception {
    // Each map is built on first use only.
    if (myDstHash == null) {
      hashDst();
    }
    if (mySrcHash == null) {
      hashSrc();
    }
    // delete step (descending)
    if (deletes) {
      int rows = myDstModel.getRowCount();
      // Going from the last row down means deleting row i shifts only rows already visited, so the
      // indexes still to be checked stay valid.
      for (int i = rows - 1; i >= 0; i--) {
        final String key = getKey(myDstModel, myDstKeyIndex, i);
        final Integer srcRow = mySrcHash.get(key);
        if (srcRow == null) {
          myDstModel.deleteRow(i);
        }
      }
      // Rebuilt because the deletions moved destination rows up.
      hashDst();
    }

    // update step
    if (updates) {
      // Runs after the delete step; myDstHash was rebuilt there, so dstRow matches the current
      // rows.
      int rows = mySrcModel.getRowCount();
      for (int i = 0; i < rows; i++) {
        final String key = getKey(mySrcModel, mySrcKeyIndex, i);
        final Integer dstRow = myDstHash.get(key);
        if (dstRow != null) {
          // Only matched rows whose compared columns differ are written.
          if (checkModification(mySrcModel, i, myDstModel, dstRow)) {
            update(i, dstRow);
          }
        }
      }
    }

    // insert step
    if (inserts) {
      int rows = mySrcModel.getRowCount();
      for (int i = 0; i < rows; i++) {
        final String key = getKey(mySrcModel, mySrcKeyIndex, i);
        final Integer dstRow = myDstHash.get(key);
        // Keys that are absent from the destination are appended as new rows.
        if (dstRow == null) {
          insertRow(mySrcModel, i, myDstModel);
        }
      }
    }
    // One save after all enabled steps, with false passed to save.
    myDstModel.save(false);
  }

  public ViewPanel getMergePanel() {
    // creates merge models
    makeMergeModel();

    // create view panel
    final ViewPanelGenerator<?> vpg = ViewPanelGenerator.generator(this.viewContext);
    // The description is reshaped for display: a simple filter panel over the flag columns, no
    // filter layout, no command panel and no standard buttons.
    final ViewDesc viewDesc = myMergeModel.getViewDesc();
    viewDesc.setSelPanelType(SimpleFilterPanel.class.getName());
    viewDesc.setSelPanelParams("X_NEW 2 X_MOD 2 X_DEL 2");
    viewDesc.setFilterLayout(null);
    viewDesc.setCmdPanelType(null);
    viewDesc.setEditable(false);
    viewDesc.setStdButtons(false);
    // Each column is also marked non-editable.
    for (int k = 0; k < viewDesc.getColumnDescs().length; k++) {
      viewDesc.getColumnDescs()[k].editable = 0;
    }
    vpg.setViewModel(myMergeModel, viewDesc);
    final ViewPanel panel = vpg.generateViewPanel();
    panel.init();
    panel.start();
    return panel;
  }

  /**
   * Copies each mapped slot from the source row into the destination row; slots with -1 on either
   * side are skipped.
   */
  private void update(final int srcRow, final int dstRow) {
    for (int k = 0; k < mySrcIndex.length; k++) {
      if (mySrcIndex[k] != -1) {
        if (myDstIndex[k] != -1) {
          final Object value = mySrcModel.getValueAt(srcRow, mySrcIndex[k]);
          myDstModel.setValueAt(value, dstRow, myDstIndex[k]);
        }
      }
    }
  }

  private void makeMergeModel() {
    AbstractColumnDesc cds[] = myDstModel.getAllColumnDescs();
    // Four boolean flag columns follow the destination's columns; with 5 destination columns,
    // X_NEW, X_MOD, X_DEL and X_OLD get indexes 5, 6, 7 and 8.
    final AbstractColumnDesc[] newCds = new AbstractColumnDesc[cds.length + 4];
    System.arraycopy(cds, 0, newCds, 0, cds.length);
    int myNewIndex = cds.length;
    int modIndex = myNewIndex + 1;
    int delIndex = modIndex + 1;
    int oldIndex = delIndex + 1;
    newCds[myNewIndex] = new ColumnDescBoolean("X_NEW");
    newCds[myNewIndex].columnIndex = myNewIndex;
    newCds[modIndex] = new ColumnDescBoolean("X_MOD");
    newCds[modIndex].columnIndex = modIndex;
    newCds[delIndex] = new ColumnDescBoolean("X_DEL");
    newCds[delIndex].columnIndex = delIndex;
    newCds[oldIndex] = new ColumnDescBoolean("X_OLD");
    newCds[oldIndex].columnIndex = oldIndex;
    for (int i = cds.length; i < newCds.length; i++) {
      newCds[i].columnLabel = newCds[i].maskLabel = newCds[i].columnName;
    }
    // Only X_OLD gets a label that differs from its name.
    newCds[oldIndex].columnLabel = "alter Wert";
    int[] sel = new int[] {};
    // The merge model starts as a copy of the destination with an empty selection and then takes
    // the extended column list.
    myMergeModel = myDstModel.copy(sel, false);
    myMergeModel.setColumnDesc(this.viewContext, newCds);
    myMergeModel.init(0);
    // Both maps are rebuilt on every call, so the panel reflects the models as they are now.
    hashDst();
    hashSrc();
    int rows = mySrcModel.getRowCount();
    // First pass: source rows with no destination match, flagged X_NEW.
    for (int i = 0; i < rows; i++) {
      final String key = getKey(mySrcModel, mySrcKeyIndex, i);
      final Integer dstRow = myDstHash.get(key);
      if (dstRow == null) {
        final int newRow = insertRow(mySrcModel, i, myMergeModel);
        myMergeModel.setValueAt(Boolean.TRUE, newRow, myNewIndex);
      }
    }
    rows = mySrcModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final String key = getKey(mySrcModel, mySrcKeyIndex, i);
      final Integer dstRow = myDstHash.get(key);
      // Second pass: each changed pair adds two rows, first the destination version flagged X_MOD
      // and X_OLD, then the source version flagged X_MOD.
      if (dstRow != null) {
        if (checkModification(mySrcModel, i, myDstModel, dstRow)) {
          int newRow = insertRow(myDstModel, dstRow, myMergeModel);
          myMergeModel.setValueAt(Boolean.TRUE, newRow, modIndex);
          myMergeModel.setValueAt(Boolean.TRUE, newRow, oldIndex);
          newRow = insertRow(mySrcModel, i, myMergeModel);
          myMergeModel.setValueAt(Boolean.TRUE, newRow, modIndex);
        }
      }
    }
    rows = myDstModel.getRowCount();
    // Third pass: destination rows with no source match, flagged X_DEL and X_OLD.
    for (int i = 0; i < rows; i++) {
      final String key = getKey(myDstModel, myDstKeyIndex, i);
      final Integer srcRow = mySrcHash.get(key);
      if (srcRow == null) {
        final int newRow = insertRow(myDstModel, i, myMergeModel);
        myMergeModel.setValueAt(Boolean.TRUE, newRow, delIndex);
        myMergeModel.setValueAt(Boolean.TRUE, newRow, oldIndex);
      }
    }
    myMergeModel.confirm();
    // Filtermodel
    final ViewDesc viewDesc = myMergeModel.getViewDesc();
    myMergeModel = new SimpleFilterModel(myMergeModel);
    myMergeModel.setViewDesc(viewDesc);
    ((SimpleFilterModel) myMergeModel).preInit();
    myMergeModel.remap(true);
  }

  /**
   * Appends a row to dstModel and fills it slot by slot. Values are read by destination column
   * numbers when srcModel is the destination and by source column numbers otherwise, and they are
   * always written by destination column numbers. Returns the new row's index.
   */
  private int insertRow(final ViewModel srcModel, final int srcRow, final ViewModel dstModel) {
    final int newRow = dstModel.insertRow();
    for (int k = 0; k < mySrcIndex.length; k++) {
      if (mySrcIndex[k] != -1) {
        if (myDstIndex[k] != -1) {
          final Object value = srcModel.getValueAt(srcRow, srcModel == myDstModel ? myDstIndex[k] : mySrcIndex[k]);
          dstModel.setValueAt(value, newRow, myDstIndex[k]);
        }
      }
    }
    return newRow;
  }

  /**
   * Returns true at the first mapped column whose writeable equals 2 and whose values differ;
   * columns with any other writeable value are ignored. Objects.equals treats two nulls as equal,
   * so null against null counts as no change.
   */
  private boolean checkModification(final ViewModel srcModel, final int srcRow, final ViewModel dstModel,
      final int dstRow) {
    for (int k = 0; k < mySrcIndex.length; k++) {
      if (mySrcIndex[k] != -1) {
        if (myDstIndex[k] != -1) {
          final AbstractColumnDesc columnDesc = dstModel.getColumnDesc(myDstIndex[k]);
          if (columnDesc.writeable == 2) {
            final Object srcValue = srcModel.getValueAt(srcRow, mySrcIndex[k]);
            final Object dstValue = dstModel.getValueAt(dstRow, myDstIndex[k]);
            if (!Objects.equals(srcValue, dstValue)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  private void hashDst() {
    myDstHash = new HashMap<>();
    int rows = myDstModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final String key = getKey(myDstModel, myDstKeyIndex, i);
      myDstHash.put(key, i);
    }
  }

  private void hashSrc() {
    mySrcHash = new HashMap<>();
    int rows = mySrcModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final String key = getKey(mySrcModel, mySrcKeyIndex, i);
      mySrcHash.put(key, i);
    }
  }

  /**
   * Joins the key column values with '$', so 17 and A give "17$A"; a null value is appended as the
   * text null. With no key columns, every row shares one key.
   */
  private static String getKey(final ViewModel viewModel, final int[] keyIndex, final int row) {
    if (keyIndex.length == 0) {
      return "";
    }
    final StringBuilder buf = new StringBuilder();
    buf.append(viewModel.getValueAt(row, keyIndex[0]));
    for (int k = 1; k < keyIndex.length; k++) {
      buf.append('$').append(viewModel.getValueAt(row, keyIndex[k]));
    }
    return buf.toString();
  }

}
