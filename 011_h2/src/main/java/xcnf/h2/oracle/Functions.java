/*
 * Static conversion helpers that turn text into a CLOB, DATE, TIMESTAMP or DOUBLE. Without a
 * format mask, separator characters are stripped from the input. The result is then tried against
 * a memoized set of locale-based formatters whose patterns were stripped the same way, so the
 * input's separators need not match the pattern's. With a mask, the Oracle-style mask is rewritten
 * into a SimpleDateFormat pattern through a small cache and parsed with the US locale. Null or
 * empty input yields null, while input that is blank after normalization raises an exception.
 */
package xcnf.h2.oracle;

import com.google.common.base.Suppliers;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.JdbcClob;

public final class Functions {

  private static final Logger LOGGER = LoggerFactory.getLogger(Functions.class);

  /**
   * Maps an Oracle-style format mask to a SimpleDateFormat pattern and holds at most 15 masks. The
   * replacements run in order, and the order matters: months (mm to MM) are rewritten before
   * minutes (MI to mm), and HH is first lowered to hh so that hh12 and hh24 match in either case.
   * Example: DD.mm.YYYY HH24:MI:SS becomes dd.MM.yyyy hh24:MI:SS after the date and HH steps, and
   * finally dd.MM.yyyy HH:mm:ss.
   */
  private static final LoadingCache<String, String> JAVA_DATE_PATTERN_CACHE = CacheBuilder.newBuilder()
      .maximumSize(15)
      .build(new CacheLoader<String, String>() {
        @Override
        public String load(final String formatMask) {
          return formatMask
              .replace("YYYY", "yyyy")

              .replace("mm", "MM")
              .replace("DD", "dd")

              .replace("HH", "hh")
              .replace("hh12", "hh")
              .replace("hh24", "HH")

              .replace("MI", "mm")
              .replace("mi", "mm")
              .replace("SS", "ss")
              .replace("FF1", "S")
              .replace("ff1", "S")
              .replace("FF2", "SS")
              .replace("ff2", "SS")
              .replace("FF3", "SSS")
              .replace("ff3", "SSS");
        }
      });

  /**
   * Separators removed from the Java patterns during normalization, so the formatters expect
   * digits and letters run together.
   */
  private static final String JAVA_DATETIME_DELIMITER = " /,.:";
  /**
   * Characters stripped from input before mask-less parsing. The set is wider than the Java one,
   * so dash- or slash-separated input reduces to the same delimiter-free text that a dotted
   * pattern expects.
   */
  private static final String ORACLE_DATETIME_DELIMITER = " ^\u00B0!\"\u00A7$%/[](){}=?\\+*~#<>|,;.:-_";

  private static final String NO_BLANK_EXPRESSION_ALLOWED_MESSAGE = "Text expression must not be blank.";

  /**
   * Holds two parallel arrays of four formatters, one for date and time and one for date only.
   * Both are indexed FULL, LONG, MEDIUM, SHORT, which is the FormatStyle ordinal order.
   */
  private static class Formatters {

    /**
     * Quoted literal text such as ' Uhr ' is cut out during normalization, so the FULL entry ends
     * up as EEEEdMMMMyyyyHHmmz.
     */
    private static final String[] GERMAN_DATETIME_PATTERN = {
        "EEEE, d. MMMM yyyy HH:mm' Uhr 'z", // FormatStyle.FULL
        "d. MMMM yyyy HH:mm:ss z", // FormatStyle.LONG
        "dd.MM.yyyy HH:mm:ss", // FormatStyle.MEDIUM
        "dd.MM.yy HH:mm" // FormatStyle.SHORT
    };

    private static final String[] GERMAN_DATE_PATTERN = {
        "EEEE, d. MMMM yyyy", // FormatStyle.FULL
        "d. MMMM yyyy", // FormatStyle.LONG
        "dd.MM.yyyy", // FormatStyle.MEDIUM
        "dd.MM.yy" // FormatStyle.SHORT
    };

    final DateTimeFormatter[] datetimeFormatters;
    final DateTimeFormatter[] dateFormatters;

