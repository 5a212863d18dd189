package xcnf.core.view.column;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import xcnf.core.app.XCNFSettings;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.ModifierButton;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

/**
 * An item containing a mask field together with a toggle button that switches the field between
 * enabled and disabled mode. The mode, an optional negation and an optional modifier are stored as
 * criterion and can be restored and saved via the CriteriaSaveModel passed to loadCriteria and
 * saveCriteria. Derived classes can provide a ModifierButton for sub-editing modes (see
 * switchField) or a negation button.
 */
public class ToggleMaskItem extends AbstractMaskItem<MaskField, JComponent> {

  protected XJToggleTipButton toggleButton = new XJToggleTipButton();
  protected JToggleButton negationButton;
  protected ModifierButton modifierButton;

  private boolean toggleEnabled = true;
  private boolean alwaysEditable;
  private boolean pressed;

  /** set when control was pressed on an unselected toggle, so the following click does not switch it off */
  private boolean skip;

  /** if readOnly the toggle button can NEVER become enabled -> constant state */
  protected boolean readOnly;

  /**
   * Wires the toggle as the field's button and starts with the enabled color; the mask field must
   * be non-null here.
   */
  public ToggleMaskItem(MaskField maskField, boolean alwaysEditable) {
    super(maskField);
    this.alwaysEditable = alwaysEditable;
    getMaskField().setButton(toggleButton);
    getMaskField().setEditColor(XCNFSettings.getInstance().getEnabledColor());
    // Clicking the toggle pushes its state, plus any negation and modifier, to the field; readOnly
    // items ignore it.
    toggleButton.addActionListener(e -> {
      if (readOnly) return; // mode changes should not be possible
      getMaskField().setMode(toggleButton.isSelected(), isNegationButtonSelected(), getModifier());

      // Once setToggleEnabled(false) has been called, toggleEnabled stays false, so the button is
      // disabled again after every action.
      if (!toggleEnabled) toggleButton.setEnabled(false); // stays disabled once it was disabled
      // While the mouse handler sets the mode itself, pressed is true and listeners are not
      // notified a second time.
      if (!pressed) { // if changed manually this must be notified
        EditorControl.notifyListeners(false);
      }
    });
    getMaskField().addMListener(new MouseEventHandler());
  }

  @Override
  public JComponent getLabel() {
    return toggleButton;
  }

  public boolean isAlwaysEditable() {
    return alwaysEditable;
  }

  @Override
  public void setModel(DataModel model, int nColumn) {
    getMaskField().setModel(model, nColumn);

    // In select mode the field gets the select editor; readOnly items keep their current editor.
    EditDesc eDesc = model.getEditDesc(nColumn);
    if (!readOnly) {
      getMaskField().setEditor(mySelectMode ? eDesc.getSelectEditor() : eDesc.getEditor());
    }

    Selector selector = getMaskField().getSelector();
    toggleButton.setEditDesc(eDesc);
    toggleButton.setText(selector.getMaskLabel());

    getMaskField().loadValue(0);

    // A null modifier from the field falls back to Modifier.NONE before being applied.
    setMode(getMaskField().isXEnabled(), getMaskField().isXNegated(),
      Objects.requireNonNullElse(getMaskField().getXModifier(), Modifier.NONE));
  }

  /**
   * Disabling is sticky through toggleEnabled, and readOnly items cannot be enabled again.
   */
  public void setToggleEnabled(boolean enabled) {
    // check if this can be enabled at all
    if (readOnly && enabled) return;
    toggleButton.setEnabled(enabled);
    if (!enabled) toggleEnabled = false;
  }

  @Override
  public void loadValue(int row) {
    getMaskField().loadValue(row);
    Color eColor;
    // A selected toggle shows the editable color while the field edits and the enabled color
    // otherwise; an unselected one shows the disabled color.
    if (toggleButton.isSelected()) {
      eColor = getMaskField().isEditing() //
        ? XCNFSettings.getInstance().getEditableColor() //
        : XCNFSettings.getInstance().getEnabledColor();
    } else {
      eColor = XCNFSettings.getInstance().getDisabledColor();
    }
    getMaskField().setColor(eColor);
  }

  /** method needed to load current value from mask into default for reference */
  @Override
  public void loadCriteria(CriteriaSaveModel csMod) {
    Selector selector = getMaskField().getSelector();
    selector.loadSelectValue(csMod); // restore own criterion values
    // The stored modifier is applied to the field before setMode, so later reads of the field see
    // the restored modifier.
    getMaskField().setModifier(getMaskField().getXModifier());
    setMode(getMaskField().isXEnabled(), getMaskField().isXNegated(), getMaskField().getXModifier());
    getMaskField().loadValue(0); // load value into field
    // setting the value to the value which was read out as value default:
    Object df = getMaskField().getXValue(); // default value from field
    getMaskField().setXValue(df); // set default to be the value
    getMaskField().setColor(toggleButton.isSelected() //
      ? XCNFSettings.getInstance().getEnabledColor()
      : XCNFSettings.getInstance().getDisabledColor());
  }

