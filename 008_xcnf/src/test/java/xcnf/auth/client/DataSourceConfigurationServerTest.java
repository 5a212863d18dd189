/*
 * Checks the client that asks a running authentication server for a data source configuration
 * through the server's WSDL address. One server is started for the whole class, with a single
 * login registered for one application and its database. Each test builds a client for that login
 * and compares either the returned configuration or the fault message.
 */
package xcnf.auth.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.auth.Credentials;
import xcnf.auth.standin.AuthenticationServerStandIn;
import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

class DataSourceConfigurationServerTest {

	private static AuthenticationServerStandIn authServer;

	@BeforeAll
	static void startAuthServer() throws Exception {
		authServer = AuthenticationServerStandIn.start();
		// Registers the login's password, the one application it may look up, and the driver, URL,
		// user and password of that application's database. No codec is given, and the lookup test
		// expects NONE back.
		authServer.addLogin("anna", "geheim", "seldator", "org.h2.Driver", "jdbc:h2:mem:gwdb", "SA", "sa-pass");
	}

	@AfterAll
	static void stopAuthServer() {
		// Closed once after all tests, because every test shares this server.
		authServer.close();
	}

	@Test
	void looksUpTheConfigurationOfAKnownLogin() throws Exception {
		final DataSourceConfigurationServer server = new DataSourceConfigurationServer(
				Credentials.of("anna", "geheim"), authServer.getWsdlUrl());

		final XcnfDataSourceConfiguration configuration = server.getDataSourceConfiguration("seldator");

		assertEquals("anna", configuration.getAppUser().getUserName());
		final DatabaseConfiguration database = configuration.getDatabase();
		assertEquals("org.h2.Driver", database.getJdbcDriverClassName());
		assertEquals("jdbc:h2:mem:gwdb", database.getJdbcUrl());
		assertEquals("SA", database.getDbUser().getUserName());
		assertEquals("sa-pass", database.getDbUser().getPassword());
		assertEquals(Codec.NONE, database.getDbUser().getCodec());
	}

	@Test
	void aRefusedLoginOrAnApplicationWithoutConfigurationFailsWithTheServiceFault() throws Exception {
		// A wrong password and an application with no registered configuration reach the caller as
		// the same exception type. Only the fault message tells them apart.
		assertEquals("Login anna refused.", faultOf("falsch", "seldator"));
		assertEquals("No data source configured for application adressbuch of login anna.",
				faultOf("geheim", "adressbuch"));
	}

	/** The message of the fault that the lookup of the application by anna with the password gets. */
	private static String faultOf(final String password, final String appName) throws Exception {
		final DataSourceConfigurationServer server = new DataSourceConfigurationServer(
				Credentials.of("anna", password), authServer.getWsdlUrl());

		// The server's message is read from getFaultInfo(); the exception's own message is not
		// checked.
		return assertThrows(DataSourceConfigurationProviderException_Exception.class,
				() -> server.getDataSourceConfiguration(appName)).getFaultInfo().getMessage();
	}

}
