/*
 * JAXB binding of a menubar: a name attribute and a list of menu children, unmarshalled as
 * VisitableMenu.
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

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name="MenubarType",
    propOrder={"menu"}
)
public class MenubarType{

    // The element type makes the unmarshaller create VisitableMenu entries rather than plain
    // MenuType ones.
    @XmlElement(type=VisitableMenu.class)
    protected List<MenuType> menu;

    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;

    // The list is created lazily and returned live; with no setter, callers add menus through it.
    // Every entry must be Visitable, or the menubar visit throws BuildException.
    public List<MenuType> getMenu()
    {
      if (this.menu == null)
      {
        this.menu = new ArrayList<MenuType>();
      }
      return this.menu;
    }

    public String getName()
    {
      return this.name;
    }

    public void setName(String value)
    {
      this.name = value;
    }

}
