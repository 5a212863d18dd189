/*
 * Edits a mask field's value through a JComboBox: either the editor component itself, or a box
 * built once by makeOwnBox and reused. The box editor, the normal model and the select-mode model
 * are each built by a subclass hook on first request and then cached. startCellEditing registers
 * this object as action and popup listener. After that, a selection or a closing popup ends
 * editing, but only while the box editor is editing and the mouse is not held.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.core.view.form.pane.MaskField;

/**
 * A combo box based editor.
 * <p>
 * - The combo box is either the current editor component or an own box created by makeOwnBox()
 */
public abstract class AbstractComboBoxEditor<T extends MaskField> extends AbstractEditor<T> //
  implements PopupMenuListener, ActionListener, Cloneable {

  private static final long serialVersionUID = 1L;

  protected JComboBox myComboBox;

  private JComboBox myOwnBox;
  protected SimpleComboBoxEditor myCBoxEditor;
  protected ComboBoxModel myComboBoxModel;
  protected ComboBoxModel mySelectComboBoxModel;

  @Override
  protected void initEditorComponent() {
    Object editorComponent = getEditorComponent();
    // A combo component is used directly. Otherwise the own box is built only on the first call
    // and is reused afterwards.
    if (editorComponent instanceof JComboBox comboBox) {
      myComboBox = comboBox;
    } else {
      if (myOwnBox == null) {
        myOwnBox = makeOwnBox();
      }
      myComboBox = myOwnBox;
    }
    // Once an own box exists, the box in use gets the column's rendered text for the current row
    // and value, both in its editor and as its selected item.
    if (myOwnBox != null) {
      String value = myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
      myComboBox.configureEditor(myComboBox.getEditor(), value);
      myComboBox.setSelectedItem(value);
    }
  }

  protected abstract void makeCBoxEditor();

  protected abstract void makeComboBoxModel(boolean selectModus);

  protected abstract JComboBox makeOwnBox();

  public ComboBoxEditor getComboBoxEditor(JComboBox comboBox) {
    myComboBox = comboBox;
    // makeCBoxEditor must assign myCBoxEditor. Later calls only rebind myComboBox and return the
    // cached editor.
    if (myCBoxEditor == null) {
      makeCBoxEditor();
    }
    return myCBoxEditor;
  }

  public ComboBoxModel getComboBoxModel(boolean selectModus) {
    // The two models are cached separately, and each hook call happens only while the matching
    // field is still null.
    if (selectModus) {
      if (mySelectComboBoxModel == null) {
        makeComboBoxModel(true);
      }
      return mySelectComboBoxModel;
    }
    if (myComboBoxModel == null) {
      makeComboBoxModel(false);
    }
    return myComboBoxModel;
  }

  @Override
  public Component getEditorComponent() {
    return myComboBox;
  }

  @Override
  public boolean editOnClick(boolean selectMode) {
    return true;
  }

  @Override
  protected void updateValue() {
    Object selVal = myComboBox.getSelectedItem();
    // Empty text counts as no value: "" becomes null, while " " is kept.
    if (selVal instanceof String stringValue && stringValue.isEmpty()) {
      selVal = null;
    }
    myValue = selVal;
  }

  @Override
  public void startCellEditing() {
    // These registrations are undone in removeListeners.
    myComboBox.addActionListener(this);
    myComboBox.addPopupMenuListener(this);
    if (isTableModus) {
      myComboBox.setPopupVisible(true);
    }
    // This needs myCBoxEditor to exist already, for example through an earlier getComboBoxEditor
    // call.
    myCBoxEditor.startEditing(isSelectMode);
  }

  @Override
  public void cancelCellEditing() {
    super.cancelCellEditing();
    // Re-initializing puts the displayed text of an own box back to the current value.
    initEditorComponent();
  }

  @Override
  public boolean transferCellEditing() {
    // Editing stays open while the mouse is pressed in the box. The result is true in every case.
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
    return true;
  }

  @Override
  protected void removeListeners() {
    myComboBox.removeActionListener(this);
    myComboBox.removePopupMenuListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      // If the commit is rejected, the edit is discarded and EditorControl no longer holds a
      // current editor.
      if (!stopCellEditing()) {
        cancelCellEditing();
        EditorControl.setCurrent(null);
      }
    }
  }

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
  }

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    // Hiding the popup ends editing through cancel, the same way popupMenuCanceled does.
    if (myCBoxEditor.isEditing() && !myCBoxEditor.isMousePressed()) {
      myCBoxEditor.stopEditing();
      cancelCellEditing();
    }
  }

  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

  public abstract AbstractComboBoxEditor<T> makeClone();

}
