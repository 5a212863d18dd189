/*
 * Check box editor for boolean cells that also acts as its own factory: getEditor and
 * getSelectEditor return this same instance after setting the context. A qualifying real mouse
 * click sets mouseClicked, so startCellEditing toggles the box at once, and every toggle runs
 * handleCheckBoxAction, which checks the value and writes it to the model itself. With a
 * single-click setting the edit commits straight away; otherwise Enter commits, and in table mode
 * navigation keys move to the next cell.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ViewTable;

@Published
public final class BooleanEditor extends AbstractEditor<EditField>
    implements EditorFactory<EditField, EditField> {

  private static final long serialVersionUID = 1L;

  private final JCheckBox myCheckBox;
  private boolean mouseClicked;

  private final transient KeyAdapter myKeyListener;

  private int clickCount;

  public BooleanEditor() {
    this.myClickCount = 2;
    myCheckBox = new JCheckBox();

    myCheckBox.setBackground(XCNFSettings.getInstance().getEditColor());
    myCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
    myCheckBox.setBorderPainted(true);

    myCheckBox.addActionListener(event -> handleCheckBoxAction());
    myKeyListener = new BoloeanEditorKeyListner();
  }

  @Override
  public final EditField newDataField() {
    return super.newDataField();
  }

  @Override
  public void parseParams(String str) {
    // do nothing
  }

  @Override
  public BooleanEditor getEditor(ViewContext ctx, EditDesc editDesc) {
    setViewContext(ctx);
    return this;
  }

  @Override
  public BooleanEditor getSelectEditor(ViewContext ctx, EditDesc editDesc) {
    return getEditor(ctx, editDesc);
  }

  @Override
  public boolean isCellEditable(EventObject anEvent) {
    if (!EditorControl.stopEditing()) {
      return false;
    }
    if ((anEvent instanceof MouseEvent)) {
      // A ViewTable's editing click count overrides myClickCount and is kept in clickCount for
      // initEditorComponent and handleCheckBoxAction. The synthetic EditorMouseEvent from editNext
      // does not set mouseClicked, so moving into the cell does not toggle it here.
      clickCount = myClickCount;
      Object source = anEvent.getSource();
      if (source instanceof ViewTable) {
        ViewTable table = (ViewTable) source;
        clickCount = table.getEditingClickCount();
      }
      if (((MouseEvent) anEvent).getClickCount() == clickCount) {
        if (!(anEvent instanceof EditorMouseEvent)) {
          mouseClicked = true;
        }
        return true;
      }
    } else if (anEvent == null) {
      return editOnNull();
    }
    return anEvent instanceof ActionEvent;
  }

  @Override
  protected boolean editOnNull() {
    // A null event never starts an edit and also drops any pending click toggle.
    mouseClicked = false;
    return false;
  }

  @Override
  public boolean supportEditNext() {
    return true;
  }

  @Override
  public boolean shouldSelectCell(EventObject anEvent) {
    EditorControl.setCurrent(this);
    startCellEditing();
    // In table mode the synthetic click from editNext flips the box once.
    if (isTableModus && anEvent instanceof EditorMouseEvent) {
      myCheckBox.setSelected(!myCheckBox.isSelected());
    }
    return true;
  }

  @Override
  protected void initEditorComponent() {
    // A null value counts as false. Unless clickCount is 1 the box starts inverted: a stored true
    // with a double-click setting shows unchecked.
    boolean isSelected = myValue != null && (boolean) myValue;
    myCheckBox.setSelected(clickCount == 1 ? isSelected : !isSelected);
    myCheckBox.addKeyListener(myKeyListener);
  }

  @Override
  public Component getEditorComponent() {
    return myCheckBox;
  }

  @Override
  protected String checkValue() {
    // After reset myModel is null, and the check passes by returning null.
    return myModel != null ? super.checkValue() : null;
  }

  @Override
  protected Object getNewValue() {
    return myCheckBox.isSelected();
  }

  /**
   * No write-back is needed, since handleCheckBoxAction sets both the box and the model.
   */
  @Override
  protected void setNewValue(Object newValue) {
    // do nothing
  }

  @Override
  protected void updateValue() {
    // do nothing
  }

  @Override
  public void startCellEditing() {
    if (mouseClicked) {
      myCheckBox.setSelected(!myCheckBox.isSelected());
      handleCheckBoxAction();
      mouseClicked = false;
    }
    myCheckBox.requestFocus();
  }

  /**
   * Without a model the old value counts as false, and a null stored value as unchecked. On
   * ERR_CANCEL the box reverts and editing is cancelled, on ERR_OK it reverts and keeps focus, and
   * on ERR_NONE the checked result goes to the model and the box. With clickCount 1 the edit is
   * then stopped and the cell reselected.
   */
  private void handleCheckBoxAction() {
    myValue = myCheckBox.isSelected();
    Boolean oldVal = myModel != null ? (Boolean) myModel.getValueAt(myRow, myColumn) : Boolean.FALSE;
    Object result = Editors.checkValue(myValue, myModel, myRow, myColumn, myCheckBox);
    boolean checked = oldVal != null && oldVal;
    switch (Editors.resultType(result)) {
      case ERR_CANCEL -> {
        myCheckBox.setSelected(checked);
        EditorControl.cancelEditing();
        myCheckBox.transferFocusUpCycle();
      }
      case ERR_OK -> {
          myCheckBox.setSelected(checked);
          myCheckBox.requestFocus();
      }
      case ERR_NONE -> {
          if (myModel != null) {
            myModel.setValueAt(result, myRow, myColumn);
          }
          myCheckBox.setSelected((boolean) result);
      }
    }
    if (clickCount == 1) {
      stopCellEditing();
      selectCell();
    }
  }

  @Override
  protected void removeListeners() {
    myCheckBox.removeKeyListener(myKeyListener);
  }

  private final class BoloeanEditorKeyListner extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent keyEvent) {
      // Enter commits, reselects the cell and notifies EditorControl listeners with true.
      if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
        keyEvent.consume();
        stopCellEditing();
        selectCell();
        EditorControl.notifyListeners(true);
      } else if (isTableModus && myModel instanceof ViewModel) {
        switch (keyEvent.getKeyCode()) {
          case KeyEvent.VK_TAB:
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_LEFT:
          case KeyEvent.VK_UP:
          case KeyEvent.VK_DOWN:
            keyEvent.consume();
            editNext(keyEvent);
        }
      }
    }
  }

  @Override
  public void restoreCellEditing() {
    // do nothing
  }

  @Override
  public void refresh() {
    // do nothing
  }
}
