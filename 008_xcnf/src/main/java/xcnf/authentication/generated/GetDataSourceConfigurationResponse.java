package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getDataSourceConfigurationResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="getDataSourceConfigurationResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{urn:xcnf:auth:1.0}xcnfDataSourceConfiguration" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSourceConfigurationResponse", propOrder = {
    "_return"
})
public class GetDataSourceConfigurationResponse {

    // The field is named _return because return is a Java keyword. The XML element is still called
    // return.
    @XmlElement(name = "return")
    protected XcnfDataSourceConfiguration _return;

    /**
     * Gets the value of the return property.
     * 
     * @return
     *     possible object is
     *     {@link XcnfDataSourceConfiguration }
     *     
     */
    public XcnfDataSourceConfiguration getReturn() {
        // Null when the response leaves out the optional return element.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value
     *     allowed object is
     *     {@link XcnfDataSourceConfiguration }
     *     
     */
    public void setReturn(XcnfDataSourceConfiguration value) {
        // Setting null leaves the return element out when marshalled.
        this._return = value;
    }

}
