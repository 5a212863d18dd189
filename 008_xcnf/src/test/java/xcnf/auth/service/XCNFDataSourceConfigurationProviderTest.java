/*
 * Exercises the in-process provider, both directly and through the lookup entry point, driving it
 * only through JVM system properties. Each test clears every property it may touch and then sets
 * what it needs. Both steps record the earlier values so the after-each hook can restore them,
 * keeping tests independent of each other and of the JVM's own settings. The cases cover a full
 * configuration, defaults, a missing URL, an unresolved placeholder and an unknown codec.
 */
package xcnf.auth.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.auth.Credentials;
import xcnf.auth.client.AuthServerDataSourceLookupInfo;
import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

class XCNFDataSourceConfigurationProviderTest {

	/**
	 * Every key the tests read or write. A key left out here would not be cleared, and a value
	 * from the environment could leak into a test.
	 */
	private static final List<String> PROPERTIES = List.of("xcnf.jdbc.driver", "xcnf.jdbc.url", "xcnf.jdbc.user",
			"xcnf.jdbc.password", "xcnf.jdbc.password.codec", "dataSource.configurationFile", "test.db.dir",
			"maxActive", "initialSize");

	private final Map<String, String> saved = new HashMap<>();

	@TempDir
	Path tempDir;

	/**
	 * Only the first value seen for a key is saved, so a second set in the same test cannot
	 * overwrite the value to restore.
	 */
	private void set(final String key, final String value) {
		if (!saved.containsKey(key)) {
			saved.put(key, System.getProperty(key));
		}
		System.setProperty(key, value);
	}

	private void clear() {
		PROPERTIES.forEach(key -> {
			// A null saved for an unset property tells the restore step to clear that key rather
			// than set it.
			saved.putIfAbsent(key, System.getProperty(key));
			System.clearProperty(key);
		});
	}

	@AfterEach
	void restoreSystemProperties() {
		// Runs after each test even when it fails, so the next test starts from the earlier
		// properties.
		saved.forEach((key, value) -> {
			if (value == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, value);
			}
		});
	}

	/**
	 * Turns the entry list into a map so settings compare regardless of order; a duplicate key
	 * keeps its last value.
	 */
	private static Map<String, String> settingsOf(final DatabaseConfiguration database) {
		final Map<String, String> settings = new HashMap<>();
		database.getSettings().getEntry().forEach(entry -> settings.put(entry.getKey(), entry.getValue()));
		return settings;
	}

	@Test
	void lookupBuildsTheConfigurationFromTheJdbcAndPoolProperties() throws Exception {
		// With test.db.dir set, the URL placeholder resolves to jdbc:h2:/var/seldator/gwdb.
		// maxActive is 5 as a system property and 8 in the file, while initialSize exists only as
		// a system property.
		clear();
		set("test.db.dir", "/var/seldator");
		set("xcnf.jdbc.driver", "org.h2.Driver");
		set("xcnf.jdbc.url", "jdbc:h2:${test.db.dir}/gwdb");
		set("xcnf.jdbc.user", "SA");
		set("xcnf.jdbc.password", "c2VjcmV0");
		set("xcnf.jdbc.password.codec", "CIPHER_XCNF");
		set("maxActive", "5");
		set("initialSize", "1");
		final Properties pool = new Properties();
		pool.setProperty("maxActive", "8");
		final Path poolFile = tempDir.resolve("dataSource.xml");
		try (OutputStream out = Files.newOutputStream(poolFile)) {
			// Written in the XML properties format. The provider is expected to read it from the
			// path given in dataSource.configurationFile.
			pool.storeToXML(out, null);
		}
		set("dataSource.configurationFile", poolFile.toString());

		final Credentials credentials = Credentials.of("anna", "geheim");
		// Goes through the lookup entry point rather than the provider. The test expects the very
		// same UserLogin object back as the app user.
		final XcnfDataSourceConfiguration configuration = new AuthServerDataSourceLookupInfo(credentials)
				.get("seldator");

		assertSame(credentials.getUserLogin(), configuration.getAppUser());
		final DatabaseConfiguration database = configuration.getDatabase();
		assertEquals("org.h2.Driver", database.getJdbcDriverClassName());
		assertEquals("jdbc:h2:/var/seldator/gwdb", database.getJdbcUrl());
		assertEquals("SA", database.getDbUser().getUserName());
		assertEquals("c2VjcmV0", database.getDbUser().getPassword());
		assertEquals(Codec.CIPHER_XCNF, database.getDbUser().getCodec());
		// The file overrides the system property of the same pool setting.
		assertEquals(Map.of("maxActive", "8", "initialSize", "1"), settingsOf(database));
	}

	@Test
	void withoutDriverAndCodecTheDefaultsApply() throws Exception {
		// Only the URL is set and the pool file does not exist. The test expects the default
		// driver, codec NONE and an empty settings map.
		clear();
		set("xcnf.jdbc.url", "jdbc:oracle:thin:@localhost:1521/XE");
		set("dataSource.configurationFile", tempDir.resolve("missing.xml").toString());

		final DatabaseConfiguration database = new XCNFDataSourceConfigurationProvider()
				.getDataSourceConfiguration(Credentials.of("anna", "geheim").getUserLogin(), "seldator").getDatabase();

		assertEquals("oracle.jdbc.OracleDriver", database.getJdbcDriverClassName());
		assertEquals(Codec.NONE, database.getDbUser().getCodec());
		assertEquals(Map.of(), settingsOf(database));
	}

	@Test
	void withoutJdbcUrlTheLookupFails() {
		// With every property cleared, the URL check fails, and the message names the application
		// passed to get.
		clear();

		final DataSourceConfigurationProviderException_Exception failure = assertThrows(
				DataSourceConfigurationProviderException_Exception.class,
				() -> new AuthServerDataSourceLookupInfo(Credentials.of("anna", "geheim")).get("seldator"));

		assertEquals("No data source configured for application seldator: system property xcnf.jdbc.url is not set.",
				failure.getFaultInfo().getMessage());
	}

	@Test
	void aPlaceholderWithoutPropertyIsRefused() {
		// The placeholder names a property that was just cleared, so the lookup fails with the
		// PropertyUtils message for an unresolved placeholder.
		clear();
		set("xcnf.jdbc.url", "jdbc:h2:${test.db.dir}/gwdb");

		final IllegalArgumentException failure = assertThrows(IllegalArgumentException.class,
				() -> new XCNFDataSourceConfigurationProvider()
						.getDataSourceConfiguration(Credentials.of("anna", "geheim").getUserLogin(), "seldator"));

		assertEquals("Could not resolve placeholder 'test.db.dir'.", failure.getMessage());
	}

	@Test
	void anUnknownPasswordCodecIsRefused() throws IOException {
		// ROT13 is no Codec constant, and the test expects that name itself as the exception
		// message.
		clear();
		set("xcnf.jdbc.url", "jdbc:h2:mem:gwdb");
		set("xcnf.jdbc.password.codec", "ROT13");

		final NoSuchElementException failure = assertThrows(NoSuchElementException.class,
				() -> new XCNFDataSourceConfigurationProvider()
						.getDataSourceConfiguration(Credentials.of("anna", "geheim").getUserLogin(), "seldator"));

		assertEquals("ROT13", failure.getMessage());
	}

}
