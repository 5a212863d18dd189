/*
 * JAXB binding of a blip element using field access. It has an optional constraints child and
 * name, tooltip and foreground attributes; each is null when absent from the XML.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="BlipType",
    propOrder={"constraints"}
)
public class BlipType {

    // The unmarshaller creates a VisitableConstraints here, so the visitor walk can reach the
    // constraints and their border.
    @XmlElement(
        type=VisitableConstraints.class
    )
    protected VisitableConstraints constraints;

    // Whitespace in the name is collapsed before it is stored, and as an XML ID the name must be
    // unique in the document.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;
    
    @XmlAttribute(name="tooltip")
    protected String tooltip;

    @XmlAttribute(name="foreground")
    protected String foreground;

    public ConstraintsType getConstraints()
    { return constraints; }

    // A ConstraintsType that is not a VisitableConstraints fails the cast with ClassCastException;
    // null is stored as is.
    public void setConstraints(ConstraintsType value)
    { this.constraints = (VisitableConstraints)value; }

    public String getName()
    { return name; }

    public void setName(String value)
    { this.name = value; }

    public String getTooltip()
    { return tooltip; }

    public void setTooltip(String value)
    { this.tooltip = value; }

    public String getForeground()
    { return foreground; }

    public void setForeground(String value)
    { this.foreground = value; }
}
