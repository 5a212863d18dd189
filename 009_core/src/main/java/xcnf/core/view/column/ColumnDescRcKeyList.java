/*
 * Keylist column whose data field is an RcKeylistField built around a stored RdPanel.
 */
package xcnf.core.view.column;

import xcnf.core.view.form.builder.RcKeylistField;
import xcnf.core.view.form.builder.RdPanel;
import xcnf.core.view.form.pane.MaskField;

/**
 * Keylist column whose data field is based upon {@link RdPanel}.
 */
public final class ColumnDescRcKeyList extends ColumnDescMultipleChoiceKeylist {
  private static final long serialVersionUID = 1L;

  private RdPanel myRp;


  @Override
  public MaskField createDataField() {
    // The field receives myRp as it is when this is called, so setRp must come first for the field
    // to get a panel.
    return new RcKeylistField(myRp);
  }

  public void setRp(final RdPanel rp) {
    myRp = rp;
  }
}
