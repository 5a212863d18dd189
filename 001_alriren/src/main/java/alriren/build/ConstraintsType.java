/*
 * Holds the single border child of a constraints element. The builder's constraints visit forwards
 * this border and returns null when it is absent.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="ConstraintsType",
    propOrder={ "border"}
)
public class ConstraintsType
{

    @XmlElement(required=true,type=VisitableBorder.class)
    protected VisitableBorder border;

    public BorderType getBorder()
    { return border; }

    public void setBorder(BorderType value)
    { this.border = (VisitableBorder)value; }
}
