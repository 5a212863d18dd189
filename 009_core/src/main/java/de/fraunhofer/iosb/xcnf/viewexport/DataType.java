package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of an exported row: the columns with a value that isn't empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataType", propOrder = {"column"})
public class DataType {

    protected List<DataColumnType> column;

    /**
     * @return the live list of column values
     */
    public List<DataColumnType> getColumn() {
        // Created on first access, so values are added to the returned list; the getter never
        // returns null.
        if (column == null) {
            column = new ArrayList<>();
        }
        return column;
    }
}
