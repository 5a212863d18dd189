/*
 * Client-side JAX-WS service that hands out typed proxies for DataSourceConfigurationProvider. The
 * static initializer parses a built-in WSDL file URL once. A parse failure is stored rather than
 * thrown, so loading the class does not fail. Only the constructors that fall back on that default
 * location raise the stored error, through __getWsdlLocation. Constructors given an explicit URL,
 * service QName or features pass them straight to Service. Callers then ask
 * getDataSourceConfigurationProviderPort for a proxy bound to the
 * DataSourceConfigurationProviderPort endpoint.
 */
package xcnf.authentication.generated;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "DataSourceConfigurationProviderService", 
                  wsdlLocation = "file:/E:/bamboo-home/local-working-dir/WFXCNF-WFXCNF171X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl",
                  targetNamespace = "urn:xcnf:auth:1.0") 
public class DataSourceConfigurationProviderService extends Service {

    /**
     * After class initialization only one of these two is set: the URL when parsing succeeded, the
     * exception when it failed.
     */
    private final static URL DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    private final static WebServiceException DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
    /**
     * Used by every constructor that is not given a service name, so it has to match the service
     * element of the WSDL that is loaded.
     */
    private final static QName DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME = new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderService");

    static {
        // These locals let each static final be assigned exactly once after the try/catch,
        // whichever branch ran.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/E:/bamboo-home/local-working-dir/WFXCNF-WFXCNF171X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl");
        } catch (MalformedURLException ex) {
            // The checked MalformedURLException is wrapped in the unchecked WebServiceException so
            // it can be thrown later from constructors that declare no exceptions.
            e = new WebServiceException(ex);
        }
        DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION = url;
        DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION = e;
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Depends on the built-in file location; use a URL-taking constructor when the WSDL is
     * somewhere else.
     */
    public DataSourceConfigurationProviderService() {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }
    
    /**
     * Same default location, with the given features passed to Service.
     */
    public DataSourceConfigurationProviderService(WebServiceFeature ... features) {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     *
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort() {
        // The port QName built here must match the port name in the loaded WSDL, or Service cannot
        // bind the proxy.
        return (DataSourceConfigurationProvider) super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class);
    }

    /**
     *
     * @param features
     *     A list of {@link jakarta.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort(WebServiceFeature... features) {
        // Same port lookup, with the features applied to the returned proxy.
        return (DataSourceConfigurationProvider) super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class, features);
    }

    // Default WSDL location; rethrows the error if the built-in URL could not be parsed.
    private static URL __getWsdlLocation() {
        // This check runs first, so callers see the original parse error instead of a null
        // location reaching Service.
        if (DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION != null) {
            throw DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
        }
        return DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    }

}
