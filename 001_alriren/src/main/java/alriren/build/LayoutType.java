/*
 * Binds a layout element whose manager attribute names the layout to use.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="LayoutType")
public class LayoutType
{
  @XmlAttribute(name="manager")
  protected String manager;

  /**
   * An absent manager reads as BorderLayout, while the field itself stays null.
   */
  public String getManager()
  {return (manager == null) ? "BorderLayout" : this.manager;
  }

  public void setManager(String value){
    this.manager = value;
  }
}
