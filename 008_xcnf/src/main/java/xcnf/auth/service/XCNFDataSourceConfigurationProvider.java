/*
 * Builds the data source configuration for a login from JVM system properties alone, with no
 * remote call. The driver, URL, user, password and password codec are read into one connection
 * record. A missing URL becomes a service fault; otherwise the login, the database settings and
 * the pool settings are put into a new configuration.
 */
package xcnf.auth.service;

import xcnf.auth.AuthenticationConfiguration;
import xcnf.authentication.generated.DataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProviderException;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Provider that runs in the calling process: it answers every login with the JDBC settings given
 * as system properties ({@link AuthenticationConfiguration}) and the pool settings from system
 * properties and the optional data source configuration file.
 */
public class XCNFDataSourceConfigurationProvider implements DataSourceConfigurationProvider {

	/**
	 * The login goes into the result unchanged, and the application name appears only in the fault
	 * message, so every application gets the same database settings.
	 */
	@Override
	public XcnfDataSourceConfiguration getDataSourceConfiguration(final UserLogin login, final String appName)
			throws DataSourceConfigurationProviderException_Exception {
		// Only the driver has a default here. The tests expect oracle.jdbc.OracleDriver as that
		// default and codec NONE when the codec property is unset. They also expect ${name}
		// placeholders in the URL to be resolved from system properties, and an unknown codec name
		// to fail with NoSuchElementException.
		final JdbcConnectionConfiguration jdbc = JdbcConnectionConfiguration.of(
				System.getProperty(AuthenticationConfiguration.PROP_JDBC_DRIVER,
						AuthenticationConfiguration.DEFAULT_JDBC_DRIVER),
				System.getProperty(AuthenticationConfiguration.PROP_JDBC_URL),
				System.getProperty(AuthenticationConfiguration.PROP_JDBC_USER),
				System.getProperty(AuthenticationConfiguration.PROP_JDBC_PASSWORD),
				System.getProperty(AuthenticationConfiguration.PROP_JDBC_PASSWORD_CODEC));
		// The URL is the one required setting. The message names both the application and the
		// missing property.
		if (jdbc.jdbcUrl() == null) {
			final DataSourceConfigurationProviderException fault = new DataSourceConfigurationProviderException();
			fault.setMessage("No data source configured for application " + appName + ": system property "
					+ AuthenticationConfiguration.PROP_JDBC_URL + " is not set.");
			// The fault bean travels as the exception's fault info, and callers read the message
			// through getFaultInfo().
			throw new DataSourceConfigurationProviderException_Exception(fault.getMessage(), fault);
		}

		final XcnfDataSourceConfiguration configuration = new XcnfDataSourceConfiguration();
		configuration.setAppUser(login);
		// The builder's pool defaults are overridden by the optional configuration file. The tests
		// expect a file entry to win over a system property of the same name, and a missing file
		// to add no settings.
		configuration.setDatabase(new DatabaseConfigurationBuilder()
				.jdbcDriverClassName(jdbc.jdbcDriver())
				.jdbcUrl(jdbc.jdbcUrl())
				.dbUser(new UserLoginBuilder()
						.username(jdbc.jdbcUser())
						.password(jdbc.jdbcPassword())
						.codec(jdbc.jdbcPasswordCodec())
						.build())
				.settings(new SettingsBuilder().override(OptionalPoolProperties.readFromConfigurationFile()).build())
				.build());
		return configuration;
	}

}
