/*
 * Holds one label element as read by JAXB: an optional constraints child plus the name, text and
 * icon attributes, each returned unchanged by its getter.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * XML label element with optional constraints; text and icon are stored as given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="LabelType",
    propOrder={"constraints"}
)
public class LabelType {

    // Unmarshalled as the visitable subclass but returned as ConstraintsType; null when the label
    // has no constraints child.
    @XmlElement(
        type=VisitableConstraints.class
    )
    protected VisitableConstraints constraints;

    // The value is whitespace-collapsed and typed as an XML ID, so it must be unique among all IDs
    // in one document.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    @XmlAttribute(name="text")
    protected String text;

    @XmlAttribute(name="icon")
    protected String icon;

    public ConstraintsType getConstraints()
    { return constraints; }

    public String getName()
    { return name; }

    public String getText()
    { return text; }

    public String getIcon()
    { return icon; }
}
