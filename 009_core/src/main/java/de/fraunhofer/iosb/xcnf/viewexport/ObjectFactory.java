package de.fraunhofer.iosb.xcnf.viewexport;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Creates the elements of the XDE file that are read one by one: the metadata of a view and the
 * data of a row.
 */
@XmlRegistry
public class ObjectFactory {

    /** The namespace of the XDE file. */
    public static final String NAMESPACE = "http://vendor.example/XCNF/ViewExport";

    static final QName VIEW_METADATA = new QName(NAMESPACE, "viewMetadata");
    static final QName DATA = new QName(NAMESPACE, "data");

    @XmlElementDecl(namespace = NAMESPACE, name = "viewMetadata")
    public JAXBElement<ViewMetadataType> createViewMetadata(final ViewMetadataType value) {
        return new JAXBElement<>(VIEW_METADATA, ViewMetadataType.class, value);
    }

    @XmlElementDecl(namespace = NAMESPACE, name = "data")
    public JAXBElement<DataType> createData(final DataType value) {
        return new JAXBElement<>(DATA, DataType.class, value);
    }
}
