package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A simple XLink to the file of a detail view, for example {@code D.xml#D}: the file, and after
 * the hash the view in it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinkType")
public class LinkType {

    /** The XLink namespace. */
    public static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

    /**
     * Both attributes are qualified with the XLink namespace, not the file's own, so readers must
     * look them up there.
     */
    @XmlAttribute(name = "href", namespace = XLINK_NAMESPACE)
    protected String href;

    /**
     * The package example sets this to "simple".
     */
    @XmlAttribute(name = "type", namespace = XLINK_NAMESPACE)
    protected String type;

    public String getHref() {
        return href;
    }

    public void setHref(final String href) {
        this.href = href;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
