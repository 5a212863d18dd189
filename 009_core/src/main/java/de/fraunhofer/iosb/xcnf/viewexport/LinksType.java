package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of a view to the files of its detail views.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinksType", propOrder = {"link"})
public class LinksType {

    protected List<LinkType> link;

    /**
     * @return the live list of links
     */
    public List<LinkType> getLink() {
        // Created on first access, so links are added to the returned list; the getter never
        // returns null.
        if (link == null) {
            link = new ArrayList<>();
        }
        return link;
    }
}
