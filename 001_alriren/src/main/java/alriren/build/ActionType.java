package alriren.build;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Action element: binds a name, used by the action attribute of items and buttons, either to a
 * method of the application model (with optional comma separated string arguments) or to an Action
 * class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ActionType")
public class ActionType {

    /**
     * Required; items and buttons refer to this action by this name.
     */
    @XmlAttribute(name="name", required=true)
    protected String name;

    @XmlAttribute(name="method")
    protected String method;

    /**
     * Comma separated string arguments for method, kept unsplit.
     */
    @XmlAttribute(name="args")
    protected String args;

    // Bound to the XML attribute class, which is a Java keyword.
    @XmlAttribute(name="class")
    protected String clazz;

    public String getName()
    { return name; }

    public String getMethod()
    { return method; }

    public String getArgs()
    { return args; }

    public String getClazz()
    { return clazz; }
}
