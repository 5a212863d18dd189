/*
 * Keeps a database task table in step with the task server through static state: driver, URL, DST
 * filter, the last credentials and one shared Connection. init sets driver and URL, and connect
 * opens the connection, either with given credentials or by repeating a login dialog until it
 * works; only then can tasks be read or written. readTaskTable feeds each stored row into a
 * TaskManager, and the create, update and delete methods write one task each. Statement creation
 * and updates reconnect once with the stored credentials and retry, rethrowing the first exception
 * if the retry also fails.
 */
package de.priletia.uis.xfw.task.server;

import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.go.PersQuery;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.dialog.LoginDialog;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TMDB {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = LoggerFactory.getLogger(TMDB.class);

	private static final String NL = System.getProperty("line.separator");

	private static final boolean DBLOG = AppSettings.getInstance().getDBPrintouts();

	private static final String SEP = ", ";

	public static String driver;

	public static String host = "host";

	private static String mUser;

	private static String mPasswd;

	private static Integer mFilterDstId;

	/**
	 * The table name comes from task.server.TABLE, with GW_SERVER_TASK as the default.
	 */
	private static String mTable = AppSettings.getInstance().getProperty("task.server.TABLE", "GW_SERVER_TASK");

	/**
	 * Takes driver and URL from AppSettings; a null URL stops startup with an exception, while the
	 * DST filter stays as it was.
	 */
	public static void init() throws Exception {
		driver = AppSettings.getInstance().getDatabaseDriver();
		host = AppSettings.getInstance().getDatabaseURL();
		if (host == null) {
			throw new Exception("DB URL nicht konfiguriert");
		}
	}

	/**
	 * A null filterDstId makes readTaskTable load every row.
	 */
	public static void init(String databaseDriver, String databaseURL,
			Integer filterDstId) {
		driver = databaseDriver;
		host = databaseURL;
		mFilterDstId = filterDstId;
	}

	/**
	 * The credentials are kept for reconnect, which calls this method again.
	 */
	public static void connect(String user, String password) throws SQLException, ClassNotFoundException {
		mUser = user;
		mPasswd = password;
		Class.forName(driver);
		if (logger.isInfoEnabled()) {
			logger.info("  Connect" + NL +
				"        Host: "    + host + NL +
				"        User: "    + mUser);
		}
		con = DriverManager.getConnection(host, mUser, mPasswd);
	}

	public static void connect() throws SQLException, ClassNotFoundException {
		Class.forName(driver);

		LoginDialog loginDialog;
		LoginDialog.UserIdentification userIdent;
		boolean connected = false;
		Frame frame = Functions.getFrame(Functions.getMainComponent());
		do {
			loginDialog = new LoginDialog(frame, "Anmelden", false);
			userIdent = loginDialog.getUserIdentification();
			// A null identification ends the whole process with status 0.
			if (userIdent == null) {
				System.exit(0);
			}
			mUser = userIdent.getUser();
			mPasswd = userIdent.getPassword();
			if (logger.isInfoEnabled()) {
				logger.info("  Connect" + NL +
					"        Host: "    + host + NL +
					"        User: "    + mUser);
			}
			try {
				con = DriverManager.getConnection(host, mUser, mPasswd);
				Global.warning(con.getWarnings(), logger);
				connected = true;
			} catch (SQLException err) {
				if (logger.isErrorEnabled()) {
					logger.error("Fehler bei Verbindungsaufbau zur Datenbank", err);
					logger.error("ErrorCode    = " + err.getErrorCode());
					logger.error("SQLState     = " + err.getSQLState());
					logger.error("Errormessage = " + err.getMessage());
				}
				// When dialogWasUsed reports true, the user gets a warning and the dialog returns
				// on the next pass; otherwise the loop waits 5 seconds before trying again.
				if (loginDialog.dialogWasUsed()) {
					Functions.showMessageDialogC(frame,
						"Möglicherweise ist der Benutzername oder das Kennwort falsch.\n" +
						"Geben Sie Benutzername und Kennwort noch einmal ein.",
						"Datenbank nicht verbunden.",
						JOptionPane.WARNING_MESSAGE
					);
				} else {
					try {
						Thread.sleep(5000L); // 5 Sek
						logger.info("versuche erneut Verbindungsaufbau zur Datenbank...");
					} catch (Exception ex) {
						// ignorieren
					}
				}
			}
		} while (!connected);
	}

	public static void close() throws SQLException {
		if (con != null) con.close();
	}

	public static void readTaskTable(TaskManager tm) throws SQLException {
		Statement stmt = createStatement();
		try {
			String query = "SELECT * FROM " + mTable;
			// Rows with no DST, DST -1 or the filter's DST are loaded; e.g. filter 12 keeps NULL,
			// -1 and 12 and skips 7.
			if (mFilterDstId != null) {
				query += " WHERE DIENSTSTELLE_NR IS NULL OR DIENSTSTELLE_NR = -1 OR DIENSTSTELLE_NR = " + mFilterDstId;
			}
			logger.info("Reading task table {} for DST {}", mTable, mFilterDstId);
			if (DBLOG) logger.info("SQL: {}", query);
			ResultSet rs = stmt.executeQuery(query);
			int count = 0;
			while (rs.next()) {
				String pwd = rs.getString("PASSWD");
				int dstId = rs.getInt("DIENSTSTELLE_NR");
				// getInt yields 0 for SQL NULL, so wasNull is needed to tell a missing DST from
				// DST 0; a missing one becomes UNSPECIFIED_DST_ID.
				if (rs.wasNull()) {
					dstId = ITask.UNSPECIFIED_DST_ID;
				}
				Task t = new Task(
					rs.getLong( "TASK_OBJ_ID"),
					rs.getString("USER_NAME"),
					pwd,
					rs.getString("PROC_NAME"),
					dstId
				);
				// Start time, state and end time are copied from the row before the task is handed
				// to restartTask.
				t.setStartTime(rs.getLong("STARTZEIT"));
				t.setState(rs.getInt("STATUS"));
				t.setEndTime(rs.getLong("ENDEZEIT"));
				tm.restartTask(t);
				count++;
				PersQuery.adjustFetchSize(rs, count);
			}
			logger.info("Task table read, #tasks: " + count);
		} finally {
			close(stmt);
		}
		// Runs only after the whole table was read without an exception and the statement was
		// closed.
		tm.restartWakeup();
	}

	public static void createTaskEntry(Task t) throws SQLException {
		String pwd = t.getPassWd();
		// Numbers go straight into the text; procedure, user and password are bound in that order
		// to the three placeholders, matching the column list.
		String sql =
			"INSERT INTO " + mTable +
			" (TASK_OBJ_ID,PROC_NAME,USER_NAME,PASSWD,STARTZEIT,STATUS,ENDEZEIT,DIENSTSTELLE_NR) VALUES (" +
			t.getTaskId()             + ", " +
			"?" + SEP +
			"?" + SEP +
			"?" + SEP +
			t.getStartTime()          + SEP +
			t.getState()              + SEP +
			t.getEndTime()            + SEP +
			t.getDstId()              + ")";
		// Start and end times print only when positive, so 0 shows as blank.
		if (DBLOG && logger.isInfoEnabled()) {
			logger.info("SQL: " + sql);
			long startTime = t.getStartTime();
			long endTime = t.getEndTime();
			logger.info("  Create TaskEntry" + NL +
				"        ID:        " + t.getTaskId() + NL +
				"        Procedure: " + t.getProcedure() + NL +
				"        User:      " + t.getUserId() + NL +
				"        StartTime: " + (startTime > 0 ? (new Date(startTime)).toString() : "") + NL +
				"        EndTime:   " + (endTime   > 0 ? (new Date(endTime  )).toString() : "")+ NL +
				"        State:     " + t.getState());
		}
		executeUpdate(sql, t.getProcedure(), t.getUserId(), pwd);
	}

	public static void updateTaskEntry(Task t) throws SQLException {
		// Only times and state change; the row is found by task id and procedure name.
		String sql =
			"UPDATE " + mTable + " SET " +
			"STARTZEIT = " + t.getStartTime()             + ", " +
			"STATUS = "    + t.getState()                 + ", " +
			"ENDEZEIT = "  + t.getEndTime()               +
			" WHERE "      + "TASK_OBJ_ID = " + t.getTaskId() + " AND PROC_NAME = ?";
		if (DBLOG && logger.isInfoEnabled()) {
			logger.info("SQL: " + sql);
			long startTime = t.getStartTime();
			long endTime   = t.getEndTime();
			logger.info("  Update TaskEntry" + NL +
				"        ID:        " + t.getTaskId() + NL +
				"        Procedure: " + t.getProcedure() + NL +
				"        StartTime: " + (startTime > 0 ? (new Date(startTime)).toString() : "") + NL +
				"        EndTime:   " + (endTime   > 0 ? (new Date(endTime  )).toString() : "")+ NL +
				"        State:     " + t.getState());
		}
		executeUpdate(sql, t.getProcedure());
	}

	public static void deleteTaskEntry(Task t) throws SQLException {
		String sql =	"DELETE from " + mTable +
										" WHERE TASK_OBJ_ID = " + t.getTaskId() + " AND PROC_NAME = ?";
		if (DBLOG && logger.isInfoEnabled()) {
			logger.info("SQL: " + sql);
			logger.info("  Delete TaskEntry" + NL +
				"        ID:        " + t.getTaskId() + NL +
				"        Procedure: " + t.getProcedure());
		}
		executeUpdate(sql, t.getProcedure());
	}

	/**
	 * Shared by all methods; null until a connect call succeeds.
	 */
	private static Connection con = null;

	private static Statement createStatement() throws SQLException {
		try {
			return con.createStatement();
		} catch (SQLException ex) {
			// One reconnect attempt; if creating the statement fails again, the caller sees the
			// first error, not the second.
			try {
				reconnect();
				return con.createStatement();
			} catch (SQLException exx) {
				// original Exception durchreichen
				throw ex;
			}
		}
	}

	private static void executeUpdate(String sql, Object ... params) throws SQLException {
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			int index = 1;
			// Parameters are bound 1-based in the order given, so callers must pass them in
			// placeholder order.
			for (Object obj : params) {
				stmt.setObject(index++, obj);
			}
			stmt.executeUpdate();
		} catch (SQLException ex) {
			try {
				// Closes the failed statement and clears it so that finally does not close it
				// twice.
				if (stmt != null) {
					close(stmt);
					stmt = null;
				}
				// The retry repeats prepare, bind and execute on the new connection exactly once.
				reconnect();
				stmt = con.prepareStatement(sql);
				int index = 1;
				for (Object obj : params) {
					stmt.setObject(index++, obj);
				}
				stmt.executeUpdate();
			} catch (SQLException exx) {
				// original Exception durchreichen
				throw ex;
			}
		} finally {
			if (stmt != null) {
				close(stmt);
			}
		}
	}

	private static void reconnect() throws SQLException {
		try {
			// Errors closing the old connection are ignored so that connect is still tried.
			con.close();
		}
		catch (SQLException ignore) {
			// ignore
		}
		try {
			// Reuses the credentials of the last connect; a ClassNotFoundException here is
			// swallowed, while an SQLException propagates to the retrying caller.
			connect(mUser, mPasswd);
		} catch (ClassNotFoundException ex) {}
	}

	private static void close(Statement stmt) {
		try {
			stmt.close();
		} catch (SQLException ignore) {
		}
	}
}
