/*
 * Combo-box keylist editor whose value is the trimmed text typed into the editor; that value is
 * stored against the column named by the first source parameter.
 */
package xcnf.core.keylist;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.editor.AbstractComboBoxEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;

public final class EnumEditor extends KeylistEditor<KeylistField> {

  private static final long serialVersionUID = 1L;

  @Override
  public final EnumEditor getEditor(ViewContext context, String params) {
    setViewContext(context);
    parseParams(params);

    final String valueColumn = this.mySrcColumn.get(0);
    myValueIndex = getKeylist().getModel().findColumn(valueColumn);
    // A missing column is reported, but the editor is still returned with myValueIndex at -1.
    if (myValueIndex == -1) {
      Global.err(getViewContext(), "can't find value column '" + valueColumn + "'");
    }
    return this;
  }

  @Override
  protected final void updateValue() {
    myValue = editorComponent.getText().trim();
    // Input that is empty after trimming is stored as null.
    if ((myValue instanceof String) && ((String) myValue).isEmpty()) {
      myValue = null;
    }
    if (!isSelectMode) {
      setDependingValues(myValue, myValueIndex);
    }
  }

  @Override
  public final void stopEdt(final boolean editorHasFocus) {
    if (editorStatus == Editor.Status.OPEN) {
      closeList(editorHasFocus);
      String text = checkValue();
      int ans = 0;
      if (text != null) {
        ans = showErr(text, myComponent);
      }
      // An answer of 1 from the error dialog cancels editing and reselects the cell, then returns
      // before the status is set to FOCUSED.
      if (ans == 1) {
        EditorControl.cancelEditing();
        selectCell();
        return;
      }
      final Object value = getNewValue();
      myValue = value;
      // updateValue reassigns myValue from the editor text and, unless in select mode, passes it
      // to the depending values.
      updateValue();
    }
    this.editorStatus = Editor.Status.FOCUSED;
  }
  
  
  @Override
  public final AbstractComboBoxEditor makeClone() {
    final KeylistEditor newEditor = new EnumEditor();
    this.cloneCopy(newEditor);
    return newEditor;
  }

}
