/*
 * One entry in a view's exported column metadata, identified only by its name, which is written as
 * a required XML attribute.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An exported column of a view, by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnType")
public class ColumnType {

    /**
     * In the package example, the same name A appears here and on the row's data column.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
