package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Helpers for reading result sets.
 */
public final class JdbcUtils {

	private JdbcUtils() {
		// hidden
	}

	/**
	 * Reads an int column that may be SQL NULL.
	 *
	 * @param resultSet the result set positioned on a row
	 * @param defaultValue the value returned for SQL NULL
	 * @param columnIndex the 1-based column index
	 * @return the value of the column, or {@code defaultValue} if it is NULL
	 * @throws SQLException if the column can't be read
	 */
	public static int getInt(ResultSet resultSet, int defaultValue, int columnIndex) throws SQLException {
		// wasNull must come right after getInt, which gives 0 for SQL NULL, so a stored 0 and NULL
		// can only be told apart this way.
		final int value = resultSet.getInt(columnIndex);
		return resultSet.wasNull() ? defaultValue : value;
	}
}
