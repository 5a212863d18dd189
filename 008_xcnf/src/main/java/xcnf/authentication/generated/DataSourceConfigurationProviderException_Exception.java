package xcnf.authentication.generated;

import jakarta.xml.ws.WebFault;

/**
 * Maps the SOAP fault detail element to this checked exception. The detail itself is carried as a
 * separate bean reached through getFaultInfo.
 */
@WebFault(name = "DataSourceConfigurationProviderException", targetNamespace = "urn:xcnf:auth:1.0")
public class DataSourceConfigurationProviderException_Exception
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private DataSourceConfigurationProviderException faultInfo;

    /**
     * 
     * @param message
     * @param faultInfo
     */
    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo) {
        // The message is the Java exception text. The fault bean may hold its own, different
        // message.
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @param message
     * @param faultInfo
     * @param cause
     */
    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo, Throwable cause) {
        // Keeps the underlying cause for stack traces, and carries the fault bean along with it.
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: xcnf.authentication.generated.DataSourceConfigurationProviderException
     */
    public DataSourceConfigurationProviderException getFaultInfo() {
        // May be null if the caller passed null. Callers should check before reading the message.
        return faultInfo;
    }

}
