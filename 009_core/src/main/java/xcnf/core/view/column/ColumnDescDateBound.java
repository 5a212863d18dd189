package xcnf.core.view.column;

import xcnf.core.util.Strings;

/**
 * Base for date columns limited to a year range; the helpers build the start and end of a year as
 * text in day.month.year form.
 */
abstract class ColumnDescDateBound extends ColumnDescDate
{
  private static final long serialVersionUID = 1L;

  private static final String YEAR_BEGIN_DAY_MONTH = "1.1.";
  private static final String YEAR_END_DAY_MONTH = "31.12.";
  private static final String DAY_BEGIN_HOUR_MIN_SEC = "00:00:00";
  private static final String DAY_END_HOUR_MIN_SEC = "23:59:59";
  private static final String DATE_TIME_SEPARATOR = " ";

  protected static final int YEAR_MIN = 0;
  protected static final int YEAR_MAX = 9999;

  protected static final int ONE_SECOND_IN_MILLIS = 1000;

  protected boolean ignoreEnter;

  /***************************************************************************************
   * Liefert den Beginn des angegebenen Jahres als Datum-/Zeit-String.
   *
   * @param year
   *
   * @return String
   *
   ***************************************************************************************/

  protected static final String beginDateTimeOfYear(final int year)
  {
    // e.g. year 2020 gives "1.1.2020 00:00:00", which parse() accepts.
    return YEAR_BEGIN_DAY_MONTH + year + DATE_TIME_SEPARATOR + DAY_BEGIN_HOUR_MIN_SEC;
  }

  /***************************************************************************************
   * Liefert das Ende des angegebenen Jahres als Datum-/Zeit-String.
   *
   * @param year
   *
   * @return String
   *
   ***************************************************************************************/

  protected static final String endDateTimeOfYear(final int year)
  {
    // e.g. year 2020 gives "31.12.2020 23:59:59"; milliseconds are left out, so the last second of
    // the year is covered only up to its start.
    return YEAR_END_DAY_MONTH + year + DATE_TIME_SEPARATOR + DAY_END_HOUR_MIN_SEC;
  }

  /***************************************************************************************
   * Prüft, ob es bei dem angegebenen String um eine "Messjahr" -Gültigkeit handelt - ja/nein
   * <p>
   *
   * @param dateString
   *
   * @return boolean
   ***************************************************************************************/

  protected static boolean isMessjahr(final String dateString)
  {
    // Any text starting with m or M counts, the whole rest of the text included.
    return Strings.startsWithIgnoreCase(dateString, "m"); // $NON-NLS-1$
  }

  @Override
  public boolean ignoreEnter()
  {
    // One-shot flag: returns true once and resets, so only the next Enter is ignored.
    if (ignoreEnter)
    {
      ignoreEnter = false;
      return true;
    }
    return false;
  }

}
