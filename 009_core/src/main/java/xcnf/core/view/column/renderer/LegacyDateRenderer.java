/*
 * Shows Date values through Utilities.formatDate, passing the date-only flag fixed at
 * construction. A DateValue is first reduced to its getDateVon() value. Other values are shown
 * with toString, and null is shown as empty. The class is marked for removal.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;

import xcnf.core.util.Utilities;
import xcnf.core.view.column.DateValue;
import xcnf.core.view.table.DataModel;

@Deprecated(forRemoval = true)
public class LegacyDateRenderer extends XcnfDefaultRenderer {

  private final boolean myDateOnly;

  public LegacyDateRenderer(boolean dateOnly) {
    this.myDateOnly = dateOnly;
  }

  protected LegacyDateRenderer(LegacyDateRenderer original) {
    super(original);
    this.myDateOnly = original.myDateOnly;
  }

  @Override
  public CellRenderer makeClone() {
    return new LegacyDateRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(DataModel table, Object value, int row, int col) {
    // convertToText is the hook that subclasses override to change formatting.
    setText(convertToText(value));
    return getLabel();
  }

  protected String convertToText(Object objekt) {

    Object o = objekt instanceof DateValue ? ((DateValue) objekt).getDateVon() : objekt;
    // Only Date instances are formatted; anything else goes through toString.
    return o instanceof Date ? Utilities.formatDate((Date) o, myDateOnly)
        : Objects.toString(o, "");
  }
}
