package xcnf.authentication.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Java class for databaseConfiguration complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;complexType name="databaseConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dbUser" type="{urn:xcnf:auth:1.0}userLogin" minOccurs="0"/>
 *         &lt;element name="jdbcDriverClassName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="jdbcUrl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="settings" minOccurs="0">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
 *                     &lt;complexType>
 *                       &lt;complexContent>
 *                         &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                           &lt;sequence>
 *                             &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                             &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *                           &lt;/sequence>
 *                         &lt;/restriction>
 *                       &lt;/complexContent>
 *                     &lt;/complexType>
 *                   &lt;/element>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfiguration", propOrder = {
    "dbUser",
    "jdbcDriverClassName",
    "jdbcUrl",
    "settings"
})
public class DatabaseConfiguration {

    // With field access, JAXB reads and writes these fields directly and bypasses the setters.
    // Element order in the XML follows propOrder, whose names must match these fields, so renaming
    // a field means changing propOrder too. Every element is optional, so a field stays null when
    // its element is absent.
    protected UserLogin dbUser;
    // Stored as plain text; nothing here loads or checks the class.
    protected String jdbcDriverClassName;
    // Kept exactly as set. Any placeholders have to be resolved before the value is stored here.
    protected String jdbcUrl;
    // The connection pool settings, one entry per pool property name.
    protected DatabaseConfiguration.Settings settings;

    /**
     * Gets the value of the dbUser property.
     * 
     * @return
     *     possible object is
     *     {@link UserLogin }
     *     
     */
    public UserLogin getDbUser() {
        return dbUser;
    }

    /**
     * Sets the value of the dbUser property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserLogin }
     *     
     */
    public void setDbUser(UserLogin value) {
        this.dbUser = value;
    }

    /**
     * Gets the value of the jdbcDriverClassName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    /**
     * Sets the value of the jdbcDriverClassName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJdbcDriverClassName(String value) {
        this.jdbcDriverClassName = value;
    }

    /**
     * Gets the value of the jdbcUrl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * Sets the value of the jdbcUrl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJdbcUrl(String value) {
        this.jdbcUrl = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * @return
     *     possible object is
     *     {@link DatabaseConfiguration.Settings }
     *     
     */
    public DatabaseConfiguration.Settings getSettings() {
        // Returns null when no settings element was read or set, since nothing is created lazily
        // here. The provider always sets one, even with no entries, and the provider test relies
        // on that.
        return settings;
    }

    /**
     * Sets the value of the settings property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatabaseConfiguration.Settings }
     *     
     */
    public void setSettings(DatabaseConfiguration.Settings value) {
        // Replaces the whole settings object. Null drops the settings element when marshalling.
        this.settings = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="entry" maxOccurs="unbounded" minOccurs="0">
     *           ...
     *         &lt;/element>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "entry"
    })
    public static class Settings {

        // Stays null until getEntry is first called or JAXB fills it while unmarshalling. There is
        // no setter, so the returned list is the only way to change the entries.
        protected List<DatabaseConfiguration.Settings.Entry> entry;

        /**
         * Gets the value of the entry property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the entry property.
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DatabaseConfiguration.Settings.Entry }
         * 
         */
        public List<DatabaseConfiguration.Settings.Entry> getEntry() {
            // Created lazily, so getEntry never returns null. No settings entries and an empty
            // list look the same to callers.
            if (entry == null) {
                entry = new ArrayList<DatabaseConfiguration.Settings.Entry>();
            }
            // The live list: additions and removals go straight into what gets marshalled. An
            // ArrayList is not synchronized, so shared use across threads needs outside locking.
            return this.entry;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element name="key" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *         &lt;element name="value" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
         *       &lt;/sequence>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "key",
            "value"
        })
        public static class Entry {

            // Keys are not checked for uniqueness, and duplicate keys all marshal. A map built
            // from the entries keeps the last one.
            protected String key;
            // Kept as text, for example "8" for maxActive; either field may be null.
            protected String value;

            /**
             * Gets the value of the key property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getKey() {
                return key;
            }

            /**
             * Sets the value of the key property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setKey(String value) {
                this.key = value;
            }

            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

        }

    }

}
