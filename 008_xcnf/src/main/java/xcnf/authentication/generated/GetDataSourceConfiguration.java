package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getDataSourceConfiguration complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="getDataSourceConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="login" type="{urn:xcnf:auth:1.0}userLogin" minOccurs="0"/>
 *         &lt;element name="appName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSourceConfiguration", propOrder = {
    "login",
    "appName"
})
public class GetDataSourceConfiguration {

    // Either field may be null, because the schema marks both as optional (minOccurs 0).
    protected UserLogin login;
    // The field order follows propOrder, so login is marshalled before appName.
    protected String appName;

    /**
     * Gets the value of the login property.
     * 
     * @return
     *     possible object is
     *     {@link UserLogin }
     *     
     */
    public UserLogin getLogin() {
        // Returns the stored reference, not a copy, so changes made through it show up in this
        // request.
        return login;
    }

    /**
     * Sets the value of the login property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserLogin }
     *     
     */
    public void setLogin(UserLogin value) {
        this.login = value;
    }

    /**
     * Gets the value of the appName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the value of the appName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAppName(String value) {
        // No validation is done here. Empty or null values pass through unchanged.
        this.appName = value;
    }

}
