/*
 * Moves the selected row of a tab view up or down by a count derived from the action event. Each
 * step calls the table's upElement or downElement. Movement stops at the first neighbouring row
 * whose FILTER_VALUE differs from the selected row's, so a row never leaves its group. Afterwards
 * the table scrolls to the selection's starting index and editor listeners are notified.
 */
package xcnf.core.view.panel;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModels;

/**
 * viewpanel implementation for a tab panel
 *
 */
public final class TabViewPanel extends SimpleViewPanel {
  /**
   * unique identification for object serialization
   */
  private static final long serialVersionUID = 1L;

  @Override
  protected void doUp(ActionEvent pEvent) {
    int rowsToMove = rowsToMoveFor(pEvent);
    JTable table = getOptionalJTable().orElseThrow();
    int viewRowIndex = table.getSelectedRow();
    // With no selected row nothing moves, and listeners are not notified.
    if (viewRowIndex == -1) {
      return;
    }

    // the row is only moved within rows of the same filter value
    Integer selectedGroup = ViewModels.getValueAt(getViewModel(), table.convertRowIndexToModel(viewRowIndex), "FILTER_VALUE", Integer.class);
    // Walks upward from the selection one view row per step. For example, with the selection at
    // row 5, three rows to move, and rows 4 and 3 in its group but row 2 not, upElement runs twice
    // and the loop stops with moved at 2.
    int prevRowIndex = viewRowIndex;
    int moved = 0;
    while (moved < rowsToMove && --prevRowIndex >= 0) {
      Integer prevGroup = ViewModels.getValueAt(getViewModel(), table.convertRowIndexToModel(prevRowIndex), "FILTER_VALUE", Integer.class);
      // Integer values are compared with equals, so equal group numbers held in distinct objects
      // still match.
      if (!selectedGroup.equals(prevGroup)) {
        break;
      }
      getCnfTable().upElement();
      ++moved;
    }

    if (viewRowIndex != -1) {
      // Scrolls to the cell at the index the selection had before the move.
      table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
    }

    // Runs even when no step was taken because the neighbour was in another group.
    EditorControl.notifyListeners(false);
  }

  @Override
  protected void doDown(ActionEvent pEvent) {
    int rowsToMove = rowsToMoveFor(pEvent);
    JTable table = getOptionalJTable().orElseThrow();
    int viewRowIndex = table.getSelectedRow();
    if (viewRowIndex == -1) {
      return;
    }

    // the row is only moved within rows of the same filter value
    Integer selectedGroup = ViewModels.getValueAt(getViewModel(), table.convertRowIndexToModel(viewRowIndex), "FILTER_VALUE", Integer.class);
    int nextRowIndex = viewRowIndex;
    int moved = 0;
    // Bounded by the view model's row count, so the walk stops at the last row.
    while (moved < rowsToMove && ++nextRowIndex < getViewModel().getRowCount()) {
      Integer nextGroup = ViewModels.getValueAt(getViewModel(), table.convertRowIndexToModel(nextRowIndex), "FILTER_VALUE", Integer.class);
      if (!selectedGroup.equals(nextGroup)) {
        break;
      }
      getCnfTable().downElement();
      ++moved;
    }

    if (viewRowIndex != -1) {
      table.scrollRectToVisible(table.getCellRect(viewRowIndex, 0, true));
    }

    EditorControl.notifyListeners(false);
  }
}
