package xcnf.auth.properties._1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für databaseConfiguration complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="databaseConfiguration">
 * <complexContent>
 * <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * <sequence>
 * <element name="dbUser" type="{urn:xcnf:auth:properties:1.0}userLogin"/>
 * <element name="properties" minOccurs="0">
 * <complexType>
 * <complexContent>
 * <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * <sequence>
 * <element name="property" maxOccurs="unbounded" minOccurs="0">
 * <complexType>
 * <simpleContent>
 * <extension base="<http://www.w3.org/2001/XMLSchema>string">
 * <attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 * </extension>
 * </simpleContent>
 * </complexType>
 * </element>
 * </sequence>
 * </restriction>
 * </complexContent>
 * </complexType>
 * </element>
 * </sequence>
 * <attribute name="appName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * <attribute name="jdbcDriverClassName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * <attribute name="jdbcUrl" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 * </restriction>
 * </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfiguration", propOrder = {
    "dbUser",
    "properties"
})
public class DatabaseConfiguration {

    // Required by the schema; the user name and password used for the database connection.
    @XmlElement(required = true)
    protected UserLogin dbUser;
    // Optional in the schema, so it stays null when the XML has no properties element.
    protected Properties properties;
    // The three attributes are required by the schema but are not checked when set from Java, so
    // they may still be null.
    @XmlAttribute(name = "appName", required = true)
    protected String appName;
    @XmlAttribute(name = "jdbcDriverClassName", required = true)
    protected String jdbcDriverClassName;
    @XmlAttribute(name = "jdbcUrl", required = true)
    protected String jdbcUrl;

    /**
     * Ruft den Wert der dbUser-Eigenschaft ab.
     *
     * @return possible object is
     * {@link UserLogin }
     *
     */
    public UserLogin getDbUser() {
        // Returns the object itself, not a copy.
        return dbUser;
    }

    /**
     * Legt den Wert der dbUser-Eigenschaft fest.
     *
     * @param value
     * allowed object is
     * {@link UserLogin }
     *
     */
    public void setDbUser(UserLogin value) {
        // Null is accepted here even though the element is required in XML.
        this.dbUser = value;
    }

    /**
     * Ruft den Wert der properties-Eigenschaft ab.
     *
     * @return possible object is
     * {@link Properties }
     *
     */
    public Properties getProperties() {
        // Null when the XML had no properties element; callers must check before reading the list.
        return properties;
    }

    /**
     * Legt den Wert der properties-Eigenschaft fest.
     *
     * @param value
     * allowed object is
     * {@link Properties }
     *
     */
    public void setProperties(Properties value) {
        // Passing null removes the properties element from the written XML.
        this.properties = value;
    }

    /**
     * Ruft den Wert der appName-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getAppName() {
        // The application this configuration belongs to.
        return appName;
    }

    /**
     * Legt den Wert der appName-Eigenschaft fest.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setAppName(String value) {
        // No check is made; a null value breaks the required attribute rule only when the XML is
        // written or validated.
        this.appName = value;
    }

    /**
     * Ruft den Wert der jdbcDriverClassName-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getJdbcDriverClassName() {
        // A fully qualified class name taken as the attribute text.
        return jdbcDriverClassName;
    }

    /**
     * Legt den Wert der jdbcDriverClassName-Eigenschaft fest.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setJdbcDriverClassName(String value) {
        // Stored as given; the class is not loaded here.
        this.jdbcDriverClassName = value;
    }

    /**
     * Ruft den Wert der jdbcUrl-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     *
     */
    public String getJdbcUrl() {
        // The connection URL for the driver named by jdbcDriverClassName.
        return jdbcUrl;
    }

    /**
     * Legt den Wert der jdbcUrl-Eigenschaft fest.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setJdbcUrl(String value) {
        // Stored as given; the URL is not checked here.
        this.jdbcUrl = value;
    }


    /**
     * <p>
     * Java-Klasse für anonymous complex type.
     *
     * <p>
     * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
     * Klasse enthalten ist.
     *
     * <pre>{@code
     * <complexType>
     * <complexContent>
     * <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     * <sequence>
     * <element name="property" maxOccurs="unbounded" minOccurs="0">
     * <complexType>
     * <simpleContent>
     * <extension base="<http://www.w3.org/2001/XMLSchema>string">
     * <attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
     * </extension>
     * </simpleContent>
     * </complexType>
     * </element>
     * </sequence>
     * </restriction>
     * </complexContent>
     * </complexType>
     * }</pre>
     *
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "property"
    })
    public static class Properties {

        // Created on first access, so it is null until getProperty is called or the XML holds a
        // property element.
        protected List<Property> property;

        /**
         * Gets the value of the property property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the property property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getProperty().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Property }
         *
         *
         */
        public List<Property> getProperty() {
            // Lazy creation means getProperty never returns null.
            if (property == null) {
                property = new ArrayList<Property>();
            }
            // Returns the list itself; adding to it changes this object.
            return this.property;
        }


        /**
         * <p>
         * Java-Klasse für anonymous complex type.
         *
         * <p>
         * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
         * Klasse enthalten ist.
         *
         * <pre>{@code
         * <complexType>
         * <simpleContent>
         * <extension base="<http://www.w3.org/2001/XMLSchema>string">
         * <attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
         * </extension>
         * </simpleContent>
         * </complexType>
         * }</pre>
         *
         *
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Property {

            // The element text becomes the value.
            @XmlValue
            protected String value;
            // The name attribute is optional, so a property may have a null name. Duplicate names
            // are kept as separate entries.
            @XmlAttribute(name = "name")
            protected String name;

            /**
             * Ruft den Wert der value-Eigenschaft ab.
             *
             * @return possible object is
             * {@link String }
             *
             */
            public String getValue() {
                // Null when the element had no text content.
                return value;
            }

            /**
             * Legt den Wert der value-Eigenschaft fest.
             *
             * @param value
             * allowed object is
             * {@link String }
             *
             */
            public void setValue(String value) {
                // Written as the element text.
                this.value = value;
            }

            /**
             * Ruft den Wert der name-Eigenschaft ab.
             *
             * @return possible object is
             * {@link String }
             *
             */
            public String getName() {
                // Null when the attribute is absent.
                return name;
            }

            /**
             * Legt den Wert der name-Eigenschaft fest.
             *
             * @param value
             * allowed object is
             * {@link String }
             *
             */
            public void setName(String value) {
                // Setting null drops the attribute from the written XML.
                this.name = value;
            }

        }

    }

}
