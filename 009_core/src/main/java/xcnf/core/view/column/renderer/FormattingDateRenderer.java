/*
 * Formats dates with a SimpleDateFormat built from a caller-supplied pattern in the settings'
 * format locale, replacing the inherited formatting. A DateValue is reduced to its getDateVon()
 * value first.
 */
package xcnf.core.view.column.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.DateValue;

public final class FormattingDateRenderer extends LegacyDateRenderer {

  private final DateFormat dateFormat;

  public FormattingDateRenderer(String pattern) {
    // The inherited date-only flag does not matter here because convertToText is overridden.
    super(false);
    this.dateFormat = new SimpleDateFormat(pattern, XCNFSettings.getInstance().getFormatLocale());
  }

  protected FormattingDateRenderer(FormattingDateRenderer original) {
    super(original);
    // Each copy gets its own cloned formatter, because a DateFormat carries mutable state.
    this.dateFormat = (DateFormat) original.dateFormat.clone();
  }

  @Override
  public CellRenderer makeClone() {
    return new FormattingDateRenderer(this);
  }

  /**
   * Returns the live formatter, so any change to it affects later rendering.
   */
  public DateFormat getDateFormat() {
    return dateFormat;
  }

  @Override
  protected String convertToText(Object objekt) {

    Object o = objekt instanceof DateValue ? ((DateValue) objekt).getDateVon() : objekt;
    return o instanceof Date ? dateFormat.format(o) : Objects.toString(o, "");
  }
}
