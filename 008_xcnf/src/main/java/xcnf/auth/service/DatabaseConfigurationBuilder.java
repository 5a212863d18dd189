/*
 * Fills one generated DatabaseConfiguration through chained setters. The driver class name and
 * JDBC URL pass through PropertyUtils.replaceProperties before they are stored, while the user and
 * settings are stored as given.
 */
package xcnf.auth.service;

import xcnf.auth.util.PropertyUtils;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;

final class DatabaseConfigurationBuilder {

	private final DatabaseConfiguration databaseConfiguration = new DatabaseConfiguration();

	public DatabaseConfigurationBuilder jdbcDriverClassName(final String jdbcDriverClassName) {
		databaseConfiguration.setJdbcDriverClassName(PropertyUtils.replaceProperties(jdbcDriverClassName));
		return this;
	}

	public DatabaseConfigurationBuilder jdbcUrl(final String jdbcUrl) {
		databaseConfiguration.setJdbcUrl(PropertyUtils.replaceProperties(jdbcUrl));
		return this;
	}

	public DatabaseConfigurationBuilder dbUser(final UserLogin dbUser) {
		databaseConfiguration.setDbUser(dbUser);
		return this;
	}

	public DatabaseConfigurationBuilder settings(final DatabaseConfiguration.Settings settings) {
		databaseConfiguration.setSettings(settings);
		return this;
	}

	/**
	 * Returns the same instance on every call rather than a copy, so setter calls made after build
	 * still change the returned object.
	 */
	public DatabaseConfiguration build() {
		return databaseConfiguration;
	}

}
