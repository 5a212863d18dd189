package ixrevel.io;

import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL writer variant using {@link PreparedStatement}s.
 * 
 */
public abstract class SQLPreparedOutputDataFormat extends SQLOutputDataFormat {

	private static final Logger LOGGER = LoggerFactory.getLogger(SQLPreparedOutputDataFormat.class);

	/**
	 * Lazy loaded {@link PreparedStatement}s.
	 */
	private final Supplier<PreparedStatement[]> preparedStatementsSupplier = Suppliers.memoize(() -> {
		// Runs once on first use; the statements are bound to the connection returned at that
		// point.
		try {
			Connection conn = getConnection();
			PreparedStatement[] preparedStmts = new PreparedStatement[templates.length];
			for (int i = 0; i < templates.length; i++) {
				String sql = templates[i].getSQLPreparedStmt();
				preparedStmts[i] = conn.prepareStatement(sql);
			}
			return preparedStmts;
		} catch (SQLException failure) {
			// SQLException is wrapped so it can pass through the Supplier, and
			// getPreparedStatements unwraps it again.
			throw new IllegalStateException(failure);
		}
	});

	protected SQLPreparedOutputDataFormat(DataFormatContext ctx) {
		super(ctx);
	}

	@Override
	public void close() {
		// Closes the statements only, not the connection.
		destroyPreparedStatements();
	}

	/**
	 * Returns lazy loaded {@link PreparedStatement}s.
	 */
	private PreparedStatement[] getPreparedStatements() throws SQLException {
		try {
			return preparedStatementsSupplier.get();
		} catch (RuntimeException failure) {
			// getCauseAs throws ClassCastException if the cause is not an SQLException.
			throw Throwables.getCauseAs(failure, SQLException.class);
		}
	}

	/**
	 * Quietly invokes {@link PreparedStatement#close()} for every created
	 * {@link PreparedStatement} (any {@link SQLException}s thrown are logged at
	 * debug level, but not propagated). Method may be invoked within a
	 * {@code finally} section.
	 */
	protected void destroyPreparedStatements() {
		try {
			// If the statements were never made, this call creates them just to close them, and
			// that needs a connection.
			for (PreparedStatement stmt : getPreparedStatements()) {
				closeQuietly(stmt);
			}
		} catch (SQLException ignored) {
			logIgnoredException(ignored);
		}
	}

	@Override
	public void write(DataObject dob) throws DataFormatException {

		PreparedStatement[] preparedStatements;
		try {
			preparedStatements = getPreparedStatements();
		} catch (SQLException failure) {
			throw new DataFormatException(failure);
		}

		for (int i = 0; i < preparedStatements.length; i++) {
			PreparedStatement stmt = preparedStatements[i];
			try {
				// Statement i belongs to template i, since the statements were built in template
				// order.
				Object[] params = templates[i].getSQLParameters(dob);
				tryToExecuteQuery(stmt, params, dob);
			} catch (SQLException exc) {
				String message = String.format("Fehler beim Ausführen der Query: %s für: %s", templates[i], dob);
				throw new DataFormatException(dob, message, exc);
			} finally {
				// Parameters are cleared even on failure, so values never carry over to the next
				// data object.
				clearParametersQuietly(stmt);
			}
		}

		count++;

		// commit is left to subclasses; it should commit the same connection the statements were
		// prepared on.
		if (commitInterval > 0 && count % commitInterval == 0) {
			commit();
		}
	}

	/**
	 * Tries to execute a query by filling in values and executing the query.
	 * 
	 * @param stmt
	 *            Statement (not null)
	 * @param params
	 *            parameter values
	 * @param dob
	 *            data row
	 * @throws DataFormatException
	 *             executing query failed
	 * @throws SQLException
	 *             access to query failed
	 */
	private static void tryToExecuteQuery(PreparedStatement stmt, Object[] params, DataObject dob)
			throws DataFormatException, SQLException {

		for (int j = 0; j < params.length; j++) {
			Object param = params[j];
			try {
				stmt.setObject(j + 1, param);
			} catch (SQLException sqlex) {
				DataObjectMetaData metaData = dob.getMetaData();
				StringBuilder message = new StringBuilder();
				message.append("Fehler beim Schreiben in Zielspalte ");
				message.append(j + 1);
				if (metaData != null) {
					message.append(" (");
					message.append("Name=");
					// The metadata lookup uses the parameter position j, which gives the right
					// name only when parameter order matches attribute order.
					message.append(metaData.getAttributeName(j));
					message.append(',');
					message.append("Typ=");
					message.append(metaData.getAttributeClass(j));
					message.append(')');
				}
				message.append(" für Wert ");
				message.append(param);
				message.append(" vom Typ ");
				message.append(param == null ? "null" : param.getClass().getName());
				message.append(':');
				message.append(sqlex.getMessage());

				throw new DataFormatException(dob, message.toString(), sqlex);
			}
		}

		// execute serves writes and queries alike; a result set, if any, is closed unread.
		if (stmt.execute()) {
			close(stmt.getResultSet());
		}
	}

	/**
	 * Quietly invokes {@link ResultSet#close()} for <code>resultSet</code>. Any
	 * {@link SQLException}s thrown are silently logging at debug level, but not
	 * propagated. Method may be invoked within a {@code finally} section.
	 * 
	 */
	protected static void closeQuietly(ResultSet resultSet) {
		try {
			close(resultSet);
		} catch (SQLException ignored) {
			logIgnoredException(ignored);
		}
	}

	/**
	 * Invokes {@link ResultSet#close()} for <code>resultSet</code> (any
	 * {@link SQLException}s are propagated). Method may be invoked within a
	 * {@code finally} section.
	 */
	protected static void close(ResultSet resultSet) throws SQLException {
		if (resultSet != null) {
			resultSet.close();
		}
	}

	/**
	 * Quietly invokes {@link Statement#close()} for <code>stmt</code> (any
	 * {@link SQLException}s thrown are logged at debug level, but not
	 * propagated). Method may be invoked within a {@code finally} section.
	 * 
	 */
	protected static void closeQuietly(Statement stmt) {
		try {
			close(stmt);
		} catch (SQLException ignored) {
			logIgnoredException(ignored);
		}
	}

	/**
	 * Closes <code>stmt</code> (any {@link SQLException}s are propagated).
	 * Method may be invoked within a {@code finally} section.
	 */
	protected static void close(Statement stmt) throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
	}

	/**
	 * Invokes {@link PreparedStatement#clearParameters()} and silently ignores
	 * any {@link SQLException}s thrown.
	 * 
	 */
	protected static void clearParametersQuietly(PreparedStatement stmt) {
		try {
			stmt.clearParameters();
		} catch (SQLException ignored) {
			logIgnoredException(ignored);
		}
	}

	/**
	 * Logs an ignored {@link SQLException}.
	 * 
	 */
	private static void logIgnoredException(SQLException ignored) {
		LOGGER.debug("ignored exception", ignored);
	}
}
