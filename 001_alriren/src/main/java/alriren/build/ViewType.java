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
 * Child elements must appear in propOrder order: constraints, layout, menubar, then the mixed
 * content list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewType", propOrder = {
        "constraints",
        "layout",
        "menubar",
        "content"
})
public class ViewType {

    // Fields are typed as the Visitable subclasses so that walking the tree can call accept with
    // no casts.
    @XmlElement(type = VisitableConstraints.class)
    protected VisitableConstraints constraints;
    @XmlElement(type = VisitableLayout.class)
    protected VisitableLayout layout;
    @XmlElement(type = VisitableMenubar.class)
    protected VisitableMenubar menubar;
    // Any number of these children in any mix. Document order is kept in the list, and the element
    // name picks the class.
    @XmlElements({
            @XmlElement(name = "blip", type = VisitableBlip.class),
            @XmlElement(name = "button", type = VisitableButton.class),
            @XmlElement(name = "label", type = VisitableLabel.class),
            @XmlElement(name = "toolbar", type = VisitableToolbar.class),
            @XmlElement(name = "desktop", type = VisitableDesktop.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class),
            @XmlElement(name = "view", type = VisitableView.class)
    })
    protected List<Object> content;
    // Whitespace is collapsed and the value must be unique as an XML ID across the whole document.
    // Duplicates break the ID-based references.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String name;
    @XmlAttribute(name = "title")
    protected String title;
    @XmlAttribute(name = "icon")
    protected String icon;
    // Height, width and resizable are kept as raw strings. No parsing or range check happens here.
    @XmlAttribute(name = "height")
    protected String height;
    @XmlAttribute(name = "width")
    protected String width;
    @XmlAttribute(name = "resizable")
    protected String resizable;

    /**
     * Gets the value of the constraints property.
     *
     * @return
     *     possible object is
     *     {@link ConstraintsType }
     *
     */
    public ConstraintsType getConstraints() {
        return constraints;
    }

    /**
     * Sets the value of the constraints property.
     *
     * @param value
     *     allowed object is
     *     {@link ConstraintsType }
     *
     */
    public void setConstraints(ConstraintsType value) {
        // Accepts only VisitableConstraints. Any other ConstraintsType causes ClassCastException.
        // Null clears the field.
        this.constraints = (VisitableConstraints)value;
    }

    /**
     * Gets the value of the layout property.
     *
     * @return
     *     possible object is
     *     {@link LayoutType }
     *
     */
    public LayoutType getLayout() {
        return layout;
    }

    /**
     * Sets the value of the layout property.
     *
     * @param value
     *     allowed object is
     *     {@link LayoutType }
     *
     */
    public void setLayout(LayoutType value) {
        // Same cast rule as above: only VisitableLayout is accepted.
        this.layout = (VisitableLayout)value;
    }

    /**
     * Gets the value of the menubar property.
     *
     * @return
     *     possible object is
     *     {@link MenubarType }
     *
     */
    public MenubarType getMenubar() {
        return menubar;
    }

    /**
     * Sets the value of the menubar property.
     *
     * @param value
     *     allowed object is
     *     {@link MenubarType }
     *
     */
    public void setMenubar(MenubarType value) {
        // Same cast rule as above: only VisitableMenubar is accepted.
        this.menubar = (VisitableMenubar)value;
    }

    /**
     * Gets the value of the content property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BlipType }
     * {@link ButtonType }
     * {@link LabelType }
     * {@link ToolbarType }
     * {@link DesktopType }
     * {@link SeparatorType }
     * {@link ViewType }
     *
     *
     */
    public List<Object> getContent() {
        // Created lazily, so a view with no children still returns an empty, changeable list.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the title property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Gets the value of the icon property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Sets the value of the icon property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIcon(String value) {
        this.icon = value;
    }

    /**
     * Gets the value of the height property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets the value of the height property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHeight(String value) {
        this.height = value;
    }

    /**
     * Gets the value of the width property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setWidth(String value) {
        this.width = value;
    }

    /**
     * Gets the value of the resizable property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getResizable() {
        // A missing attribute reads as "false". The stored field stays null, so marshalling leaves
        // the attribute out.
        if (resizable == null) {
            return "false";
        }
        return resizable;
    }

    /**
     * Sets the value of the resizable property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setResizable(String value) {
        this.resizable = value;
    }
}
