/*
 * Immutable holder for the JDBC driver, URL, user, password and password codec. The four-argument
 * factory leaves the codec null.
 */
package xcnf.auth.service;

public record JdbcConnectionConfiguration(String jdbcDriver, String jdbcUrl, String jdbcUser, String jdbcPassword,
		String jdbcPasswordCodec) {

	public static JdbcConnectionConfiguration of(final String jdbcDriver, final String jdbcUrl, final String jdbcUser,
			final String jdbcPassword) {
		// Neither factory checks its arguments, so any component may be null.
		return of(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword, null);
	}

	public static JdbcConnectionConfiguration of(final String jdbcDriver, final String jdbcUrl, final String jdbcUser,
			final String jdbcPassword, final String jdbcPasswordCodec) {
		return new JdbcConnectionConfiguration(jdbcDriver, jdbcUrl, jdbcUser, jdbcPassword, jdbcPasswordCodec);
	}

}
