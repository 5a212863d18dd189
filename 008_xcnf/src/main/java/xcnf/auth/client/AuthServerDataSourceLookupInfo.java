package xcnf.auth.client;

import xcnf.auth.Credentials;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Provide data source lookup information from auth server.
 *
 */
public class AuthServerDataSourceLookupInfo implements DataSourceLookupInfo {

    /**
     * Holds the one login used for every lookup made through this instance.
     */
    private final DataSourceConfigurationServer server;

    /**
     * Constructor.
     *
     * @param userLogin credentials
     */
    public AuthServerDataSourceLookupInfo(final Credentials userLogin) {
        // Uses the default provider rather than a WSDL URL.
        this.server = new DataSourceConfigurationServer(userLogin);
    }

    /**
     * Get configuration for data source on authentication server.
     *
     * @param appName application name
     * @return data source configuration
     * @throws DataSourceConfigurationProviderException_Exception error in lookup
     */
    @Override
    public XcnfDataSourceConfiguration get(final String appName)
        throws DataSourceConfigurationProviderException_Exception {
        // Errors of the remote provider pass through unchanged.
        return this.server.getDataSourceConfiguration(appName);
    }

}
