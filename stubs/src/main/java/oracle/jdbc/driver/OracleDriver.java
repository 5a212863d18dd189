/*
 * Stand-in for the Oracle JDBC thin driver: no Oracle server can be reached here, so it takes
 * "jdbc:oracle:thin:@..." URLs and hands every connection on to the H2 database (in H2's Oracle
 * compatibility mode). A login that carries the connection property "oracle.jdbc.newPassword"
 * changes the password of the H2 user in the same step, and a refused login is reported with
 * Oracle's error code 1017.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC driver for URLs of the form {@code jdbc:oracle:thin:@host:port:SID} or
 * {@code jdbc:oracle:thin:@//host:port/SID}, which reach the H2 server on that host and port
 * ({@code jdbc:h2:tcp://host:port/SID}), and {@code jdbc:oracle:thin:@NAME} with any other H2
 * database name, e.g. {@code jdbc:oracle:thin:@./db/fw} or {@code jdbc:oracle:thin:@mem:fw}.
 */
public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	/** Connection property with the new password of a login that changes it. */
	private static final String NEW_PASSWORD = "oracle.jdbc.newPassword";

	/** Oracle's error code for ORA-01017: invalid username/password; logon denied. */
	private static final int INVALID_LOGON = 1017;

	/** H2's error code of a refused login. */
	private static final int H2_WRONG_USER_OR_PASSWORD = 28000;

	private static final Pattern HOST_PORT_SID = Pattern.compile("(?://)?([^:/;]+):(\\d+)[:/]([^;]+)(;.*)?");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only thin URLs are taken, unlike the Oracle driver, which also takes its other URL kinds
		// such as OCI.
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Properties h2Info = new Properties();
		h2Info.putAll(info);
		String newPassword = (String) h2Info.remove(NEW_PASSWORD);

		Connection con;
		try {
			con = DriverManager.getConnection(toH2Url(url), h2Info);
		} catch (SQLException ex) {
			if (ex.getErrorCode() == H2_WRONG_USER_OR_PASSWORD) {
				throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", INVALID_LOGON, ex);
			}
			throw ex;
		}
		if (newPassword != null) {
			// H2 lets every user change the own password without admin rights.
			String user = con.getMetaData().getUserName().replace("\"", "\"\"");
			try (PreparedStatement stmt = con.prepareStatement("ALTER USER \"" + user + "\" SET PASSWORD ?")) {
				stmt.setString(1, newPassword);
				stmt.executeUpdate();
			} catch (SQLException ex) {
				con.close();
				throw ex;
			}
		}
		return con;
	}

	/**
	 * The H2 URL for an Oracle thin URL; Oracle's compatibility mode is added unless the URL names a
	 * mode of its own.
	 */
	static String toH2Url(String url) {
		String rest = url.substring(PREFIX.length());
		Matcher m = HOST_PORT_SID.matcher(rest);
		String h2Url = m.matches()
			? "jdbc:h2:tcp://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + (m.group(4) == null ? "" : m.group(4))
			: "jdbc:h2:" + rest;
		return h2Url.toUpperCase().contains(";MODE=") ? h2Url : h2Url + ";MODE=Oracle";
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// A fixed version, unlike the Oracle driver, which reports its own release.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
