/*
 * Declares one lookup that returns a data source configuration for an application name.
 */
package xcnf.auth.client;

import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

/**
 * Contract for data source configuration lookup.
 *
 */
public interface DataSourceLookupInfo {

    /**
     * Lookup failures reach the caller as the generated provider exception.
     */
    XcnfDataSourceConfiguration get(String appName) throws DataSourceConfigurationProviderException_Exception;

}
