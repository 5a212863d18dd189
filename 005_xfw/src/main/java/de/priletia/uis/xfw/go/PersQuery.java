/*
 * Runs one SQL statement over JDBC and turns its result into a value of type R, with subclasses
 * binding parameters in input and mapping rows in output. exec and execUpdate prepare a statement
 * from getQuery on the given connection (or the one from Pers.checkConnection), unless a statement
 * was handed over with usePreparedStatement. They then call input, execute with optional timing
 * logs, and wrap any SQLException together with the query text into an FWDBException. A
 * handed-over statement stays open for the caller, while one prepared here is closed in finally.
 * With a batch size above zero, execUpdate only queues rows, and flushBatch must be called
 * afterwards to send the remainder.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.xfw.AppSettings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersQuery<R> {
    private static final Logger logger = LoggerFactory.getLogger(PersQuery.class);

    //Config dies jemals änderst, musst du Server neu starten
    private static final boolean DBLOG = AppSettings.getInstance().getDBPrintouts();

    public static final int BATCH_SIZE_DEFAULT = 1000;

    private final String mQuery;
	/**
	 * Statement owned by the caller; when non-null, both exec paths use it instead of preparing
	 * one and never close it.
	 */
	protected PreparedStatement mUseStatement;
	private int mBatchSize;
	/**
	 * Rows queued since the last executeBatch; reset by execBatch and usePreparedStatement.
	 */
	private int mBatchCounter;

	public PersQuery(String query) {
		mQuery = query;
	}

	public final void usePreparedStatement(PreparedStatement st) {
		usePreparedStatement(st, 0);
	}

	/**
	 * A batch size of 0 makes every execUpdate run immediately; any positive value switches
	 * execUpdate to queue-and-send mode.
	 */
	public final void usePreparedStatement(PreparedStatement st, int batchSize) {
		mUseStatement = st;
		mBatchSize = batchSize;
		mBatchCounter = 0;
	}

	/**
	 * Binds nothing by default; subclasses set their parameters here before execution.
	 */
	public void input(PreparedStatement p) throws SQLException, FWDBException {
	}

	/**
	 * Ignores the result set by default and yields null.
	 */
	public R output(ResultSet rs) throws SQLException, FWDBException {
		return null;
	}

	public String getQuery() {
		return mQuery;
	}

	protected FWDBException dbError(SQLException ex) {
		return wrapException(ex, getQuery());
	}

	/**
	 * The query text is kept with the error, e.g. details "SQL: select 1\n" followed by the
	 * driver's message.
	 */
	public static FWDBException wrapException(SQLException ex, String query) {
		FWDBException dbex = new FWDBException(ex);
		String details = "SQL: " + query + "\n" + ex.getMessage();
		dbex.setDetails(details);
		return dbex;
	}

	public final R exec() throws FWDBException {
		return exec(Pers.checkConnection());
	}

	public final int execUpdate() throws FWDBException {
		return execUpdate(Pers.checkConnection());
	}

	public R exec(Connection con) throws FWDBException {
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			statement = (mUseStatement != null) ? mUseStatement : con.prepareStatement(getQuery());
			input(statement);
			rs = exec(statement);
			return output(rs);
		} catch (SQLException ex) {
			throw dbError(ex);
		} finally {
			close(rs);
			// Identity comparison keeps the caller's statement open so later calls can reuse it.
			if (statement != mUseStatement) {
				close(statement);
			}
		}
	}


	public int execUpdate(Connection con) throws FWDBException {
		PreparedStatement statement = null;
		try {
			statement = (mUseStatement != null) ? mUseStatement : con.prepareStatement(getQuery());
			input(statement);
			if (mBatchSize > 0) {
				if(DBLOG){
                    if(logger.isDebugEnabled()){
                        logger.info("SQL ADD BATCH");
                    }
                }
                statement.addBatch();
				// Example with batch size 3: the first and second calls return 0, and the third
				// sends all three rows and returns their summed update count.
				if (++mBatchCounter >= mBatchSize) {
					return execBatch(statement);
				}
				// Returns 0 while rows are only queued and nothing has been sent yet.
				return 0;
			}
			return execUpdate(statement);
		} catch (SQLException ex) {
			throw dbError(ex);
		} finally {
			if (statement != mUseStatement) {
				close(statement);
			}
		}
	}

	public int flushBatch() throws FWDBException {
		try {
			if (mBatchSize <= 0) {
				return 0;
			}
			// Sends the rows still queued on the reused statement; with none queued, executeBatch
			// yields an empty array and the result is 0.
			return execBatch(mUseStatement);
		} catch (SQLException ex) {
			throw dbError(ex);
		}
	}

	protected ResultSet exec(PreparedStatement statement) throws SQLException {
		// The clock is read only when both DBLOG and info logging are on, so timing costs nothing
		// otherwise.
		boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0;
		if (log) {
			logger.info("SQL: " + getQuery());
			start = System.currentTimeMillis();
		}
		ResultSet rs = statement.executeQuery();
		if (log) {
			logger.info("milliseconds: " + (System.currentTimeMillis() - start));
		}
		return rs;
	}

	protected int execUpdate(PreparedStatement statement) throws SQLException {
		boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0;
		if (log) {
			logger.info("SQL: " + getQuery());
			start = System.currentTimeMillis();
		}
		int res = statement.executeUpdate();
		if (log) {
			logger.info("milliseconds: " + (System.currentTimeMillis() - start));
		}
		return res;
	}

	protected int execBatch(PreparedStatement statement) throws SQLException {
		boolean log = DBLOG && logger.isInfoEnabled();
		long start = 0;
		if (log) {
			logger.info("SQL EXEC BATCH: " + getQuery());
			start = System.currentTimeMillis();
		}
		int[] batchResult = statement.executeBatch();
		// Counter and batch are reset before the counts are summed, so the next execUpdate starts
		// a fresh batch.
		mBatchCounter = 0;
		statement.clearBatch();
		if (log) {
			logger.info("milliseconds: " + (System.currentTimeMillis() - start));
		}
		int result = 0;
		for (int subresult : batchResult) {
			// A negative entry such as Statement.SUCCESS_NO_INFO is returned as-is instead of a
			// sum, because no exact row count exists.
			if (subresult < 0) {
				return subresult;
			}
			result += subresult;
		}
		return result;
	}

	protected void close(ResultSet rs) {
		if (rs == null) {
			return;
		}
		try {
			// Close failures are swallowed so they cannot replace the query result or the
			// exception already being thrown.
			rs.close();
		} catch (SQLException ex) {
			// ignore
		}
	}

	protected void close(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (SQLException ex) {
			// ignore
		}
	}

	@Override
	public String toString() {
		return getQuery();
	}

	/**
	 * Erhöht die Fetch-Size schrittweise, wenn viele Zeilen gelesen werden:
	 * nach 10 Zeilen auf 100, nach 100 Zeilen auf 1000.
	 * @param resultSet
	 * @param stepCount Anzahl der gelesenen Reads
	 * @throws SQLException Wenn setFetchSize fehlschlägt
	 */
	public static void adjustFetchSize(ResultSet resultSet, int stepCount) throws SQLException{
		// Only exact equality triggers a change, so callers must pass each running row count in
		// order for both steps to happen.
		if(stepCount == 10){
			resultSet.setFetchSize(100);
		} else if (stepCount == 100){
			resultSet.setFetchSize(1000);
		}
	}

	public static Integer readInteger(ResultSet rs, int index) throws SQLException {
		// getInt yields 0 for SQL NULL, so wasNull is needed to tell NULL apart from a real 0.
		int result = rs.getInt(index);
		return rs.wasNull() ? null : Integer.valueOf(result);
	}
	
	public static Long readLong(ResultSet rs, int index) throws SQLException {
		long result = rs.getLong(index);
		return rs.wasNull() ? null : Long.valueOf(result);
	}
	
	public static Double readDouble(ResultSet rs, int index) throws SQLException {
		double result = rs.getDouble(index);
		return rs.wasNull() ? null : Double.valueOf(result);
	}
	
	public static Boolean readBoolean(ResultSet rs, int index) throws SQLException {
		boolean result = rs.getBoolean(index);
		return rs.wasNull() ? null : Boolean.valueOf(result);
	}
}
