/*
 * The schema order set by propOrder puts the optional constraints before the list of widgets. The
 * getters return both, along with the name, and the list getter creates its list on first use, so
 * it never yields null.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar element with optional constraints, followed by its buttons, separators, labels and
 * blips in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="ToolbarType",
    propOrder={"constraints", "content"}
)
public class ToolbarType {

    // Created as the visitable subclass and returned as ConstraintsType; null when absent.
    @XmlElement(
        type=VisitableConstraints.class
    )
    protected VisitableConstraints constraints;

    // The element name chooses the created class, so this one list mixes four types in document
    // order, and readers must dispatch on each entry's class.
    @XmlElements({
            @XmlElement(name = "button", type = VisitableButton.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class),
            @XmlElement(name = "label", type = VisitableLabel.class),
            @XmlElement(name = "blip", type = VisitableBlip.class)
    })
    protected List<Object> content;

    // This is a whitespace-collapsed XML ID, unique among the document's IDs when present.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    public ConstraintsType getConstraints()
    { return constraints; }

    public List<Object> getContent()
    {
      // Never returns null; the returned list is live.
      if (this.content == null)
      {
        this.content = new ArrayList<Object>();
      }
      return this.content;
    }

    public String getName()
    { return name; }
}
