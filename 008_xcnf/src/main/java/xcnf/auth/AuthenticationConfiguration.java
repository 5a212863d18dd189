/*
 * Holds the property keys under which the JDBC driver, URL, user, password and password codec are
 * configured, plus a default driver class name.
 */
package xcnf.auth;

public interface AuthenticationConfiguration {

	public static final String PROP_JDBC_DRIVER = "xcnf.jdbc.driver";

	public static final String DEFAULT_JDBC_DRIVER = "oracle.jdbc.OracleDriver";

	public static final String PROP_JDBC_URL = "xcnf.jdbc.url";

	public static final String PROP_JDBC_USER = "xcnf.jdbc.user";

	public static final String PROP_JDBC_PASSWORD = "xcnf.jdbc.password";

	public static final String PROP_JDBC_PASSWORD_CODEC = "xcnf.jdbc.password.codec";

}
