package xcnf.core.view.column;

import xcnf.core.view.form.builder.RdPanel;
import xcnf.core.view.form.builder.XtEditField;
import xcnf.core.view.form.pane.MaskField;

/**
 * Integer column whose data field is based upon {@link RdPanel}.
 *
 */
public final class ColumnDescXtInteger extends ColumnDescInteger {
  private static final long serialVersionUID = 1L;

  private RdPanel myRp;


  /**
   * Hands the panel set by setRp to the field; setRp must be called first, otherwise the field
   * gets null.
   */
  @Override
  public MaskField createDataField() {
    return new XtEditField(myRp);
  }

  public void setRp(final RdPanel rp) {
    myRp = rp;
  }
}
