/*
 * Loads optional pool override settings from a java.util.Properties XML file. Its path comes from
 * the dataSource.configurationFile system property, or is dataSource.xml when that property is
 * unset; a relative path resolves against the working directory. File problems are logged rather
 * than thrown, so callers always get a Properties object, empty when no file was read.
 */
package xcnf.auth.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OptionalPoolProperties {

	private static final Logger LOGGER = LoggerFactory.getLogger(OptionalPoolProperties.class);

	private static final String PROP_DATA_SOURCE_CONFIGURATION_FILE = "dataSource.configurationFile";

	private static final String DEFAULT_DATA_SOURCE_CONFIGURATION_FILE = "dataSource.xml";

	private OptionalPoolProperties() {
	}

	public static Properties readFromConfigurationFile() {
		final String dataSourceConfigurationFilePathname = System.getProperty(PROP_DATA_SOURCE_CONFIGURATION_FILE,
				DEFAULT_DATA_SOURCE_CONFIGURATION_FILE);
		return readFromConfigurationFile(dataSourceConfigurationFilePathname);
	}

	public static Properties readFromConfigurationFile(final String dataSourceConfigurationFilePathname) {
		final Properties optionalPoolProperties = new Properties();
		final Path dataSourceConfigurationFile = Path.of(dataSourceConfigurationFilePathname);
		if (dataSourceConfigurationFile.toFile().exists()) {
			LOGGER.info("Read override pool configuration from {}.", dataSourceConfigurationFile);
			try (final InputStream poolSettings = Files.newInputStream(dataSourceConfigurationFile)) {
				// loadFromXML expects the java.util.Properties XML format with entry elements, not
				// some other XML layout.
				optionalPoolProperties.loadFromXML(poolSettings);
			} catch (final IOException exc) {
				// The failure is only logged and the method still returns the Properties object,
				// so startup carries on without aborting.
				LOGGER.warn("Failed to read override pool properties!", exc);
			}
		} else if (!DEFAULT_DATA_SOURCE_CONFIGURATION_FILE.equals(dataSourceConfigurationFilePathname)) {
			// Warns only when a non-default path was named, so running without the optional
			// default file stays quiet while a mistyped property value still shows up in the log.
			LOGGER.warn("Specified data source configuration file {} not found.",
					dataSourceConfigurationFilePathname);
		}
		return optionalPoolProperties;
	}

}
