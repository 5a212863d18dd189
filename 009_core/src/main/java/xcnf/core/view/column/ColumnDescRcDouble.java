package xcnf.core.view.column;

import xcnf.core.view.form.builder.RcEditField;
import xcnf.core.view.form.builder.RdPanel;
import xcnf.core.view.form.pane.MaskField;

/**
 * Double column whose data field is based upon {@link RdPanel}.
 */
public final class ColumnDescRcDouble extends ColumnDescDouble {
  private static final long serialVersionUID = 1L;

  private RdPanel myRp;


  /**
   * Hands the panel set by setRp to the field; setRp must be called first, otherwise the field
   * gets null.
   */
  @Override
  public MaskField createDataField() {
    return new RcEditField(myRp);
  }

  public void setRp(final RdPanel rp) {
    myRp = rp;
  }
}
