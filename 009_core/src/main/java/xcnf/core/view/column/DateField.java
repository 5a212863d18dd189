/*
 * Combines a VonEditField and a BisEditField side by side in one panel and presents them as a
 * single MaskField. Display calls (model, colour, value loading, buttons, mouse listeners,
 * clearing) are forwarded to both subfields. The search state is read and written directly in rows
 * 0 to 3 of the bound model column: value, enabled flag, negated flag and Modifier. setModel must
 * run before any of these model accessors, because they use the stored myModel and myColumn.
 */
package xcnf.core.view.column;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.editor.BisTextEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.VonTextEditor;
import xcnf.core.view.column.field.BisEditField;
import xcnf.core.view.column.field.VonEditField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

public final class DateField implements MaskField {
  private final VonEditField myVonField;
  private final BisEditField myBisField;
  private Editor myVonEditor;
  private Editor myBisEditor;
  private DataModel myModel;
  private int myColumn;
  private AbstractButton myButton;

  private final JPanel datePanel = new JPanel();


  public DateField() {
    myBisField = new BisEditField();
    myBisField.setMultipleEdit(true);
    myBisField.setSelectMode(true);

    // The Von field is constructed with the Bis field, so the Bis field has to exist first.
    myVonField = new VonEditField(myBisField);
    myVonField.setMultipleEdit(true);
    myVonField.setSelectMode(true);

    TableLayout layout = new TableLayout();
    // Two filling columns with a 10-pixel gap between them. The Von field goes in column 0 and the
    // Bis field in column 2.
    layout.setColumn(new double[] { TableLayout.FILL, 10, TableLayout.FILL });
    layout.setRow(new double[] { TableLayout.PREFERRED });
    datePanel.setLayout(layout);
    datePanel.add(myVonField.getComponent(), "0,0,f,f");
    datePanel.add(myBisField.getComponent(), "2,0,f,f");
  }

  /**
   * Listeners are attached only to the Bis field, so they are not registered for Von field edits.
   */
  public void addCellEditorListener(CellEditorListener l) {
    myBisField.addCellEditorListener(l);
  }

  public void removeCellEditorListener(CellEditorListener l) {
    myBisField.removeCellEditorListener(l);
  }

  @Override
  public void setModel(DataModel model, int column) {
    myVonField.setModel(model, column);
    myBisField.setModel(model, column);
    myModel = model;
    myColumn = column;
  }

  @Override
  public void setSelectDialogPanel(SelectDialogPanel jp) {
    myVonField.setSelectDialogPanel(jp);
    myBisField.setSelectDialogPanel(jp);
  }

  /**
   * Intentionally empty: both subfields are already put into select mode in the constructor.
   */
  @Override
  public void setSelectMode(boolean selectMode) {
  }

  @Override
  public void setColor(Color color) {
    myVonField.setColor(color);
    myBisField.setColor(color);
  }

  @Override
  public void setEditColor(Color editColor) {
    myVonField.setEditColor(editColor);
    myBisField.setEditColor(editColor);
  }

  @Override
  public JComponent getComponent() {
    return datePanel;
  }

  @Override
  public int getLines() {
    return 1;
  }

  @Override
  public void loadValue(int selRow) {
    myVonField.loadValue(selRow);
    myBisField.loadValue(selRow);
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  /**
   * Always reports a value, whatever the row.
   */
  @Override
  public boolean isEmpty(int row) {
    return false;
  }

  @Override
  public void clearValue() {
    myVonField.clearValue();
    myBisField.clearValue();
  }

  @Override
  public void addMListener(MouseListener l) {
    myVonField.addMListener(l);
    myBisField.addMListener(l);
  }

  /**
   * The editor argument is used only for its view context. The Von and Bis editors are created on
   * the first call and reused afterwards, so a later view context has no effect.
   */
  @Override
  public void setEditor(Editor editor) {
    if (myVonEditor == null) {
      myVonEditor = new VonTextEditor().getEditor(editor.getViewContext(), "");
    }
    if (myBisEditor == null) {
      myBisEditor = new BisTextEditor().getEditor(editor.getViewContext(), "");
    }
    myVonField.setEditor(myVonEditor);
    myBisField.setEditor(myBisEditor);
  }

  @Override
  public int getColumn() {
    return myColumn;
  }

  @Override
  public int getRow() {
    // The row is taken from the Von field only.
    return myVonField.getRow();
  }

  @Override
  public DataModel getDataModel() {
    return myModel;
  }

  @Override
  public Selector getSelector() {
    return myModel.getEditDesc(myColumn);
  }

  @Override
  public void setButton(AbstractButton button) {
    myVonField.setButton(button);
    myBisField.setButton(button);
    myButton = button;
  }

  @Override
  public Object getXValue() {
    return myModel.getValueAt(0, myColumn);
  }

  @Override
  public void setXValue(Object value) {
    myModel.setValueAt(value, 0, myColumn);
  }

  @Override
  public boolean isXEnabled() {
    // Unboxes row 1 directly, so a null enabled flag throws NullPointerException.
    return ((Boolean) myModel.getValueAt(1, myColumn)).booleanValue();
  }

  @Override
  public boolean isXNegated() {
    return ((Boolean) myModel.getValueAt(2, myColumn)).booleanValue();
  }

  @Override
  public Modifier getXModifier() {
    return (Modifier) myModel.getValueAt(3, myColumn);
  }

  /**
   * The colour is always updated, and the negated flag and modifier are always written. The
   * enabled flag, and the write of row 0 back with its own current value, happen only after
   * setButton has supplied a button. For example, setMode(true, false, mod) with no button writes
   * only rows 2 and 3.
   */
  @Override
  public void setMode(boolean enabled, boolean negated, Modifier mod) {
    XCNFSettings settings = XCNFSettings.getInstance();
    setColor(enabled ? settings.getEnabledColor() : settings.getDisabledColor());
    if (myButton != null) {
      myModel.setValueAt(Boolean.valueOf(enabled), 1, myColumn);
    }
    if (enabled && myButton != null) {
      myModel.setValueAt(myModel.getValueAt(0, myColumn), 0, myColumn);
    }
    myModel.setValueAt(Boolean.valueOf(negated), 2, myColumn);
    myModel.setValueAt(mod, 3, myColumn);
  }

  /**
   * Intentionally empty: multiple edit is already enabled on both subfields in the constructor.
   */
  @Override
  public void setMultipleEdit(boolean mEdit) {
  }

  @Override
  public void setFocus() {
    // Focus is requested for the whole panel rather than for either subfield.
    MaskField.requestEditFocusFor(datePanel);
  }

  @Override
  public boolean isEditing() {
    // The composite counts as editing while either subfield is editing.
    return myVonField.isEditing() || myBisField.isEditing();
  }
}
