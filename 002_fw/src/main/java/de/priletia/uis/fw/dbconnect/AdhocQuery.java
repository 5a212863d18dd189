package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdhocQuery extends Query {

	private static final Logger logger = LoggerFactory
			.getLogger(AdhocQuery.class);

	/* Interface Callbacks */
	/**
	 * Run the query, return the result.
	 * 
	 * @return
	 */
	public synchronized ResultSet execute() {
		try {
			synchronized (jdbcConnection) {

				long start = 0;

				// Timing is measured only when logging is on, so start stays 0 otherwise.
				boolean log = Log.isEnabled() && logger.isInfoEnabled();

				if (log) {
					// Get the start time and make a log entry
					logger.info("Query: " + sqlClause);
					start = System.currentTimeMillis();
				}

				ResultSet rs = jdbcStatement.executeQuery(sqlClause);

				if (log) {
					// Log how many milliseconds the query took.
					logger.info("milliseconds: "
							+ (System.currentTimeMillis() - start));
				}

				return rs;
			}
		} catch (SQLException ex) {
			throw executeFailed(ex);
		}
	}

	/* Protected Initialization */
	public AdhocQuery(String sqlClause, Connection jdbcConnection) {
		try {
			// ----- CONNECTION LOCKED
			synchronized (jdbcConnection) {
				this.jdbcStatement = jdbcConnection.createStatement();
			}
			this.sqlClause = sqlClause;
			this.jdbcConnection = jdbcConnection;
		} catch (SQLException ex) {
			throw creationFailed(ex);
		}
	}

	/* Derived query interface */

	/**
	 * overriden method
	 */
	public Query setParams(Object params) {
		new Signal().message("Cannot set parameters in an ad hoc Query.")
				.query(this).raiseError();
		return null;
	}
}
