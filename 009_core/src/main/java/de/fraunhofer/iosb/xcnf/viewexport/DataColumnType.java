/*
 * One column value of an exported row. The formatted text becomes the element content and the
 * column name a required attribute, as in the package example's column element with name A and
 * content 1.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * The value of a column in an exported row, as the column formatted it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataColumnType")
public class DataColumnType {

    /**
     * Because this field is the XmlValue, the element holds only text, and JAXB allows no
     * child-element properties in this class.
     */
    @XmlValue
    protected String value;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
