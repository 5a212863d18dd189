/*
 * Keylist column whose data field is a new LovField instead of the inherited one.
 */
package xcnf.core.view.column;

import xcnf.core.view.form.pane.MaskField;

public final class ColumnDescTreelist extends ColumnDescKeylist {
  private static final long serialVersionUID = 1L;

  @SuppressWarnings("unchecked")
  @Override
  public MaskField createDataField() {
    return new LovField();
  }
}
