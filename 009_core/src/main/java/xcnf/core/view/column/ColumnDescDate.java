/*
 * Handles a date/time column: it reads Date values from JDBC results, shows and formats them,
 * writes them back as SQL conversion expressions chosen by the column's sqlType, and parses typed
 * text of the form day.month.year with an optional hour, minute and second. Selection criteria are
 * either von/bis DateValue ranges or term text, and both are turned into SQL conditions on
 * getColumnSQL(). Those criteria are saved to a CriteriaSaveModel as a <von>…</von><bis>…</bis>
 * string and read back by loadSelectValue in the same tag order. The myDateOnly flag drives which
 * renderer, format and term parsers are used, and myDateFormat caches the format that formatValue
 * applies.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.parser.DateParser;
import xcnf.core.parser.DateTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SimpleSqlTermParser;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.parser.XmlIn;
import xcnf.core.util.Dates;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LegacyDateEditor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.FormattingDateRenderer;
import xcnf.core.view.column.renderer.LegacyDateRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.DateSelect;
import xcnf.core.view.table.DataModel;

public class ColumnDescDate extends AbstractColumnDesc
{
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerFactory.getLogger(ColumnDescDate.class);

  /**
   * Year bounds enforced by parse after the two-digit year adjustment.
   */
  private static final int ORACLE_YEAR_MIN = -4713;
  private static final int ORACLE_YEAR_MAX = 9999;

  private static final int MAX_DAY = 31;
  /**
   * February always allows 29 here; parse rejects the 29th in a non-leap year later, through the
   * calendar rollover check.
   */
  private static final int MAX_DAY_FEB = 29;
  private static final int MAX_DAY_APR = 30;
  /**
   * Hour 24 passes validation; the lenient default Calendar then carries it over into 00:00 of the
   * following day.
   */
  private static final int MAX_HOUR = 24;
  private static final int MAX_MONTH = 12;
  private static final int MAX_MINUTE = 59;
  private static final int MAX_SECOND = 59;

  /**
   * Each format is built on its first get() with the settings' format locale and reused after
   * that. The patterns match the SQL masks used in getSQLDate, and XXX writes the offset as
   * +hh:mm, or as Z for a zero offset.
   */
  private final Supplier<SimpleDateFormat> sqlTZFormat = Suppliers.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS XXX", XCNFSettings.getInstance().getFormatLocale()));
  private final Supplier<SimpleDateFormat> sqlTSFormat = Suppliers.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", XCNFSettings.getInstance().getFormatLocale()));
  private final Supplier<SimpleDateFormat> sqlDateFormat = Suppliers.memoize(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", XCNFSettings.getInstance().getFormatLocale()));
  /**
   * Vendor JDBC type codes that check() accepts and getSQLDate maps to TO_TIMESTAMP_TZ
   * expressions.
   */
  private static final int ORACLE_TS_TIMEZONE_TYPE = -101;
  private static final int ORACLE_TS_LOCALZONE_TYPE = -102;

  protected boolean myDateOnly;
  protected boolean myDateBis;
  /**
   * Cached format for formatValue; it is set from a FormattingDateRenderer or filled lazily, and
   * later setDateOnly calls do not reset it.
   */
  protected DateFormat myDateFormat;

  public ColumnDescDate()
  {
    this((String) null);
  }

  public ColumnDescDate(final String name)
  {
    super(name);
  }

  /**
   * The flag goes straight to setDateOnly after the implicit super() call, so true builds a
   * date-only column with a LegacyDateRenderer.
   */
  public ColumnDescDate(final boolean subClassCall)
  {
    setDateOnly(subClassCall);
  }

  @Override
  public final Class<Date> getColumnClass()
  {
    return Date.class;
  }

  @Override
  public void parseParams()
  {
    String params = parseClasses();
    if (params == null)
    {
      return;
    }
    // Tokens are read from typeParams split on whitespace; tokens other than dateOnly and dateBis
    // are ignored.
    StringTokenizer tokenizer = new StringTokenizer(typeParams);
    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();
      if ("dateOnly".equals(token))
      {
        myDateOnly = true;
        // The dd.MM.yyyy default is installed only if no renderer exists yet, so a renderer set
        // earlier, e.g. by an 'f' class, is kept.
        if (getCellRenderer() == null)
        {
          setCellRenderer(new FormattingDateRenderer("dd.MM.yyyy"));
          myDateFormat = ((FormattingDateRenderer) getCellRenderer()).getDateFormat();
        }
      }
      else if ("dateBis".equals(token))
      {
        myDateBis = true;
      }
    }
  }

  @Override
  protected void parseSpecificClass(final char tag, final String pattern)
  {
    if (tag == 'f')
    {
      setCellRenderer(new FormattingDateRenderer(pattern));
      // Caching the renderer's format makes formatValue produce the same text as the cell display.
      myDateFormat = ((FormattingDateRenderer) getCellRenderer()).getDateFormat();
    }
  }

  @Override
  public boolean check()
  {
    return sqlType == Types.TIMESTAMP || sqlType == Types.DATE || sqlType == ORACLE_TS_TIMEZONE_TYPE || sqlType == ORACLE_TS_LOCALZONE_TYPE;
  }

  /**
   * alle SelectFelder beginnen von vorneherein im 2-Feld-Modus (von/bis).
   */
  @Override
  public MaskField createSelectField()
  {
    DateField selectField = new DateField();
    selectField.setMultipleEdit(true);
    selectField.setSelectMode(true);
    return selectField;
  }

  @Override
  public String xmlValue(final DataModel dataModel, final int modelRow, final Object value, final boolean isFilter)
  {
    if (value == null)
    {
      return "";
    }
    // Non-filter output always uses the full settings date-time format; filter output follows the
    // renderer, which getRenderer creates on demand.
    if (!isFilter)
    {
      return XCNFSettings.getDateTimeFormat().format((Date) value);
    }
    CellRenderer renderer = getRenderer();
    if (renderer != null)
    {
      return renderer.getText(dataModel, value, modelRow, columnIndex);
    }
    return XCNFSettings.getDateTimeFormat().format((Date) value);
  }

  @Override
  public String xmlType()
  {
    return "Date";
  }

  @Override
  public Editor<?> newEditor()
  {
    return new LegacyDateEditor<>().getEditor(getViewContext(), "");
  }

  @Override
  public Editor<?> newSelectEditor()
  {
    return newEditor();
  }

  @Override
  public Object getResultSetValue(final ResultSet resultSet, final int columnIndex) throws SQLException
  {
    // The timestamp is read first, so time-of-day survives for DATE columns too; loadValue then
    // accepts only null or a Date.
    return loadValue(Dates.toDate(resultSet.getTimestamp(columnIndex)));
  }

  @Override
  public Object loadValue(final Object resultValue)
  {
    if (resultValue == null || resultValue instanceof Date)
    {
      return resultValue;
    }
    throw new IllegalArgumentException("data value with unexpected type encountered: " + resultValue.getClass());
  }

  @Override
  public String storeValue(final Object value)
  {
    if (value == null)
    {
      // The SQL literal null rather than a quoted string, since the result is pasted into a
      // statement.
      return "null";
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime((Date) value);
    return getSQLDate(cal);
  }

  private String getSQLDate(final Calendar calendar)
  {
    String s;
    // For example, a TIMESTAMP column with 14:07:09.123 yields to_timestamp('yyyy-MM-dd
    // 14:07:09.123', 'yyyy-mm-dd hh24:mi:ss.ff3'), and the default to_date branch drops the
    // milliseconds.
    switch (sqlType)
    {
      case ORACLE_TS_LOCALZONE_TYPE :
        s = "CAST(TO_TIMESTAMP_TZ('" + formatTZ(calendar.getTime()) + "', 'YYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM') AS TIMESTAMP WITH LOCAL TIME ZONE)";
        break;
      case ORACLE_TS_TIMEZONE_TYPE :
        s = "TO_TIMESTAMP_TZ('" + formatTZ(calendar.getTime()) + "', 'YYYY-MM-DD HH24:MI:SS.FF3 TZH:TZM')";
        break;
      case Types.TIMESTAMP :
        s = "to_timestamp('" + sqlTSFormat.get().format(calendar.getTime()) + "', 'yyyy-mm-dd hh24:mi:ss.ff3')";
        break;
      default :
        s = "to_date('" + sqlDateFormat.get().format(calendar.getTime()) + "', 'yyyy-mm-dd hh24:mi:ss')";
        break;
    }
    return s;
  }

  /**
   * Formats with an explicit offset; a zero offset is written as +00:00 to match TZH:TZM.
   */
  private String formatTZ(final Date date)
  {
    String s = sqlTZFormat.get().format(date);
    // For example, "… 14:07:09.123 Z" becomes "… 14:07:09.123 +00:00"; the trailing Z is cut and
    // the space before it is kept.
    return s.endsWith(" Z") ? s.substring(0, s.length() - 1) + "+00:00" : s;
  }

  @Override
  public Object parseValue(final Object value) throws ParseException
  {
    // A non-String value fails with ClassCastException rather than ParseException.
    final String dateText = (String) value;
    return parse(dateText);
  }

  @Override
  public Object checkValue(final Object object) throws ParseException
  {
    // The value is parsed only to raise ParseException on bad input; the original object, not the
    // parsed Date, is returned.
    validate(object);
    return object;
  }

  private void validate(final Object object) throws ParseException
  {
    parseValue(object);
  }

  /**
   * Parst das angegebene Datum in ein java.util.Date-Objekt und wirft eine Exception falls
   * das geparste Datum ungültig ist.<br />
   * Parsbare Formate sind derzeit: DD.MM.YY, DD.MM.YYYY, optional gefolgt von HH, HH:MI oder
   * HH:MI:SS.
   *
   * @param date Das zu parsende Datum als String
   * @return java.util.Date, <code>null</code> wenn date null oder leer ist
   * @exception ParseException wenn das Datum ungültig ist
   */
  public static Date parse(final String date) throws ParseException
  {
    if (date == null || date.isEmpty())
    {
      return null;
    }

    // The text is split into symbols; each number part must be a symbol of type 4, whose value
    // goes through Integer.parseInt, and each date separator must be of type 19 or 16.
    Stream stream = new Stream("");
    stream.parse(date);

    Symbol sym = stream.nextSymbol();
    if (sym.getType() != 4)
    {
      throw newParseException();
    }
    int day = Integer.parseInt(sym.getValue());

    sym = stream.nextSymbol();
    if ((sym.getType() != 19) && (sym.getType() != 16))
    {
      throw newParseException();
    }

    sym = stream.nextSymbol();
    if (sym.getType() != 4)
    {
      throw newParseException();
    }
    int month = Integer.parseInt(sym.getValue());

    sym = stream.nextSymbol();
    if ((sym.getType() != 19) && (sym.getType() != 16))
    {
      throw newParseException();
    }

    sym = stream.nextSymbol();
    if (sym.getType() != 4)
    {
      throw newParseException();
    }
    int year = Integer.parseInt(sym.getValue());
    /*
     * Ende Datum
     */

    // zweistellige Jahre: unter 45 -> 20xx, sonst 19xx
    if (year < 45)
    {
      year += 2000;
    }
    // The test runs after the first adjustment, so an already shifted year such as 2007 is not
    // shifted again. Examples: 07 becomes 2007, 45 becomes 1945, while 100 and 1999 stay as
    // written.
    if (year >= 45 && year < 100)
    {
      year += 1900;
    }

    int hour = 0;
    int minute = 0;
    int second = 0;

    // A type 16 symbol between the date and the time is skipped.
    sym = stream.nextSymbol();
    if (sym.getType() == 16)
    {
      sym = stream.nextSymbol();
    }

    // The time is optional and nested: hour alone, hour and minute, or all three, with type 20 or
    // 16 between parts. Whatever symbol follows the last part consumed must be type 38.
    if (sym.getType() == 4)
    {
      hour = Integer.parseInt(sym.getValue());

      sym = stream.nextSymbol();
      if (sym.getType() == 20 || sym.getType() == 16)
      {

        sym = stream.nextSymbol();
        if (sym.getType() != 4)
          throw newParseException();
        minute = Integer.parseInt(sym.getValue());

        sym = stream.nextSymbol();
        if (sym.getType() == 20 || sym.getType() == 16)
        {

          sym = stream.nextSymbol();
          if (sym.getType() != 4)
            throw newParseException();
          second = Integer.parseInt(sym.getValue());

          sym = stream.nextSymbol();
        }
      }
    }

    if ((sym.getType() != 38) || (month < 1) || (month > MAX_MONTH))
    {
      throw newParseException();
    }

    if (year < ORACLE_YEAR_MIN || year > ORACLE_YEAR_MAX || month < 1 || month > MAX_MONTH)
    {
      throw newParseException();
    }

    int maxDay;
    // Month-length table with February fixed at 29; for example, day 31 in month 4, 6, 9 or 11 is
    // rejected.
    switch (month)
    {
      case 2 :
        maxDay = MAX_DAY_FEB;
        break;
      case 4 :
      case 6 :
      case 9 :
      case 11 :
        maxDay = MAX_DAY_APR;
        break;
      default :
        maxDay = MAX_DAY;
    }
    if (day < 1 || day > maxDay || hour < 0 || hour > MAX_HOUR)
    {
      throw newParseException();
    }
    if ((minute < 0) || (minute > MAX_MINUTE) || (second < 0) || (second > MAX_SECOND))
    {
      throw newParseException();
    }

    // The Calendar starts at the current instant in the default zone. Every field is overwritten
    // and milliseconds are cleared, so the result has whole seconds.
    Calendar cal = Calendar.getInstance();

    cal.set(Calendar.YEAR, year);
    cal.set(Calendar.MONTH, month - 1);
    cal.set(Calendar.DAY_OF_MONTH, day);

    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, second);
    cal.clear(Calendar.MILLISECOND);

    // The lenient Calendar turns the 29th of February in a non-leap year into the first of March,
    // so MONTH reads 2 instead of 1 and the error is thrown. For example, 2023 is rejected and
    // 2024 passes. The month is checked once more after a format/parse round trip through the
    // settings date-time format.
    if (month == 2 && day == 29)
    {
      int monthField = cal.get(Calendar.MONTH);
      if (monthField > month - 1)
      {
        throw newParseException("29. Feb. nicht in " + year);
      }

      // Datum formatieren, erneut parsen und den Monat nochmals prüfen
      String tmpStr = XCNFSettings.getDateTimeFormat().format(cal.getTime());
      Date tmpDate = XCNFSettings.getDateTimeFormat().parse(tmpStr);
      Calendar tmpCal = Calendar.getInstance();
      tmpCal.setTime(tmpDate);

      int tmpMonth = tmpCal.get(Calendar.MONTH);
      if (tmpMonth > month - 1)
      {
        throw newParseException("29. Feb. nicht in " + year);
      }
    }

    return cal.getTime();
  }

  private static ParseException newParseException()
  {
    return newParseException("ungültiges Datum");
  }

  private static ParseException newParseException(final String msg)
  {
    // Error offset -1 carries no position; callers only get the message.
    return new ParseException(msg, -1);
  }

  @Override
  public String formatValue(final Object value)
  {
    // Null becomes "" and any other non-Date value its toString().
    if (!(value instanceof Date))
    {
      return Objects.toString(value, "");
    }
    if (myDateFormat == null)
    {
      // Chosen once from myDateOnly when nothing is cached; it stays cached afterwards.
      myDateFormat = myDateOnly ? XCNFSettings.getDateFormat() : XCNFSettings.getDateTimeFormat();
    }
    return myDateFormat.format((Date) value);
  }

  public String valueForEdit(final Object initValue)
  {
    return formatValue(initValue);
  }

  /**
   * Formatiert ein Datum in String
   *
   * @param date
   * @return Leerstring, wenn date null ist.
   */
  public static String formatDateValue(final Object date)
  {
    // A non-null value that is not a Date fails with ClassCastException.
    return date != null ? XCNFSettings.getDateTimeFormat().format((Date) date) : "";
  }

  /*****************************************************************************************
   * Default parsing behavior for date columns. Behaves loosely with regards to the desired
   * type.
   */
  @Override
  public Object loadInitialValue(final Object rawValue)
  {
    if (rawValue != null)
    {
      try
      {
        // Text is normalised through parseDate and parsed back. For invalid input parseDate
        // returns its error message, which then fails to parse, so the error is reported and null
        // is returned.
        String dateValue = parseDate((String) rawValue);
        return XCNFSettings.getDateTimeFormat().parse(dateValue);
      }
      catch (ParseException exc)
      {
        Global.err(getViewContext(), columnName + ": can't parse " + rawValue + " as Date", exc);
        return null;
      }
    }
    return null;
  }

  public static Object parseDateValue(final Object date)
  {
    if (date == null)
    {
      return null;
    }
    // Same round trip as loadInitialValue, but failures are only logged and give null.
    try
    {
      String dateValue = parseDate((String) date);
      return XCNFSettings.getDateTimeFormat().parse(dateValue);
    }
    catch (ParseException ignored)
    {
      Loggers.logIgnoredThrowable(LOGGER, ignored);
    }
    return null;
  }

  @Override
  public Object silentlyLoadInitialValue(final Object rawValue) throws ParseException
  {
    if (rawValue == null)
    {
      return null;
    }
    // Invalid text makes parseDate return its message, whose parse throws ParseException to the
    // caller instead of being logged.
    String dateValue = parseDate((String) rawValue);
    // An empty string makes parseDate return null, which is passed on as null.
    if (dateValue == null)
    {
      return null;
    }
    return XCNFSettings.getDateTimeFormat().parse(dateValue);
  }

  /**
   * Parst das angegebene Datum mit {@link #parse(String)} und formatiert es neu.
   *
   * @param date
   * @return <code>null</code> wenn date null oder leer ist, eine Fehlermeldung wenn date ungültig
   *         ist, sonst das formatierte Datum.
   */
  public static String parseDate(String date)
  {
    // The result is one of three things: null for null or empty input, the fixed message
    // "Ungültiges Datumsformat!" for text that parse rejects, or the date re-formatted with the
    // settings date-time format.
    if (Strings.isNullOrEmpty(date))
    {
      return null;
    }
    try
    {
      Date d = parse(date);
      return XCNFSettings.getDateTimeFormat().format(d);
    }
    catch (ParseException exc)
    {
      LOGGER.debug("", exc);
      return "Ungültiges Datumsformat!";
    }
  }

  @Override
  public void storeSelectValue(final CriteriaSaveModel dataModel, final long userModelRow)
  {
    Object selectValue = getSelectValue();
    final String value;
    // A missing bound is written as an empty tag, which loadSelectValue turns back into null.
    if (selectValue instanceof DateValue dateValue)
    {
      StringBuilder valueBuilder = new StringBuilder();
      valueBuilder.append("<von>");
      if (dateValue.getVon() != null)
      {
        valueBuilder.append(dateValue.getVon());
      }
      valueBuilder.append("</von>");
      valueBuilder.append("<bis>");
      if (dateValue.getBis() != null)
      {
        valueBuilder.append(dateValue.getBis());
      }
      valueBuilder.append("</bis>");
      value = valueBuilder.toString();
    }
    else if (selectValue instanceof Date)
    {
      value = formatValue(selectValue);
    }
    else
    {
      value = null;
    }
    if (value != null)
    {
      if (dataModel != null)
      {
        String str = columnName;
        // Rows are matched by CRITERIA_NAME equal to columnName; no match inserts a new row and a
        // match updates it in place.
        int index = ViewModels.findRowByStringValue(dataModel, "CRITERIA_NAME", str);
        if (index == -1)
        {
          dataModel.insertRow(viewName, columnName, userModelRow, value, isEnabled(), isNegated(), getModifier());
        }
        else
        {
          dataModel.updateRow(index, value, isEnabled(), isNegated(), getModifier());
        }
      }
    }
    else
    {
      super.storeSelectValue(dataModel, userModelRow);
    }
  }

  @Override
  protected Modifier recieveModifier(final CriteriaSaveModel dataModel, final int row)
  {
    // NONE is mapped to NORMAL, so a loaded date criterion never has the NONE modifier.
    Modifier modifier = super.recieveModifier(dataModel, row);
    if (modifier == Modifier.NONE)
    {
      return Modifier.NORMAL;
    }
    return modifier;
  }

  @Override
  public boolean loadSelectValue(final String value)
  {
    if (value == null)
    {
      setSelectValue(null);
      return false;
    }
    XmlIn xmlIn = new XmlIn(value);
    String tag = xmlIn.nextStartTag();
    // Text without a start tag is kept as a plain criterion string, later handled by
    // getSqlForSelectValue as a range or term.
    if (tag == null)
    {
      setSelectValue(value);
      return false;
    }
    try
    {
      DateValue dateValue = new DateValue();
      // Reads von then bis in the order storeSelectValue writes them, and empty contents become
      // null. Only a failure while reading returns true, after clearing the select value.
      dateValue.setVon(xmlIn.readContents());
      if (dateValue.getVon().isEmpty())
      {
        dateValue.setVon(null);
      }
      xmlIn.nextEndTag();
      xmlIn.nextStartTag();
      dateValue.setBis(xmlIn.readContents());
      if (dateValue.getBis().isEmpty())
      {
        dateValue.setBis(null);
      }
      setSelectValue(dateValue);
      return false;
    }
    catch (Exception exc)
    {
      LOGGER.debug("", exc);
      setSelectValue(null);
      return true;
    }
  }

  @Override
  protected String getSql() throws LexException
  {
    return getSqlForSelectValue(getSelectValue());
  }

  protected final String getSqlForSelectValue(final Object selectValue) throws LexException
  {
    ViewContext ctx = getViewContext();
    if (selectValue instanceof DateValue dateValue)
    {
      DateSelect.Result result = new DateSelect.Result();
      DateSelect.convert2Select(ctx, dateValue, true, result);
      return getSqlRange(result);
    }
    // The select value must be non-null, since toString() is called on anything that is not a
    // DateValue.
    String sql = selectValue.toString();
    if (DateSelect.isRange(sql))
    {
      DateSelect.Result result = new DateSelect.Result();
      DateSelect.convert2Select(ctx, sql, true, result);
      return getSqlRange(result);
    }
    // Non-range text goes through a chain: the simple SQL term parser, bound to the column SQL,
    // delegates to the date term parser, which delegates to the date parser. Both date parsers
    // follow myDateOnly.
    SqlTermParser dateParser = new DateParser(myDateOnly);
    SqlTermParser dateTermParser = new DateTermParser(myDateOnly);
    SqlTermParser sqlTermParser = new SimpleSqlTermParser();
    sqlTermParser.setAttribute(getColumnSQL());
    sqlTermParser.setInner(dateTermParser);
    dateTermParser.setInner(dateParser);
    return SimpleSqlTermParser.getSql(sql, sqlTermParser);
  }

  private String getSqlRange(final DateSelect.Result selOptions)
  {
    String col = getColumnSQL();
    String von = selOptions.datumVon;
    boolean vonIncluded = selOptions.vonIncluded;
    String bis = selOptions.datumBis;
    boolean bisIncluded = selOptions.bisIncluded;
    String lower = vonIncluded ? " <= " : " < ";
    String upper = bisIncluded ? " <= " : " < ";
    String sql;
    // For example, von X included and bis Y excluded gives "X <= col and col < Y". No bounds gives
    // "col = col", which under SQL rules matches every row whose column is not NULL.
    if (von == null && bis == null)
    {
      sql = col + " = " + col;
    }
    else if (von != null)
    {
      sql = von + lower + col;
      if (bis != null)
      {
        sql += " and " + col + upper + bis;
      }
    }
    else
    {
      sql = col + upper + bis;
    }
    return sql;
  }

  @Override
  public CellRenderer getRenderer()
  {
    // Created lazily with the current myDateOnly flag, so this method never hands back a renderer
    // that was not set.
    if (getCellRenderer() == null)
    {
      setCellRenderer(new LegacyDateRenderer(myDateOnly));
    }
    return getCellRenderer();
  }

  public boolean isDateOnly()
  {
    return myDateOnly;
  }

  public final void setDateOnly(final boolean value)
  {
    // The renderer is replaced when none exists or the flag changes, so a FormattingDateRenderer
    // is dropped on a change but kept when the same value is set again.
    if (getCellRenderer() == null || myDateOnly != value)
    {
      setCellRenderer(new LegacyDateRenderer(value));
    }
    myDateOnly = value;
  }

  public void setDateBis(final boolean dateBis)
  {
    myDateBis = dateBis;
  }

  public boolean isDateBis()
  {
    return myDateBis;
  }
}
