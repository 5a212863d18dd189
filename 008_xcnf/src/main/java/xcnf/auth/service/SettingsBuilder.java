/*
 * Builds the generated Settings list with one key/value entry per Tomcat JDBC pool property name
 * known to DataSourceFactory. Each value comes from the override Properties if present, else from
 * the system property of the same name; names found in neither are skipped.
 */
package xcnf.auth.service;

import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;

import xcnf.authentication.generated.DatabaseConfiguration;

public final class SettingsBuilder {

	private final DatabaseConfiguration.Settings settings = new DatabaseConfiguration.Settings();

	private Properties overridePoolProperties;

	SettingsBuilder override(final Properties poolProperties) {
		this.overridePoolProperties = poolProperties;
		return this;
	}

	/**
	 * Each call appends to the same Settings instance, so calling build twice duplicates the
	 * entries.
	 */
	DatabaseConfiguration.Settings build() {
		for (final String property : PropertiesProvider.getAllProperties()) {
			final String value = getProperty(property);
			if (value != null) {
				final DatabaseConfiguration.Settings.Entry entry = new DatabaseConfiguration.Settings.Entry();
				entry.setKey(property);
				entry.setValue(value);
				settings.getEntry().add(entry);
			}
		}
		return settings;
	}

	private String getProperty(final String key) {
		// The override wins: maxActive=50 in the file with -DmaxActive=20 on the command line
		// gives 50.
		if (overridePoolProperties != null) {
			String value = overridePoolProperties.getProperty(key);
			if (value != null) {
				return value;
			}
		}
		return System.getProperty(key);
	}

	// Exposes the protected pool property names of the Tomcat DataSourceFactory.
	private static final class PropertiesProvider extends DataSourceFactory {

		public static String[] getAllProperties() {
			return ALL_PROPERTIES;
		}

	}

}
