/*
 * JAXB binding of a menu item that carries only attributes: name, action, text, icon, mnemonic and
 * accelerator. Each holds the raw XML string or null when absent. There are no child elements, so
 * no propOrder is declared.
 */
package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.CollapsedStringAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ItemType")
public class ItemType {

    /**
     * The name is whitespace-collapsed and, as an XML ID, must be unique within the document.
     */
    @XmlAttribute(name="name")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name="ID")
    protected String name;
    
    @XmlAttribute(name="action")
    protected String action;
    
    @XmlAttribute(name="text")
    protected String text;

    @XmlAttribute(name="icon")
    protected String icon;
    
    /**
     * Mnemonic and accelerator stay unparsed strings in this binding.
     */
    @XmlAttribute(name="mnemonic")
    protected String mnemonic;

    @XmlAttribute(name="accelerator")
    protected String accelerator;

    public String getName()
    { return name; }

    public void setName(String value)
    { this.name = value; }

    public String getAction()
    { return action; }

    public void setAction(String value)
    { this.action = value; }

    public String getText()
    { return text; }

    public void setText(String value)
    { this.text = value; }

    public String getIcon()
    { return icon; }

    public void setIcon(String value)
    { this.icon = value; }

    public String getMnemonic()
    { return mnemonic; }

    public void setMnemonic(String value)
    { this.mnemonic = value; }

    public String getAccelerator()
    { return accelerator; }

    public void setAccelerator(String value)
    { this.accelerator = value; }

    /**
     * JAXB instantiates bindings through a no-argument constructor; this explicit one keeps that
     * constructor available.
     */
    public ItemType(){super();}

}
