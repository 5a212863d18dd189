package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for xcnfDataSourceConfiguration complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="xcnfDataSourceConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="appUser" type="{urn:xcnf:auth:1.0}userLogin" minOccurs="0"/>
 *         &lt;element name="database" type="{urn:xcnf:auth:1.0}databaseConfiguration" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xcnfDataSourceConfiguration", propOrder = {
    "appUser",
    "database"
})
public class XcnfDataSourceConfiguration {

    // Both fields are optional in the schema, so a received configuration may have either one
    // missing.
    protected UserLogin appUser;
    protected DatabaseConfiguration database;

    /**
     * Gets the value of the appUser property.
     * 
     * @return
     *     possible object is
     *     {@link UserLogin }
     *     
     */
    public UserLogin getAppUser() {
        // Returns the live reference, so editing the returned object changes this configuration.
        return appUser;
    }

    /**
     * Sets the value of the appUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserLogin }
     *     
     */
    public void setAppUser(UserLogin value) {
        this.appUser = value;
    }

    /**
     * Gets the value of the database property.
     * 
     * @return
     *     possible object is
     *     {@link DatabaseConfiguration }
     *     
     */
    public DatabaseConfiguration getDatabase() {
        // Null when the service omits the database element. Check it before reading any connection
        // settings.
        return database;
    }

    /**
     * Sets the value of the database property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatabaseConfiguration }
     *     
     */
    public void setDatabase(DatabaseConfiguration value) {
        this.database = value;
    }

}
