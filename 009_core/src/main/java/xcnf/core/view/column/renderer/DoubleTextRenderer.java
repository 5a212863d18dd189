/*
 * Shows Double cell values as their keylist description, falling back to the application's double
 * format when the keylist has none. String values are parsed as doubles and formatted the same
 * way. Strings beginning with '-' go to the inherited keylist rendering. Any other value is shown
 * with toString, and null is shown as an empty string.
 */
package xcnf.core.view.column.renderer;

import java.awt.Component;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.table.DataModel;

public final class DoubleTextRenderer extends KeylistRenderer<Double, String> {

  /**
   * Per-instance logger, transient so it is not serialized.
   */
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  public DoubleTextRenderer() {}

  @Deprecated(forRemoval = false)
  public DoubleTextRenderer(Keylist<Double, String> keylist) {
    // Sets the keylist directly instead of looking it up by name through setParams.
    this.keylist = keylist;
  }

  private DoubleTextRenderer(DoubleTextRenderer original) {
    super(original);
  }

  @Override
  public DoubleTextRenderer makeClone() {
    return new DoubleTextRenderer(this);
  }

  @Override
  public Component getModelCellRendererComponent(
      DataModel table,
      Object value,
      int row,
      int column) {

    if (value instanceof Double) {
      Double key = (Double) value;
      String text = keylist.getValue(key);
      // A null description means the key has no entry text, so the number itself is formatted.
      setText(text != null ? text : XCNFSettings.getInstance().createDoubleFormat().format(value));
    } else if (value instanceof String) {
      String str = (String) value;
      // The isEmpty check keeps charAt(0) from failing on an empty string.
      if (!str.isEmpty() && str.charAt(0) == '-') {
        // values starting with '-' are rendered by the keylist renderer
        return super.getModelCellRendererComponent(table, value, row, column);
      }
      try {
        Double key = Double.valueOf(str);
        setText(XCNFSettings.getInstance().createDoubleFormat().format(key));
      } catch (NumberFormatException exc) {
        // An unparsable string is logged at debug level only and shown unchanged.
        logger.debug("", exc);
        setText(value.toString());
      }
    } else
      setText(Objects.toString(value, ""));

    return getLabel();
  }

  @Override
  protected Double getKey(String TOKEN) {
    return Double.valueOf(TOKEN);
  }
}
