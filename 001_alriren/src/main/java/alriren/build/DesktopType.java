/*
 * JAXB binding of a desktop element with optional constraints and with name and background
 * attributes. Background is kept as the raw string, null when absent.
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
    name="DesktopType"
    ,propOrder={
        "constraints"
    }
)
public class DesktopType {

    // The concrete type given here is what the unmarshaller instantiates, which keeps the
    // constraints visitable.
    @XmlElement(
        type=VisitableConstraints.class
    )
    protected VisitableConstraints constraints;

    // The name has its whitespace collapsed and, as an ID, must be unique in the document.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    @XmlAttribute(name="background")
    protected String background;

    public ConstraintsType getConstraints()
    { return constraints; }

    // Casts to VisitableConstraints, so a plain ConstraintsType throws ClassCastException, while
    // null clears the constraints.
    public void setConstraints(ConstraintsType value)
    { this.constraints = (VisitableConstraints)value; }

    public String getName()
    { return name; }

    public void setName(String value)
    { this.name = value; }

    public String getBackground()
    { return background; }

    public void setBackground(String value)
    { this.background = value;}
}
