package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Build property element; name and value are kept as raw strings and expanded by the builder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="PropertyType")
public class PropertyType {

    /**
     * Required by the binding; the value may be absent, so getValue can return null.
     */
    @XmlAttribute(name="name", required=true)
    protected String name;

    @XmlAttribute(name="value")
    protected String value;

    public String getName()
    { return name; }

    public String getValue()
    { return value; }
}