  @Override
  public void saveCriteria(CriteriaSaveModel csMod, long num) {
    getMaskField().getSelector().storeSelectValue(csMod, num);
  }

  @Override
  public void setMode(boolean enabled, boolean negated, Modifier modifier) {
    if (readOnly) return; // mode changes should not be possible

    // forward the mode to the field:
    getMaskField().setMode(enabled, negated, modifier);

    // The selection is only written when it differs, to avoid redundant button updates.
    if (toggleButton.isSelected() != enabled) {
      toggleButton.setSelected(enabled);
      // keep the toggle disabled if it was disabled explicitly
      if (!enabled && !toggleEnabled) toggleButton.setEnabled(toggleEnabled);
    }

    // switch the field if the modifier button shows a different modifier
    if (modifierButton != null && modifierButton.getModifier() != modifier) {
      // Subclasses swap the field for the new modifier; the base implementation does nothing.
      switchField(modifier);
    }
    // keep the negation button in sync with the negation state
    if (negationButton != null) {
      if (negationButton.isSelected() != negated) {
        negationButton.setSelected(negated);
      }
    }
  }

  protected void switchField(Modifier modifier) {
    // do nothing per default ...
  }

  @Override
  public void reloadMode() {
    setMode(getMaskField().isXEnabled(), getMaskField().isXNegated(), getMaskField().getXModifier());
  }

  public XJToggleTipButton getToggle() {
    return toggleButton;
  }

  /**
   * The mode is actively updated before the status is returned, so this method should be
   * preferred over the respective method on the button.
   */
  public boolean isOn() {
    // The field may have changed its mode without the button, so the button is resynced from the
    // field first.
    reloadMode(); // must be updated!
    return toggleButton.isSelected();
  }

  /**
   * Set the focus on the field, so entering a value is possible without having to
   * select a field first.
   */
  @Override
  public void setFocus() {
    if (getMaskField() != null) {
      getMaskField().setFocus();
    }
  }

  @Override
  public void setReadOnly() {
    readOnly = true;
    alwaysEditable = false;
    toggleButton.setEnabled(false); // it's permanently disabled!
  }

  private boolean isNegationButtonSelected() {
    return negationButton != null && negationButton.isSelected();
  }

  protected Modifier getModifier() {
    return modifierButton == null ? Modifier.NONE : modifierButton.getModifier();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this) //
      .add("maskField", getMaskField()) //
      .add("alwaysEditable", alwaysEditable) //
      .toString();
  }

  /**
   * A control-press on an unselected toggle sets skip, so the click that follows does not switch
   * the toggle straight off again.
   */
  final class MouseEventHandler extends MouseAdapter {
    @Override
    public void mousePressed(MouseEvent e) { // check for possible transfer of edit mode
      if (readOnly) return; // a read only field does not care about control and pressed properties

      if (e.isControlDown() && !toggleButton.isSelected()) {
        skip = true;
      } else {
        // A control-press on a selected toggle first tries to end editing elsewhere; if that
        // fails, skip keeps its previous value.
        if (e.isControlDown() && !EditorControl.stopEditing()) {
          return;
        }
        skip = false;
      }
    }

    @Override
    public void mouseClicked(MouseEvent e) { // control click on a selected field switches it off
      if (readOnly) return; // mode changes should not be possible

      // Clicks only act when the button is enabled and the item is either always editable or in
      // select mode.
      if (!toggleButton.isEnabled() || (!alwaysEditable && !mySelectMode)) {
        return; // when the button is disabled then nothing should happen
      }
      if (e.isControlDown() && toggleButton.isSelected() && !skip) {
        // A control-click on a selected toggle turns the field off and moves focus away to the
        // parent.
        toggleButton.setSelected(false); // isOn() returns false:
        getMaskField().setMode(false, isNegationButtonSelected(), getModifier());
        if (toggleButton.getParent() != null) {
          toggleButton.getParent().requestFocus();
        }
      } else {
        if (!toggleButton.isSelected()) {
          // Marks this mode change as internal, so the toggle action listener does not notify
          // listeners.
          pressed = true;
          /*
           * In case EditMode is transferred from another field, the EditMode must be stopped
           * before the ToggleMode is started, otherwise a StopEditing event of the other field
           * may overwrite the state of this toggleField with "disabled"
           */
          if (getMaskField() instanceof EditBox && !EditorControl.stopEditing()) {
            // pressed stays true on this early return, which suppresses notifications from later
            // toggle actions.
            return;
          }
          toggleButton.setSelected(true);
          getMaskField().setMode(true, isNegationButtonSelected(), getModifier());
          if (getMaskField() instanceof EditBox sb) {
            sb.invert();
          }
          pressed = false;
        }
      }
    }
  }

}
