package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The metadata of an exported view: the links to its detail views (may be missing) and its
 * columns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ViewMetadataType", propOrder = {"links", "columnMetadata"})
public class ViewMetadataType {

    // Stays null when the view has no detail views; propOrder writes it before columnMetadata.
    protected LinksType links;

    protected ColumnMetadataType columnMetadata;

    public LinksType getLinks() {
        return links;
    }

    public void setLinks(final LinksType links) {
        this.links = links;
    }

    public ColumnMetadataType getColumnMetadata() {
        return columnMetadata;
    }

    public void setColumnMetadata(final ColumnMetadataType columnMetadata) {
        this.columnMetadata = columnMetadata;
    }
}
