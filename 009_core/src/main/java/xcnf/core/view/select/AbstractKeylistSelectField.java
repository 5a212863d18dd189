/*
 * Wraps two select-mode mask fields and exposes them as one MaskField: a keylist combo used for
 * the EQ modifier and a plain edit field used for OR. Setup calls such as model, dialog panel,
 * colors, button and mouse listeners go to both fields. Value, state and focus calls go only to
 * myCurrent, the field chosen by the last setMode or setModifier; it starts as the combo.
 * setEditor installs keylist editors on the combo and records their keylist. The OR field gets a
 * KeylistChoiceEditor only on the first switch to OR, built from that keylist or from the column's
 * keylist description.
 */
package xcnf.core.view.select;

import com.google.common.base.MoreObjects;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistDoubleEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.KeylistChoiceEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.table.DataModel;

/**
 * Super class for keylist select fields. The field switches between the keylist
 * select combo (modifier EQ) and a text field with a keylist choice editor (modifier OR).
 * 
 * @see KeylistEditor
 * @see KeylistDoubleEditor
 */
public abstract class AbstractKeylistSelectField implements MaskField {

  /**
   * Field used for EQ and NONE, and the target of the editors installed by setEditor.
   */
  protected final MaskField mySelectCombo;
  protected final MaskField mySelectField;
  /**
   * Field that value, state and focus calls are forwarded to; it starts as the combo and is
   * replaced only in setMode and setModifier.
   */
  protected MaskField myCurrent;
  /**
   * Keylist taken from the last keylist or tree editor set; if it is still null when the OR editor
   * is built, makeOrEditor reads it from the column's edit description.
   */
  protected Keylist myKeyList;
  /**
   * Assigned by makeOrEditor; a non-null value means the OR field already has its choice editor,
   * so setModifier builds one only on the first switch to OR.
   */
  private Editor<?> myOrEditor;
  /**
   * Kept only for plain KeylistEditor instances, so that switching back to EQ can turn distinct
   * mode on again.
   */
  private KeylistEditor<?> myKlEditor;
  protected final ViewContext context;
  protected final boolean hasDistinct;

  /**
   * Only EQ and OR are offered; getModifiers hands out a copy, so callers cannot change this
   * shared array.
   */
  private static final Modifier[] MODIFIERS = {Modifier.EQ, Modifier.OR};

  /**
   * Both fields are put into multiple-edit and select mode here; setSelectMode below leaves them
   * unchanged afterwards.
   */
  protected AbstractKeylistSelectField(ViewContext context, MaskField selectKeylist, boolean hasDistinct) {
    this.context = context;
    this.mySelectCombo = selectKeylist;
    this.hasDistinct = hasDistinct;
    this.mySelectField = new EditField();
    mySelectCombo.setMultipleEdit(true);
    mySelectField.setMultipleEdit(true);
    mySelectCombo.setSelectMode(true);
    mySelectField.setSelectMode(true);
    myCurrent = mySelectCombo;
  }

  public final ViewContext getViewContext() {
    return context;
  }

  @Override
  public void setModel(DataModel model, int column) {
    mySelectCombo.setModel(model, column);
    mySelectField.setModel(model, column);
  }

  @Override
  public void setSelectDialogPanel(SelectDialogPanel dialogPanel) {
    mySelectCombo.setSelectDialogPanel(dialogPanel);
    mySelectField.setSelectDialogPanel(dialogPanel);
  }

  @Override
  public void setSelectMode(boolean mode) {
  }

  @Override
  public void setColor(Color color) {
    mySelectCombo.setColor(color);
    mySelectField.setColor(color);
  }

  @Override
  public void setEditColor(Color color) {
    mySelectCombo.setEditColor(color);
    mySelectField.setEditColor(color);
  }

  /**
   * The component and line count follow myCurrent, so both can change after a modifier switch.
   */
  @Override
  public JComponent getComponent() {
    return myCurrent.getComponent();
  }

  @Override
  public int getLines() {
    return myCurrent.getLines();
  }

  @Override
  public void loadValue(int row) {
    myCurrent.loadValue(row);
  }

  @Override
  public boolean isEditable() {
    return myCurrent.isEditable();
  }

  @Override
  public boolean isEmpty(int row) {
    return myCurrent.isEmpty(row);
  }

  @Override
  public void clearValue() {
    myCurrent.clearValue();
  }

  @Override
  public void addMListener(MouseListener listener) {
    mySelectCombo.addMListener(listener);
    mySelectField.addMListener(listener);
  }

  /**
   * Set the specified editor as active editor.
   *
   * @param editor the editor to set
   */
  @Override
  public void setEditor(Editor<?> editor) {
    // The double editor is tested first, so it takes its own branch, which neither stores it in
    // myKlEditor nor switches on distinct mode.
    if (editor instanceof KeylistDoubleEditor) {
      KeylistDoubleEditor kle = (KeylistDoubleEditor) editor;
      mySelectCombo.setEditor(editor);
      myKeyList = kle.getKeylist();
    }
    else if (editor instanceof KeylistEditor) {
      myKlEditor = (KeylistEditor<?>) editor;
      myKlEditor.setDistinctModusOn();
      mySelectCombo.setEditor(editor);
      myKeyList = myKlEditor.getKeylist();
    }
    else if (editor instanceof TreeEditor) {
      // A tree editor is not put on the combo; its keylist is used to build a fresh KeylistEditor
      // from the keylist model's view context and the keylist name.
      myKeyList = ((TreeEditor) editor).getKeylist();
      mySelectCombo.setEditor(new KeylistEditor<>()
          .getEditor(myKeyList.getModel().getViewContext(), myKeyList.getKeylistName()));
    }
    else {
      // Any other editor goes to the combo only, and myKeyList keeps its earlier value.
      mySelectCombo.setEditor(editor);
    }
  }

