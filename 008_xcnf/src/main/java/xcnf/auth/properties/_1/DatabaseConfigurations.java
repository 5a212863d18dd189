package xcnf.auth.properties._1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java-Klasse für databaseConfigurations complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 *
 * <pre>{@code
 * <complexType name="databaseConfigurations">
 * <complexContent>
 * <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * <sequence>
 * <element name="databaseConfiguration" type="{urn:xcnf:auth:properties:1.0}databaseConfiguration" maxOccurs="unbounded" minOccurs="0"/>
 * </sequence>
 * </restriction>
 * </complexContent>
 * </complexType>
 * }</pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfigurations", propOrder = {
    "databaseConfiguration"
})
public class DatabaseConfigurations {

    // Created on first access. An empty document gives an empty list, never null, once the getter
    // runs.
    protected List<DatabaseConfiguration> databaseConfiguration;

    /**
     * Gets the value of the databaseConfiguration property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the databaseConfiguration property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDatabaseConfiguration().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DatabaseConfiguration }
     *
     *
     */
    public List<DatabaseConfiguration> getDatabaseConfiguration() {
        // Lazy creation means the getter never returns null.
        if (databaseConfiguration == null) {
            databaseConfiguration = new ArrayList<DatabaseConfiguration>();
        }
        // Returns the list itself; there is no setter, so changes go through this reference.
        return this.databaseConfiguration;
    }

}
