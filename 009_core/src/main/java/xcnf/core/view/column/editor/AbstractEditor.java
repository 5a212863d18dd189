/*
 * Base Swing cell editor shared by table cells and form mask fields. The
 * getMaskCellEditorComponent overloads record the cell being edited and let the subclass build its
 * component, and getTableCellEditorComponent wraps that for a JTable by converting view indices to
 * model indices and switching on table mode. stopCellEditing commits by calling checkValue, which
 * validates the subclass's raw value through the model and EditDesc, then either stores the value
 * or reports the error through showErr. Per-edit state sits in instance fields that reset clears
 * after a successful stop, and EditorControl is told which editor is current. editNext ends the
 * edit and moves it to another editable cell.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

public abstract class AbstractEditor<T extends MaskField> extends AbstractCellEditor implements Editor<T> {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(AbstractEditor.class);

  /**
   * True only while stopCellEditing handles a failed check; the finally block clears it even if an
   * exception occurs there.
   */
  public static volatile boolean locked;

  private ViewContext context;
  /**
   * Form field of the current edit, or null for table editing, in which case the editor component
   * gets the field border.
   */
  private T maskField;

  protected JTable myTable;
  protected ViewModel myViewModel;
  protected DataModel myModel;
  protected Object myValue;
  protected int myRow;
  protected int myColumn;
  protected int myClickCount = 2;
  protected Component myComponent;

  /**
   * True only for edits opened by getTableCellEditorComponent; after a failed check it makes
   * stopCellEditing cancel instead of refocusing the field, and it lets selectCell act.
   */
  protected boolean isTableModus;
  protected boolean isSelectMode;
  private boolean isMultipleEditMode;
  protected boolean ignoreEnter;
  protected boolean largeText;

  public final void setViewContext(ViewContext ctx) {
    this.context = ctx;
  }

  @Override
  public final ViewContext getViewContext() {
    return context;
  }

  public final T getMaskField() {
    return maskField;
  }

  @Override
  public final void setViewModel(ViewModel viewModel) {
    this.myViewModel = viewModel;
  }

  @Override
  public final void setClickCount(int count) {
    myClickCount = count;
  }

  @Override
  public final int getClickCount() {
    return myClickCount;
  }

  @Override
  public boolean editOnClick(boolean selectMode) {
    return false;
  }

  protected EditDesc getEditDesc() {
    return myModel.getEditDesc(myColumn);
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    // A null event defers to editOnNull, a mouse event needs exactly myClickCount clicks, and an
    // ActionEvent always qualifies; key events and any other events never start an edit here.
    if (!EditorControl.stopEditing()) {
      return false;
    }
    if (anEvent == null) {
      return editOnNull();
    }
    if (anEvent instanceof MouseEvent) {
      return ((MouseEvent) anEvent).getClickCount() == myClickCount;
    }
    return anEvent instanceof ActionEvent;
  }

  protected boolean editOnNull() {
    return false;
  }

  /**
   * Commits the current cell, then steps in the key's direction in view coordinates until it
   * reaches a cell that is editable and has a supported editor. For Shift+Tab, Left, Right, Up and
   * Down, reaching the table's edge returns without opening a new edit. myModel must be a
   * ViewModel whose panel has a JTable.
   */
  protected final void editNext(KeyEvent keyEvent) {
    ViewPanel vp = ((ViewModel) myModel).getViewPanel();
    JTable table = vp.getOptionalJTable().orElseThrow();
    int row = myRow;
    int column = myColumn;

    // Read before stopCellEditing, because a successful stop runs reset, which nulls myComponent;
    // it becomes the source of the synthetic click below.
    Component comp = myComponent;
    stopCellEditing();
    row = table.convertRowIndexToView(row);
    column = table.convertColumnIndexToView(column);
    // move on until an editable cell with a supported editor is reached
    do {
      switch (keyEvent.getKeyCode()) {
        case KeyEvent.VK_TAB:
          if (keyEvent.isShiftDown()) {
            if (column > 0) {
              column--;
            } else {
              if (row <= 0) {
                return;
              }
              row--;
              column = table.getColumnCount() - 1;
            }
          } else {
            // Tab wraps to column 0 of the next row: with 4 columns, view cell (2, 3) goes to (3,
            // 0). On the last row a row is inserted only if the view has AUTOINSERT and the row is
            // complete; otherwise the column wraps to 0 on the same row.
            if (column < table.getColumnCount() - 1) {
              column++;
            } else {
              if (row < table.getRowCount() - 1) {
                row++;
              } else {
                if (table.getModel() instanceof ViewModel) {
                  ViewModel tabViewModel = (ViewModel) table.getModel();
                  ViewDesc viewDesc = tabViewModel.getViewDesc();
                  if (viewDesc.hasProperty(ViewProperties.ViewPropertyKey.AUTOINSERT)) {
                    int modelRow = table.convertRowIndexToModel(row);
                    if (ViewModels.isRowComplete(tabViewModel, modelRow)) {
                      // insertRow returns a model index, so it is converted back to view order.
                      modelRow = tabViewModel.insertRow();
                      row = table.convertRowIndexToView(modelRow);
                    }
                  }
                }
              }
              column = 0;
            }
          }
          break;
        case KeyEvent.VK_LEFT:
          if (column > 0) {
            column--;
          } else {
            if (row <= 0) {
              return;
            }
            row--;
            column = table.getColumnCount() - 1;
          }
          break;
        case KeyEvent.VK_RIGHT:
          if (column < table.getColumnCount() - 1) {
            column++;
          } else {
            if (row < table.getRowCount() - 1) {
              row++;
            } else {
              return;
            }
            column = 0;
          }
          break;
        case KeyEvent.VK_UP:
          if (row <= 0) {
            return;
          }
          row--;
          break;
        case KeyEvent.VK_DOWN:
          if (row < table.getRowCount() - 1) {
            row++;
          } else {
            return;
          }
          break;
      }
    } while (!table.isCellEditable(row, column)
        || Editors.unsupportedEditor(table, row, column));
    // The target row is selected before editCellAt; a LovEditor then adjusts its field, while any
    // other editor gets shouldSelectCell, which makes it current and starts editing.
    MouseEvent mouseEvent = new EditorMouseEvent(comp);
    table.setRowSelectionInterval(row, row);
    table.editCellAt(row, column, mouseEvent);
    TableCellEditor cellEditor = table.getCellEditor();
    if (cellEditor instanceof LovEditor) {
      ((LovEditor) cellEditor).adjustField();
    } else if (cellEditor != null) {
      cellEditor.shouldSelectCell(mouseEvent);
    }
  }

  @Override
  public Component getTableCellEditorComponent(
      JTable table, Object value, boolean isSelected, int row, int column) {
    // Scrolls the cell into view, then hands model indices to the shared overload.
    Rectangle rect = table.getCellRect(row, column, true);
    table.scrollRectToVisible(rect);
    refresh();
    myTable = table;
    DataModel model = (DataModel) table.getModel();
    maskField = null;
    Component comp =
        getMaskCellEditorComponent(
            model,
            value,
            false,
            table.convertRowIndexToModel(row),
            table.convertColumnIndexToModel(column));
    if (comp instanceof JTextField) {
      ((JTextField) comp).selectAll();
    }
    // Set after the call because that overload always sets isTableModus to false.
    isTableModus = true;
    EditorControl.setCurrent(this);
    return comp;
  }

  @Override
  public final Component getMaskCellEditorComponent(
      DataModel model, Object value, boolean selectMode, int row, int column, T field) {
    maskField = field;
    return getMaskCellEditorComponent(model, value, selectMode, row, column);
  }

  @Override
  public Component getMaskCellEditorComponent(
      DataModel model, Object value, boolean selectModus, int row, int column) {
    myModel = model;
    myValue = value;
    isSelectMode = selectModus;
    myRow = row;
    myColumn = column;
    // The model is flagged as editing only for editable cells; initEditorComponent runs with
    // myValue, myRow and myColumn already set for the subclass to read.
    if (model.isCellEditable(row, column)) {
      setEditing(true);
    }
    initEditorComponent();

    myComponent = getEditorComponent();
    isTableModus = false;

    if (maskField == null && myComponent instanceof JComponent) {
      XCNFSettings sett = XCNFSettings.getInstance();
      ((JComponent) myComponent).setBorder(sett.getFieldBorder());
    }

    return myComponent;
  }

  protected abstract void initEditorComponent();

  protected abstract Component getEditorComponent();

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    EditorControl.setCurrent(this);
    startCellEditing();
    return true;
  }

  /**
   * Returns null when the value passes, else an error text for stopCellEditing. Select mode only
   * runs EditDesc.checkSelectValue and writes nothing back; otherwise the model's check and both
   * EditDesc checks run, and setNewValue gets the result only when checking changed the raw input.
   * Both paths end with the model's checkValueAt. A UserErrorException returns its message behind
   * a fixed prefix, other exceptions their message or, when that is null, their toString.
   */
  protected String checkValue() {
    try {
      EditDesc ed = getEditDesc();
      myValue = getNewValue();
      if (isSelectMode) {
        if (myValue != null) {
          myValue = ed.checkSelectValue(myValue);
        }
      } else {
        Object old = myValue;
        myValue = myModel.checkValue(myValue, myRow, myColumn);
        if (myValue != null) {
          myValue = ed.checkValue(myValue, myModel, myRow, myColumn);
          ignoreEnter = ignoreEnter();
          myValue = ed.checkValue(myValue);
        }
        if (!Objects.equals(old, myValue)) {
          setNewValue(myValue);
        }
      }
    } catch (UserErrorException exc) {
      Loggers.logIgnoredThrowable(logger, exc);
      return "?@*" + exc.getMessage();
    } catch (Exception exc) {
      Loggers.logIgnoredThrowable(logger, exc);
      return Objects.toString(exc.getMessage(), exc.toString());
    }
    return myModel.checkValueAt(myValue, myRow, myColumn);
  }

  protected abstract Object getNewValue();

  protected abstract void setNewValue(Object newValue);

  protected boolean ignoreEnter() {
    return getEditDesc() != null && getEditDesc().ignoreEnter();
  }

  protected abstract void updateValue();

  protected abstract void startCellEditing();

  @Override
  public void cancelCellEditing() {
    // After a cancel, getCellEditorValue reports the value stored in the model, and no editor
    // remains current.
    myValue = myModel.getValueAt(myRow, myColumn);
    setEditing(false);
    fireEditingCanceled();
    removeListeners();
    EditorControl.setCurrent(null);
  }

  @Override
  public boolean transferCellEditing() {
    return stopCellEditing();
  }

  /**
   * Returns true when the edit ends. On a failed check, a showErr result of 1 cancels and succeeds
   * unless multiple-edit mode is on; any other result fails, cancelling in table mode or, in a
   * form, refocusing and selecting the field. Listeners are removed and state reset only on
   * success.
   */
  @Override
  public boolean stopCellEditing() {
    Editor<?> current = EditorControl.getCurrent();
    logger.trace("stop cell editing: {}", current);
    String errMsg = checkValue();
    boolean ok;
    if (errMsg != null) {
      locked = true;
      try {
        Component comp = myComponent != null ? myComponent : getEditorComponent();
        comp.transferFocusUpCycle();
        int option = showErr(errMsg, comp);
        if (option == 1) {
          cancelCellEditing();
          current = null;
          ok = !isMultipleEditMode;
        } else {
          if (isTableModus) {
            cancelCellEditing();
            current = null;
          } else {
            logger.trace("requestFocus: {}", comp);
            comp.requestFocusInWindow();
            if (comp instanceof JTextField) {
              ((JTextField) comp).selectAll();
            }
          }
          ok = false;
        }
      } finally {
        locked = false;
      }
    } else {
      updateValue();
      setEditing(false);
      fireEditingStopped();
      current = null;
      ok = true;
    }
    if (ok && maskField instanceof JTextComponent) {
      ((JTextComponent) maskField).setCaretPosition(0);
    }
    if (ok) {
      removeListeners();
      reset();
    }
    // current remains the editor found at entry only when a form edit continues after an error;
    // every other path clears it.
    EditorControl.setCurrent(current);
    return ok;
  }

  protected int showErr(String errMsg, Component comp) {
    Object oldVal = myModel.getValueAt(myRow, myColumn);
    return Editors.showErr(
        errMsg,
        comp,
        isTableModus,
        myTable,
        myRow,
        myColumn,
        oldVal,
        getNewValue(),
        largeText);
  }

  protected abstract void removeListeners();

  @Override
  public void setEditing(boolean editing) {
    // myModel is null after reset, so nothing is flagged outside an edit.
    if (myModel != null) {
      myModel.setEditing(editing, true);
    }
  }

  @Override
  public Object getCellEditorValue() {
    return myValue;
  }

  @Override
  public int getEditingRow() {
    return myRow;
  }

  @Override
  public void setMultipleEdit(boolean m) {
    isMultipleEditMode = m;
  }

  /**
   * A -1 view index, as for a filtered-out row or a column not shown, leaves that selection
   * unchanged.
   */
  protected void selectCell() {
    if (!isTableModus) {
      return;
    }
    myTable.requestFocusInWindow();
    int selRow = myTable.convertRowIndexToView(myRow);
    if (selRow != -1) {
      myTable.setRowSelectionInterval(selRow, selRow);
    }
    int selCol = myTable.convertColumnIndexToView(myColumn);
    if (selCol != -1) {
      myTable.setColumnSelectionInterval(selCol, selCol);
    }
  }

  @Override
  public boolean skipNotification() {
    return false;
  }

  /**
   * myRow, myColumn and the mode flags keep their last values.
   */
  private void reset() {
    maskField = null;
    myViewModel = null;
    myModel = null;
    myValue = null;
    myComponent = null;
  }

  @Override
  public void setSelectMode() {
    this.isSelectMode = true;
  }

  /**
   * Synthetic double click at (0, 0) that editNext passes on; subclasses can tell it from a real
   * click by its type.
   */
  protected static final class EditorMouseEvent extends MouseEvent {

    private static final long serialVersionUID = 1L;

    protected EditorMouseEvent(Component source) {
      super(source, 0, 0L, 0, 0, 0, 2, false);
    }
  }
}