  @Override
  public int getColumn() {
    return myCurrent.getColumn();
  }

  @Override
  public int getRow() {
    return myCurrent.getRow();
  }

  @Override
  public DataModel getDataModel() {
    return myCurrent.getDataModel();
  }

  @Override
  public Selector getSelector() {
    return myCurrent.getSelector();
  }

  @Override
  public void setButton(AbstractButton button) {
    mySelectCombo.setButton(button);
    mySelectField.setButton(button);
  }

  /** Gets the current editor output value */
  @Override
  public Object getXValue() {
    return myCurrent.getXValue();
  }

  /** Sets the current editor input value */
  @Override
  public void setXValue(Object value) {
    myCurrent.setXValue(value);
  }

  @Override
  public boolean isXEnabled() {
    return myCurrent.isXEnabled();
  }

  @Override
  public boolean isXNegated() {
    return myCurrent.isXNegated();
  }

  @Override
  public Modifier getXModifier() {
    return myCurrent.getXModifier();
  }

  @Override
  public void setMode(boolean enabled, boolean negated, Modifier modifier) {
    MaskField sf;
    // NONE passes the mode to both fields and leaves myCurrent as it is. EQ and OR pick one field,
    // make it current and set the mode only on that field. Any other modifier throws.
    if (modifier == Modifier.NONE) {
      this.mySelectCombo.setMode(enabled, negated, modifier);
      mySelectField.setMode(enabled, negated, modifier);
      return;
    }
    else {
      switch (modifier) {
        case EQ:
          sf = this.mySelectCombo;
          break;
        case OR:
          sf = mySelectField;
          break;
        default:
          throw new IllegalStateException("Illegal modifier used");
      }
    }

    myCurrent = sf;
    myCurrent.setMode(enabled, negated, modifier);
  }

  @Override
  public void setMultipleEdit(boolean mEdit) {
    mySelectCombo.setMultipleEdit(mEdit);
    mySelectField.setMultipleEdit(mEdit);
  }

  @Override
  public Modifier[] getModifiers() {
    return MODIFIERS.clone();
  }

  /**
   * Sets the specified modifier in the modifier row of the current column
   * and clears the value row if the modifier has changed.
   */
  @Override
  public void setModifier(Modifier modifier) {
    // Unlike setMode, this method treats NONE as a switch to the combo rather than a mode for both
    // fields.
    MaskField sf;
    switch (modifier) {
      case EQ:
        if (myKlEditor != null) {
          myKlEditor.setDistinctModusOn();
        }
        sf = mySelectCombo;
        break;
      case OR:
        // On the first switch to OR, the choice editor is built and the edit field's component is
        // made editable in the configured editable color. Later switches reuse that editor.
        if (myOrEditor == null) {
          makeOrEditor();
          ((EditField) mySelectField).getComponent().setEditable(true);
          ((EditField) mySelectField).getComponent().setForeground(XCNFSettings.getInstance().getEditableColor());
        }
        sf = mySelectField;
        break;
      case NONE:
        sf = mySelectCombo;
        break;
      default:
        throw new IllegalStateException("Illegal modifier used");
    }

    myCurrent = sf;
    // Uses the data model and column of the field that was just made current.
    DataModel current = myCurrent.getDataModel();
    int column = myCurrent.getColumn();
    // row 3 holds the modifier, row 0 the value
    Object old = current.getValueAt(3, column);
    current.setValueAt(modifier, 3, column);
    // The value row is cleared only when the stored modifier differs. For example, going from EQ
    // to OR clears row 0, while OR to OR keeps it.
    if (!Objects.equals(old, modifier)) {
      current.setValueAt(null, 0, column);
    }
  }

  protected void makeOrEditor() {
    KeylistChoiceEditor kce = getKlcEditor();
    // myKeyList is null when no keylist or tree editor was set; the column's edit description is
    // then cast to ColumnDescKeylist to get its keylist.
    if (myKeyList == null) {
      int column = mySelectField.getColumn();
      EditDesc editDesc = mySelectField.getDataModel().getEditDesc(column);
      myKeyList = ((ColumnDescKeylist) editDesc).getKeylist();
    }

    // The choice editor receives the keylist name as its parameter string.
    kce.parseParams(myKeyList.getKeylistName());
    mySelectField.setEditor(kce);
    myOrEditor = kce;
  }

  /**
   * Returns a choice editor bound to the edit field's component and the hasDistinct flag.
   * makeOrEditor calls this each time it builds the OR editor, and subclasses may override it to
   * supply a different editor.
   */
  protected KeylistChoiceEditor getKlcEditor() {
    return new KeylistChoiceEditor(context, mySelectField.getComponent(), hasDistinct);
  }

  /**
   * Requests the focus for the currently active field.
   */
  @Override
  public void setFocus() {
    myCurrent.setFocus();
  }

  /**
   * Returns {@code true} if the field is currently in editing mode.
   *
   * @return {@code true} if the field is currently in editing mode
   * 	otherwise {@code false}
   */
  @Override
  public boolean isEditing() {
    return myCurrent.isEditing();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("keylist", myKeyList)
        .toString();
  }

}
