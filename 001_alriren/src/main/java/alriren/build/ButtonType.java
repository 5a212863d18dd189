/*
 * JAXB binding of a button. It has an optional constraints child plus name, action, icon,
 * rollover-icon, text and tooltip attributes, read straight into fields and null when absent.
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
    name="ButtonType"
    ,propOrder={
        "constraints"
    }
)
public class ButtonType {

    // Declaring the concrete VisitableConstraints type makes the unmarshaller build a visitable
    // instance rather than a plain ConstraintsType.
    @XmlElement(
        type=VisitableConstraints.class
    )
    protected VisitableConstraints constraints;

    // CollapsedStringAdapter trims the name and reduces inner runs of whitespace to one space;
    // XmlID requires the name to be unique across the document.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;
    
    @XmlAttribute(name="action")
    protected String action;
    
    @XmlAttribute(name="icon")
    protected String icon;
    
    // The hyphenated XML attribute rollover-icon maps to this camel-case field.
    @XmlAttribute(name="rollover-icon")
    protected String rolloverIcon;
    
    @XmlAttribute(name="text")
    protected String text;
    
    @XmlAttribute(name="tooltip")
    protected String tooltip;

    public ConstraintsType getConstraints() {
        return constraints;
    }

    // Only a VisitableConstraints or null is accepted; any other ConstraintsType throws
    // ClassCastException here.
    public void setConstraints(ConstraintsType value)
    {
        this.constraints = (VisitableConstraints)value;
    }

    public String getName()
    { return name; }

    public void setName(String value)
    { this.name = value; }

    public String getAction()
    { return action;}

    public void setAction(String value)
    { this.action = value; }

    public String getIcon()
    { return icon; }

    public void setIcon(String value)
    { this.icon = value; }

    public String getRolloverIcon()
    { return rolloverIcon; }

    public void setRolloverIcon(String value)
    { this.rolloverIcon = value; }

    public String getText()
    { return text; }

    public void setText(String value)
    { this.text = value; }

    public String getTooltip()
    { return tooltip; }

    public void setTooltip(String value)
    { this.tooltip = value; }
}
