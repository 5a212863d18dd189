package xcnf.auth.client;

import java.net.MalformedURLException;
import java.net.URL;

import xcnf.auth.Credentials;
import xcnf.auth.service.XCNFDataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DataSourceConfigurationProviderService;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Client that asks a data source configuration provider for the settings of a named application,
 * always sending the same login.
 */
public class DataSourceConfigurationServer {

	private final DataSourceConfigurationProvider dataSourceProvider;

	/**
	 * Taken from the credentials once in the constructor; later calls reuse this object.
	 */
	final UserLogin login;

	/**
	 * Creates a new instance using the default provider.
	 *
	 * @param login the login credentials
	 */
	public DataSourceConfigurationServer(final Credentials login) {
		// The provider is created in this process, so no web service endpoint is needed.
		this(login, new XCNFDataSourceConfigurationProvider());
	}

	/**
	 * Creates a new instance using service url.
	 *
	 * @param login   the login credentials
	 * @param wsdlUrl the WSDL service url
	 * @throws MalformedURLException if the url is malformed
	 */
	public DataSourceConfigurationServer(final Credentials login, final String wsdlUrl) throws MalformedURLException {
		// The WSDL is fetched from this URL when the service is built, so an unreachable URL fails
		// here and not at the first lookup.
		this(login, new DataSourceConfigurationProviderService(new URL(wsdlUrl))
				.getDataSourceConfigurationProviderPort());
	}

	/**
	 * Creates a new instance.
	 *
	 * @param login              the login credentials
	 * @param dataSourceProvider the WSDL service
	 */
	private DataSourceConfigurationServer(final Credentials login,
			final DataSourceConfigurationProvider dataSourceProvider) {
		super();
		this.dataSourceProvider = dataSourceProvider;
		this.login = login.getUserLogin();
	}

	public XcnfDataSourceConfiguration getDataSourceConfiguration(final String appName) throws DataSourceConfigurationProviderException_Exception {
		// Each call sends the stored login together with the application name.
		return dataSourceProvider.getDataSourceConfiguration(login, appName);
	}

}
