package xcnf.core.jdbc;

import java.sql.Types;

/**
 * Classification of the JDBC type codes of {@link Types}.
 */
public final class JDBCTypes {

	private JDBCTypes() {
		// hidden
	}

	/**
	 * @param sqlType a type code of {@link Types}
	 * @return true for the integral types and for DECIMAL/NUMERIC (exact numbers)
	 */
	public static boolean isExactNumeric(int sqlType) {
		// BIT is counted among the exact numbers here; FLOAT, REAL and DOUBLE are left to
		// isNumeric.
		switch (sqlType) {
		case Types.BIT:
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @param sqlType a type code of {@link Types}
	 * @return true for exact and approximate numbers
	 */
	public static boolean isNumeric(int sqlType) {
		// Approximate types are tested here, everything else falls back to the exact check, so an
		// unknown code gives false.
		switch (sqlType) {
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return true;
		default:
			return isExactNumeric(sqlType);
		}
	}
}
