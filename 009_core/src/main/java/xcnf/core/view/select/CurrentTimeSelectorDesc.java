package xcnf.core.view.select;

import java.util.Calendar;
import java.util.Date;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.query.Condition;

/*
 * Selector whose condition is filled with the current date.
 */
public final class CurrentTimeSelectorDesc extends SelectorDesc {

  private static final long serialVersionUID = 1L;

  /**
   * @param params Parameters String.
   * @see CurrentTimeSelectorDesc#setSelectValue(Object)
   */
  @Override
  public void parseParams(String params) {
    // Parameters are ignored; the selector always starts unchecked.
    setSelectValue(Boolean.FALSE);
  }

  /**
   * Loads the selection value.
   * @param source the value; only "true" selects
   *
   * @see CurrentTimeSelectorDesc#setSelectValue(Object)
   * @see CurrentTimeSelectorDesc#getSelectValue()
   */
  @Override
  public boolean loadSelectValue(String source) {
    // Anything but "true", including null, unchecks it.
    setSelectValue("true".equals(source));
    return false;
  }

  /**
   * Generates SQL condition string.
   * @return condition
   *
   * @see CurrentTimeSelectorDesc#getSelectValue()
   */
  @Override
  public Condition getCondition() {
    // With selection off or no template, an empty condition is returned.
    if (selectEnabled && (getSqlTemplate() != null)) {
      final boolean checked = (getSelectValue() instanceof Boolean sv && sv);
      // Format: checkedTemplate:uncheckedTemplate
      // The part before ':' is used when checked, the part after it otherwise.
      // Up to three '@' in the chosen part are replaced by the current date.
      int pos = getSqlTemplate().indexOf(':');
      // Example: "A>=@:B" gives "A>=@" when checked and "B" otherwise.
      String template = checked ? getSqlTemplate().substring(0, pos) : getSqlTemplate().substring(pos + 1);
      int index = template.indexOf('@');
      if (index == -1) {
        return Condition.of(template);
      }
      final StringBuilder sqlBuilder = new StringBuilder();
      sqlBuilder.append(template, 0, index).append(getValueSQL());
      template = template.substring(index + 1);
      index = template.indexOf('@');
      if (index == -1) {
        return Condition.of(sqlBuilder.append(template).toString());
      }
      sqlBuilder.append(template, 0, index).append(getValueSQL());
      template = template.substring(index + 1);
      index = template.indexOf('@');
      if (index == -1) {
        return Condition.of(sqlBuilder.append(template).toString());
      }
      // Any '@' after the third is kept as is.
      sqlBuilder.append(template, 0, index).append(getValueSQL()).append(template.substring(index + 1));
      return Condition.of(sqlBuilder.toString());
    }
    return Condition.of();
  }

  @Override
  protected String getValueSQL() {
    // Read on each call, so every '@' gets its own reading of the current time.
    final Date currentDate = Calendar.getInstance().getTime();
    return SqlTools.toSQLDate(currentDate);
  }

}
