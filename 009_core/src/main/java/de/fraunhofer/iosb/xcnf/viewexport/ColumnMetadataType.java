/*
 * Holds the list of exported columns in a view's metadata. JAXB binds the field directly and
 * writes each entry as a repeated column element, in list order.
 */
package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The exported columns of a view.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ColumnMetadataType", propOrder = {"column"})
public class ColumnMetadataType {

    protected List<ColumnType> column;

    /**
     * @return the live list of columns
     */
    public List<ColumnType> getColumn() {
        // The list is created on first access and there is no setter, so callers add columns
        // through the returned list.
        if (column == null) {
            column = new ArrayList<>();
        }
        return column;
    }
}
