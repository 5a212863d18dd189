/*
 * Holds one menu element as read by JAXB. All children go into one list that keeps their mixed
 * document order, and the name, text, icon, mnemonic and accelerator attributes are returned
 * unchanged by getters. The list getter creates the list on first use, so it yields an empty list
 * for a menu with no children.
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
 * Menu element: items, nested menus, separators and labels in document order; the attributes are
 * kept as raw strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="MenuType",
    propOrder={"content"}
)
public class MenuType {

    // The element name picks the class JAXB creates, so readers of the list must tell items,
    // nested menus, separators and labels apart by each entry's type. A nested menu becomes a
    // VisitableMenu entry, which allows menus of any depth.
    @XmlElements({
            @XmlElement(name = "item", type = VisitableItem.class),
            @XmlElement(name = "menu", type = VisitableMenu.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class),
            @XmlElement(name = "label", type = VisitableLabel.class)
    })
    protected List<Object> content;

    // The value is collapsed by the adapter and typed as an XML ID, so it must be unique among the
    // document's IDs; it may be absent.
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    @XmlAttribute(name="text")
    protected String text;

    @XmlAttribute(name="icon")
    protected String icon;

    @XmlAttribute(name="mnemonic")
    protected String mnemonic;

    @XmlAttribute(name="accelerator")
    protected String accelerator;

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

    public String getText()
    { return text; }

    public String getIcon()
    { return icon; }

    public String getMnemonic()
    { return mnemonic; }

    public String getAccelerator()
    { return accelerator; }
}
