/*
 * Wraps a MaskField with a toggle button labelled by the criteria name. The search state is kept
 * in the field's data model column: row 0 holds the value, row 1 the enabled flag, row 2 the
 * negated flag and row 3 the Modifier. setModel binds the field, its editor and the label, loads
 * row 0, and then calls reloadMode to apply the stored mode.
 */
package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.table.DataModel;

/**
 * A MaskField that can be switched into Negate mode.
 *
 */
public final class CustomToggleMaskItem extends ToggleMaskItem {
  private final String criteriaName;
  /**
   * Combined with the model's cell editability in setModel, so the button is enabled only when
   * both allow it.
   */
  private boolean myEditable = true;


  /**
   * @param field The MaskField that can be switched in negated search mode.
   * @param cs    The criteria name shown on the toggle button.
   */
  public CustomToggleMaskItem(final MaskField field, final String cs) {
    super(field, true);
    criteriaName = cs;
  }

  @Override
  public void setModel(final DataModel model, final int column) {
    getMaskField().setModel(model, column);
    EditDesc ed = model.getEditDesc(column);
    getMaskField().setEditor(ed.getEditor());
    toggleButton.setText(criteriaName);
    getMaskField().loadValue(0);
    // Editability is checked for row 0, the value row, not for the mode rows.
    boolean editable = model.isCellEditable(0, column);
    toggleButton.setEnabled(editable && myEditable);
    reloadMode();
  }

  @Override
  public void reloadMode() {
    Boolean enabled = (Boolean) getMaskField().getDataModel().getValueAt(1, getMaskField().getColumn());
    Boolean negated = (Boolean) getMaskField().getDataModel().getValueAt(2, getMaskField().getColumn());
    Modifier modifier = (Modifier) getMaskField().getDataModel().getValueAt(3, getMaskField().getColumn());
    // A null enabled flag means the column has no search mode: the item is switched off and stays
    // inert.
    if (enabled != null) {
      setMode(enabled, negated, modifier);
      getField().setEnabled(myEditable);

    } else {
      setMode(false, false, Modifier.NONE);
      JComponent field = getField();
      field.setEnabled(false);

      // Removing mouse and focus listeners keeps the field from reacting to clicks or focus.
      // setEditable later re-enables the component and button but does not restore these
      // listeners.
      MouseListener[] mouseListeners = field.getMouseListeners();
      for (MouseListener mouseListener : mouseListeners) {
        field.removeMouseListener(mouseListener);
      }

      FocusListener[] focusListeners = field.getFocusListeners();
      for (FocusListener focusListener : focusListeners) {
        field.removeFocusListener(focusListener);
      }

      toggleButton.setEnabled(false);
    }
  }

  /**
   * Enables the toggle button from this flag alone, without the model's cell editability that
   * setModel also checks.
   */
  public void setEditable(boolean editable) {
    this.myEditable = editable;
    this.toggleButton.setEnabled(editable);
    getField().setEnabled(myEditable);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("maskField", getMaskField())
        .add("criteriaName", criteriaName)
        .toString();
  }
}
