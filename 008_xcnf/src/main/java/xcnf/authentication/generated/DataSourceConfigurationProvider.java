/*
 * Declares the SOAP operation in namespace urn:xcnf:auth:1.0 that takes a UserLogin and an
 * application name and returns an XcnfDataSourceConfiguration holding an application user and
 * database settings. The JAX-WS runtime wraps the two arguments in a GetDataSourceConfiguration
 * element and unwraps the result from the return element of GetDataSourceConfigurationResponse. A
 * service-side fault reaches the caller as DataSourceConfigurationProviderException_Exception,
 * whose detail is a DataSourceConfigurationProviderException with an optional message. Callers
 * obtain a proxy through DataSourceConfigurationProviderService.
 */
package xcnf.authentication.generated;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Action;
import jakarta.xml.ws.FaultAction;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

/**
 * Data source configuration provider.
 */
@WebService(name = "DataSourceConfigurationProvider", targetNamespace = "urn:xcnf:auth:1.0")
@XmlSeeAlso({
    // ObjectFactory is listed so that the binding context for this interface also knows the
    // wrapper, fault and configuration classes and the element QNames it declares.
    ObjectFactory.class
})
public interface DataSourceConfigurationProvider {


    /**
     * 
     * @param appName
     * @param login
     * @return
     *     returns xcnfDataSourceConfiguration
     * @throws DataSourceConfigurationProviderException_Exception
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDataSourceConfiguration", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfiguration")
    @ResponseWrapper(localName = "getDataSourceConfigurationResponse", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfigurationResponse")
    @Action(input = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfigurationRequest", output = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfigurationResponse", fault = {
        @FaultAction(className = DataSourceConfigurationProviderException_Exception.class, value = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfiguration:Fault:DataSourceConfigurationProviderException")
    })
    public XcnfDataSourceConfiguration getDataSourceConfiguration(
        @WebParam(name = "login", targetNamespace = "")
        UserLogin login,
        @WebParam(name = "appName", targetNamespace = "")
        String appName)
        throws DataSourceConfigurationProviderException_Exception
    ;

}
