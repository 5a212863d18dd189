package xcnf.core.view.select;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.DateValue;

/**
 * Reads the date range a date criterion stands for.
 *
 * <p>A range is written {@code VON - BIS} (the minus between blanks, either bound may be left
 * out, e.g. {@code 1.1.2020 -}). A bound is a date {@code DD.MM.YY[YY] [HH[:MI[:SS]]]} or a
 * variable {@code $NAME} holding a point in time ({@code yyyy-MM-dd HH:mm:ss}). It is included
 * unless it is marked {@code >} (lower) or {@code <} (upper); {@code >=} and {@code <=} mark an
 * included bound. An included upper date without time takes the whole day.
 *
 * <p>The bounds are given as SQL date literals or as texts in the date-time format of the
 * settings.
 */
public final class DateSelect {

    /** The format in which variables hold points in time. */
    private static final String VARIABLE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Whether the bound read last is included, see {@link #isIncluded()}. */
    private static final ThreadLocal<Boolean> INCLUDED = ThreadLocal.withInitial(() -> Boolean.TRUE);

    /**
     * The bounds of a range; a missing bound is null.
     */
    public static final class Result {
        public String datumVon;
        public boolean vonIncluded;
        public String datumBis;
        public boolean bisIncluded;
    }

    private DateSelect() {
    }

    /**
     * @return true if the criterion is a range {@code VON - BIS}
     */
    public static boolean isRange(String sel) {
        return sel != null && separatorOf(sel.trim()) != -1;
    }

    /**
     * @return the position of the minus that separates the bounds, -1 if there is none
     */
    private static int separatorOf(String sel) {
        for (int i = 0; i < sel.length(); i++) {
            if (sel.charAt(i) == '-' && (i == 0 || Character.isWhitespace(sel.charAt(i - 1)))
                    && (i == sel.length() - 1 || Character.isWhitespace(sel.charAt(i + 1)))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads a range {@code VON - BIS}.
     *
     * @param ctx the context holding the variables
     * @param sel the range
     * @param sql true for SQL date literals, false for texts in the date-time format
     * @param result takes the bounds
     * @throws IllegalArgumentException if a bound is no date
     */
    public static void convert2Select(ViewContext ctx, String sel, boolean sql, Result result) {
        String range = sel.trim();
        int separator = separatorOf(range);
        if (separator == -1) {
            throw new IllegalArgumentException("no date range: " + sel);
        }
        convert(ctx, range.substring(0, separator), range.substring(separator + 1), sql, result);
    }

    /**
     * Reads the range of a date criterion given by its two bounds.
     *
     * @see #convert2Select(ViewContext, String, boolean, Result)
     */
    public static void convert2Select(ViewContext ctx, DateValue dateValue, boolean sql, Result result) {
        convert(ctx, dateValue.getVon(), dateValue.getBis(), sql, result);
    }

    private static void convert(ViewContext ctx, String von, String bis, boolean sql, Result result) {
        result.datumVon = convert2SelectTerm(ctx, von, true, sql);
        result.vonIncluded = result.datumVon != null && isIncluded();
        result.datumBis = convert2SelectTerm(ctx, bis, false, sql);
        result.bisIncluded = result.datumBis != null && isIncluded();
    }

    /**
     * Reads one bound of a range; {@link #isIncluded()} tells afterwards whether it is included.
     *
     * @param ctx the context holding the variables
     * @param term the bound, null or blank for none
     * @param lower true for the lower bound
     * @param sql true for an SQL date literal, false for a text in the date-time format
     * @return the bound, null if there is none
     * @throws IllegalArgumentException if the bound is no date
     */
    public static String convert2SelectTerm(ViewContext ctx, String term, boolean lower, boolean sql) {
        INCLUDED.set(Boolean.TRUE);
        if (term == null || term.isBlank()) {
            return null;
        }
        String text = term.trim();
        boolean included = true;
        if (text.startsWith(lower ? ">=" : "<=")) {
            text = text.substring(2);
        } else if (text.startsWith(lower ? ">" : "<")) {
            text = text.substring(1);
            included = false;
        }
        text = text.trim();
        if (text.startsWith("$")) {
            INCLUDED.set(included);
            return resolveVariable(ctx, text, lower, sql);
        }
        Date date;
        try {
            date = ColumnDescDate.parse(text);
        } catch (ParseException exc) {
            throw new IllegalArgumentException("no date: " + term, exc);
        }
        if (!lower && included && !hasTime(text)) {
            // the whole day up to the next one
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            included = false;
        }
        INCLUDED.set(included);
        return format(date, sql);
    }

    private static boolean hasTime(String date) {
        return date.trim().indexOf(' ') != -1;
    }

    /**
     * @return whether the bound read last by {@link #convert2SelectTerm} is included
     */
    public static boolean isIncluded() {
        return INCLUDED.get();
    }

    /**
     * Gives the point in time a variable holds.
     *
     * @param ctx the context holding the variables
     * @param variable the variable, {@code $NAME}
     * @param lower true for a lower bound
     * @param sql true for an SQL date literal, false for a text in the date-time format
     * @return the point in time, null if the variable is empty
     * @throws IllegalArgumentException if the variable holds no point in time
     */
    public static String resolveVariable(ViewContext ctx, String variable, boolean lower, boolean sql) {
        String name = variable.trim();
        if (name.startsWith("$")) {
            name = name.substring(1);
        }
        String value = ViewContexts.getVariableValueFor(ctx, name.trim());
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return format(new SimpleDateFormat(VARIABLE_FORMAT).parse(value.trim()), sql);
        } catch (ParseException exc) {
            throw new IllegalArgumentException("variable " + name + " holds no point in time: " + value, exc);
        }
    }

    private static String format(Date date, boolean sql) {
        return sql ? SqlTools.toSQLDate(date) : XCNFSettings.getDateTimeFormat().format(date);
    }
}
