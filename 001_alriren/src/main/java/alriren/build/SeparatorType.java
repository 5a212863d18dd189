/*
 * Maps a separator element whose only data is its optional name attribute.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Separator element in a menu, toolbar or view; only its name is given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SeparatorType")
public class SeparatorType {

    /**
     * The value is whitespace-collapsed and typed as an XML ID, so when present it must be unique
     * among all IDs in the document.
     */
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    public String getName()
    { return name; }
}
