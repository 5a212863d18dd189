package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * Helpers for building SQL text: literals, conditions and the XCNF encoding of booleans.
 */
public final class SqlTools {

	/** The estimated average length of one value in a set of values, used to size buffers. */
	public static final int AVG_SET_VALUE_SIZE = 12;

	/** The maximum number of elements in one IN list (Oracle's limit). */
	private static final int MAX_IN_LIST_SIZE = 1000;

	/**
	 * Must match the format mask passed to to_date in toSQLDate; change both together.
	 */
	private static final String SQL_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private SqlTools() {
		// hidden
	}

	/**
	 * @param value the text
	 * @return the text as SQL string literal, inner quotes doubled; {@code null} gives {@code null}
	 */
	public static String toSQLString(String value) {
		if (value == null) {
			return "null";
		}
		// Doubling the quotes keeps the value one literal, e.g. O'Neil becomes 'O''Neil'.
		return '\'' + value.replace("'", "''") + '\'';
	}

	/**
	 * @param date the date
	 * @return the date (with seconds) as SQL expression; {@code null} gives {@code null}
	 */
	public static String toSQLDate(Date date) {
		if (date == null) {
			return "null";
		}
		// A new formatter per call, as SimpleDateFormat is not thread safe; the time is formatted
		// in the JVM's default time zone.
		return "to_date('" + new SimpleDateFormat(SQL_DATE_PATTERN).format(date) + "', 'yyyy-mm-dd hh24:mi:ss')";
	}

	/**
	 * @param value a value
	 * @return the value as SQL literal: numbers as they are, booleans as 1/0, dates via
	 *         {@link #toSQLDate(Date)}, anything else as string literal
	 */
	public static String toSQLValue(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number) {
			// Numbers go in unquoted, in their toString form.
			return value.toString();
		}
		// Booleans are caught before the string fallback so they become 1/0 rather than 'true'.
		if (value instanceof Boolean bool) {
			return toUniversalBooleanValue(bool).toString();
		}
		if (value instanceof Date date) {
			return toSQLDate(date);
		}
		return toSQLString(value.toString());
	}

	/**
	 * @param value a boolean
	 * @return the value understood as boolean by every supported database: 1 for true, 0 for
	 *         false and {@code null}
	 */
	public static Integer toUniversalBooleanValue(Boolean value) {
		// null maps to 0, the same as false.
		return Boolean.TRUE.equals(value) ? 1 : 0;
	}

	/**
	 * Reads a boolean in the XCNF encoding: 'x' or a number other than 0 mean true, NULL, blank
	 * and 0 mean false.
	 *
	 * @param resultSet the result set positioned on a row
	 * @param columnIndex the 1-based column index
	 * @return the decoded boolean
	 * @throws SQLException if the column can't be read or holds something else
	 */
	public static boolean getXcnfEncodedBooleanFrom(ResultSet resultSet, int columnIndex) throws SQLException {
		final String value = resultSet.getString(columnIndex);
		// NULL and blank text are false before any parsing.
		if (value == null || value.isBlank()) {
			return false;
		}
		final String trimmed = value.trim();
		if ("x".equalsIgnoreCase(trimmed)) {
			return true;
		}
		try {
			// Any number but 0 is true, e.g. "1", "-1" or "0.5"; "0" and "0.0" are false, other
			// text fails.
			return Double.parseDouble(trimmed) != 0d;
		} catch (NumberFormatException exc) {
			throw new SQLException("not an XCNF boolean: '" + value + "' in column " + columnIndex, exc);
		}
	}

	/**
	 * Appends the condition {@code column=value}.
	 *
	 * @param appendable the buffer
	 * @param columnSQL the column expression
	 * @param sqlValue the value as SQL term (e.g. from {@link #toSQLString(String)})
	 * @return the buffer
	 */
	public static StringBuilder appendEqualsCondition(StringBuilder appendable, String columnSQL, String sqlValue) {
		return appendable.append(columnSQL).append('=').append(sqlValue);
	}

	/**
	 * @param appendable the buffer
	 * @return the buffer with a condition that is always true
	 */
	public static StringBuilder appendAlwaysTrueCondition(StringBuilder appendable) {
		return appendable.append("1=1");
	}

	/**
	 * @param elements the SQL terms (e.g. column names or values already given as SQL terms)
	 * @return the terms as set, e.g. {@code (A,B)}
	 */
	public static String toSqlSet(Iterable<?> elements) {
		// An empty input gives "()".
		final StringBuilder set = new StringBuilder().append('(');
		final Iterator<?> iterator = elements.iterator();
		while (iterator.hasNext()) {
			set.append(iterator.next());
			if (iterator.hasNext()) {
				set.append(',');
			}
		}
		return set.append(')').toString();
	}

	/**
	 * @param elements the SQL terms (e.g. column names or values already given as SQL terms)
	 * @return the terms as set, e.g. {@code (A,B)}
	 */
	public static String toSqlSet(Object[] elements) {
		return toSqlSet(Arrays.asList(elements));
	}

	/**
	 * Appends the condition that {@code expression} is one of the given SQL terms. Lists of more
	 * than 1000 terms are split into several IN lists joined by {@code or}; no terms give a
	 * condition that is never true.
	 *
	 * @param appendable the buffer
	 * @param expression the expression to test, e.g. a column name or a set of columns
	 * @param terms the SQL terms (numbers, or values / sets of values already given as SQL terms)
	 * @return the buffer
	 */
	public static StringBuilder appendInCondition(StringBuilder appendable, String expression, Iterable<?> terms) {
		final Iterator<?> iterator = terms.iterator();
		if (!iterator.hasNext()) {
			// No terms would give "in ()", which is not valid SQL, so the never-true 1=0 is
			// appended.
			return appendable.append("1=0");
		}
		// The outer parentheses keep the or-joined lists one condition when the caller joins it
		// with and.
		appendable.append('(');
		int count = 0;
		while (iterator.hasNext()) {
			// A new IN list starts every MAX_IN_LIST_SIZE terms: 2500 terms give lists of 1000,
			// 1000 and 500.
			if (count % MAX_IN_LIST_SIZE == 0) {
				if (count > 0) {
					appendable.append(") or ");
				}
				appendable.append(expression).append(" in (");
			} else {
				appendable.append(',');
			}
			appendable.append(iterator.next());
			count++;
		}
		// Closes the last IN list and the outer parenthesis.
		return appendable.append("))");
	}

	/**
	 * @param expression the expression to test, e.g. a column name
	 * @param values the values, turned into SQL literals by {@link #toSQLValue(Object)}
	 * @return the condition that {@code expression} is one of the values
	 */
	public static StringBuilder toAppendableInCondition(String expression, Iterable<?> values) {
		final java.util.List<String> literals = new java.util.ArrayList<>();
		for (Object value : values) {
			// Each value becomes a literal here, so callers pass plain values, not SQL terms.
			literals.add(toSQLValue(value));
		}
		return appendInCondition(new StringBuilder(), expression, literals);
	}
}
