package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Border layout constraint; region names a BorderLayout region (North, South, East, West,
 * Center).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="BorderType")
public class BorderType {

    /**
     * Kept as the raw region string; nothing here checks it against the BorderLayout region names.
     */
    @XmlAttribute(name="region")
    protected String region;

    public String getRegion()
    { return region; }
}
