package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Root element of a UI description: properties, actions, the model and the views, in document
 * order, plus the look and feel to use.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="UiType",
    propOrder={"content"}
)
public class UiType {

    // Document order matters: properties and actions must come before the views that use them.
    @XmlElements({
            // Each kind is bound to its visitable subclass, so a visitor can walk the whole tree
            // from the root.
            @XmlElement(name = "property", type = VisitableProperty.class),
            @XmlElement(name = "action", type = VisitableAction.class),
            @XmlElement(name = "model", type = VisitableModel.class),
            @XmlElement(name = "view", type = VisitableView.class)
    })
    protected List<Object> content;

    // Short name (Mac, Motif, Windows, Metal) or full class name; the builder maps it.
    @XmlAttribute(name="lookandfeel")
    protected String lookandfeel;

    // The field is null for an empty description, so the list is created on first access.
    public List<Object> getContent()
    {
      // Never returns null; the returned list is live.
      if (this.content == null)
      {
        this.content = new ArrayList<Object>();
      }
      return this.content;
    }

    // Null when the attribute is absent.
    public String getLookandfeel()
    { return lookandfeel; }
}