    Formatters() {
      // For a German format locale, the fixed patterns above replace the JDK's localized ones but
      // keep the same index layout.
      if (XCNFSettings.getInstance().getFormatLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
        datetimeFormatters = new DateTimeFormatter[GERMAN_DATETIME_PATTERN.length];
        dateFormatters = new DateTimeFormatter[GERMAN_DATE_PATTERN.length];
        for (int i = 0; i < GERMAN_DATETIME_PATTERN.length; i++) {
          datetimeFormatters[i] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(GERMAN_DATETIME_PATTERN[i]));
          dateFormatters[i] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(GERMAN_DATE_PATTERN[i]));
        }
      } else {
        datetimeFormatters = new DateTimeFormatter[FormatStyle.values().length];
        dateFormatters = new DateTimeFormatter[datetimeFormatters.length];
        for (FormatStyle formatStyle : FormatStyle.values()) {
          final int ordinal = formatStyle.ordinal();

          // The date-and-time pattern uses the same style for both parts, while the date-only
          // pattern below passes null as the time style.
          final String dateTimePattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(formatStyle, formatStyle,
              IsoChronology.INSTANCE, XCNFSettings.getInstance().getFormatLocale());
          datetimeFormatters[ordinal] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(dateTimePattern));

          final String datePattern = DateTimeFormatterBuilder.getLocalizedDateTimePattern(formatStyle, null,
              IsoChronology.INSTANCE, XCNFSettings.getInstance().getFormatLocale());
          dateFormatters[ordinal] = DateTimeFormatter.ofPattern(normalizeJavaDateTimePattern(datePattern));
        }
      }
    }
  }

  /**
   * Built once, on the first mask-less parse, so the locale read from XCNFSettings at that moment
   * stays in effect for all later calls.
   */
  private static final Supplier<Formatters> FORMATTERS_SUPPLIER = Suppliers.memoize(Formatters::new);

  private Functions() {
    // no instances
  }

  public static Clob toClob(final String data) {
    return new JdbcClob(data);
  }

  /**
   * Text made only of delimiters, such as spaces or dots, strips to nothing and gives a
   * ParseException at offset 0.
   */
  public static Date toDate(final String textExpression) throws ParseException {
    if (isNullOrEmpty(textExpression)) {
      return null;
    }

    final String normalizedTextExpression = removeDelimiterFromOracleDateTimeExpression(textExpression);
    if (normalizedTextExpression.isEmpty()) {
      throw new ParseException(NO_BLANK_EXPRESSION_ALLOWED_MESSAGE, 0);
    }
    return new Date(parseToDate(normalizedTextExpression).getTime());
  }

  /**
   * Takes the same path as the mask-less toDate. Because parsing goes through LocalDate, any time
   * of day in the text is read but dropped, and the timestamp is midnight in the system zone.
   */
  public static Timestamp toTimestamp(final String textExpression) throws ParseException {
    if (isNullOrEmpty(textExpression)) {
      return null;
    }

    final String normalizedTextExpression = removeDelimiterFromOracleDateTimeExpression(textExpression);
    if (normalizedTextExpression.isEmpty()) {
      throw new ParseException(NO_BLANK_EXPRESSION_ALLOWED_MESSAGE, 0);
    }
    return new Timestamp(parseToDate(normalizedTextExpression).getTime());
  }

  /**
   * Works through the indexes in order FULL, LONG, MEDIUM, SHORT, trying the date-time formatter
   * first and then the date-only one, and returns on the first success. Each failure is only
   * traced. If all eight attempts fail, a ParseException with an empty message and offset 0 is
   * thrown.
   */
  private static java.util.Date parseToDate(final String textExpression) throws ParseException {
    final Formatters formatters = FORMATTERS_SUPPLIER.get();
    for (int i = 0; i < formatters.datetimeFormatters.length; i++) {
      try {
        LOGGER.trace("Attempt to parse '{}' with format '{}'.", textExpression, formatters.datetimeFormatters[i]);
        return parseToDate(textExpression, FORMATTERS_SUPPLIER.get().datetimeFormatters[i]);
      } catch (DateTimeParseException dateTimeParseException) {
        LOGGER.trace(formatters.datetimeFormatters[i].toString(), dateTimeParseException);
        try {
          LOGGER.trace("Attempt to parse '{}' with format '{}'.", textExpression, formatters.dateFormatters[i]);
          return parseToDate(textExpression, formatters.dateFormatters[i]);
        } catch (DateTimeParseException dateParseException) {
          LOGGER.trace(formatters.dateFormatters[i].toString(), dateParseException);
        }
      }
    }
    throw new ParseException("", 0);
  }

  private static java.util.Date parseToDate(final String textExpression, final DateTimeFormatter formatter)
      throws DateTimeParseException {
    // LocalDate.parse requires the whole text to match the formatter, then keeps only the date
    // fields.
    return convertLocalDateToDate(LocalDate.parse(textExpression, formatter));
  }

  private static java.util.Date convertLocalDateToDate(final LocalDate localDate) {
    return java.util.Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
  }

  /**
   * Masks go through the cache, and an empty mask gives an empty pattern and therefore a
   * ParseException. A new SimpleDateFormat is built per call, since instances must not be shared
   * between threads. The US locale makes month and day names parse in English whatever the
   * settings, and parse may stop before the end of the text.
   */
  public static Date toDate(final String textExpression, final String formatMask) throws ParseException {
    if (isNullOrEmpty(textExpression)) {
      return null;
    }

    final String formatMaskAsJavaDatePattern = javaDatePatternOf(formatMask);
    if (formatMaskAsJavaDatePattern.isEmpty()) {
      throw new ParseException(NO_BLANK_EXPRESSION_ALLOWED_MESSAGE, 0);
    }
    return new Date(new SimpleDateFormat(formatMaskAsJavaDatePattern, Locale.US)
        .parse(textExpression).getTime());
  }

  /**
   * Unlike the mask-less variant, this keeps the parsed time of day. For example, the mask
   * DD.MM.YYYY HH24:MI becomes the pattern dd.MM.yyyy HH:mm.
   */
  public static Timestamp toTimestamp(final String textExpression, final String formatMask) throws ParseException {
    if (isNullOrEmpty(textExpression)) {
      return null;
    }

    final String formatMaskAsJavaDatePattern = javaDatePatternOf(formatMask);
    if (formatMaskAsJavaDatePattern.isEmpty()) {
      throw new ParseException(NO_BLANK_EXPRESSION_ALLOWED_MESSAGE, 0);
    }
    return new Timestamp(parseAsTimeSinceEpochTime(textExpression, formatMaskAsJavaDatePattern));
  }

  private static String javaDatePatternOf(final String formatMask) {
    return JAVA_DATE_PATTERN_CACHE.getUnchecked(formatMask);
  }

  private static long parseAsTimeSinceEpochTime(final String textExpression, final String pattern) throws ParseException {
    return new SimpleDateFormat(pattern, Locale.US)
        .parse(textExpression).getTime();
  }

  /**
   * Whitespace-only text raises NumberFormatException. Other text goes untrimmed to
   * Double.valueOf, which itself ignores leading and trailing whitespace.
   */
  public static Double toNumber(final String textExpression) throws NumberFormatException {
    if (isNullOrEmpty(textExpression)) {
      return null;
    }

    final String trimmedTextExpression = textExpression.trim();
    if (trimmedTextExpression.isEmpty()) {
      throw new NumberFormatException(NO_BLANK_EXPRESSION_ALLOWED_MESSAGE);
    }

    return Double.valueOf(textExpression);
  }

  /**
   * Quoted literals are dropped so the input need not contain them, then separators are dropped so
   * the input's separators need not match.
   */
  private static String normalizeJavaDateTimePattern(final String dateTimePattern) {
    return removeDelimiterFromJavaDateTimePattern(removeQuotedTextFromJavaDateTimePattern(dateTimePattern));
  }

  /**
   * Splits on the quote and keeps every other piece, starting with the first; these are the parts
   * outside quotes. Example: HH:mm' Uhr 'z splits into HH:mm, " Uhr " and z, and yields HH:mmz.
   */
  static String removeQuotedTextFromJavaDateTimePattern(final String dateTimePattern) {
    if (dateTimePattern.indexOf('\'') == -1) {
      return dateTimePattern;
    }

    final StringBuilder trimmedDateTimePattern = new StringBuilder();
    boolean expectQuotedText = false;
    for (String dateTimePatternExcerpt : dateTimePattern.split("'")) {
      if (expectQuotedText) {
        expectQuotedText = false;
      } else {
        trimmedDateTimePattern.append(dateTimePatternExcerpt);
        expectQuotedText = true;
      }
    }
    return trimmedDateTimePattern.toString();
  }

  private static String removeDelimiterFromJavaDateTimePattern(final String dateTimePattern) {
    return removeDelimiter(dateTimePattern, JAVA_DATETIME_DELIMITER);
  }

  static String removeDelimiterFromOracleDateTimeExpression(final String textExpression) {
    return removeDelimiter(textExpression, ORACLE_DATETIME_DELIMITER);
  }

  /**
   * Copies each character that is not in the delimiter set, so dd.MM.yyyy with the Java set
   * becomes ddMMyyyy.
   */
  private static String removeDelimiter(final String textExpression, final String delimiter) {
    final StringBuilder trimmedTextExpression = new StringBuilder(textExpression.length());
    for (char character : textExpression.toCharArray()) {
      if (delimiter.indexOf(character) == -1) {
        trimmedTextExpression.append(character);
      }
    }
    return trimmedTextExpression.toString();
  }

  private static boolean isNullOrEmpty(final String string) {
    return string == null || string.isEmpty();
  }

}
