/*
 * Streams an XDE file with StAX and unmarshals only the viewMetadata and data elements with JAXB,
 * one element at a time, so the rows are never all held in memory. At each view element it
 * remembers the viewName attribute. It then hands the metadata to the importer's startNewView,
 * each following data element to handleElement, and calls endView at the closing view tag. A file
 * may hold several views in turn. Parser, JAXB and importer failures all leave as an IOException
 * that names the resource.
 */
package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ObjectFactory;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.core.xml.XMLElementHandler;

/**
 * Reads the XDE file of a view (see {@link xcnf.core.view.xde.export.ViewDataExport}) and hands
 * its metadata and rows, one at a time, to a {@link RowImporter}.
 */
public final class ViewDataImport {

    /**
     * A JAXBContext is costly to build and safe to share between threads, so one is kept for the
     * class. Unmarshallers are not thread-safe, so each read creates its own.
     */
    private static final JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(ObjectFactory.class);
        } catch (JAXBException exc) {
            // If the context can't be built, the class fails to initialize, and every later use of
            // the class fails as well.
            throw new ExceptionInInitializerError(exc);
        }
    }

    private final RowImporter importer;

    public ViewDataImport(final RowImporter importer) {
        this.importer = importer;
    }

    /**
     * Reads the file {@code viewName.xml} of the directory.
     */
    public void read(final Path inDirectory, final String viewName) throws IOException {
        // a file system resource finds the files of linked views beside the file (createRelative)
        read(new FileSystemResource(inDirectory.resolve(viewName + ".xml")));
    }

    /**
     * Reads an XDE file.
     *
     * @throws IOException if the file can't be read or is no XDE file, or if the importer fails
     */
    public void read(final Resource importData) throws IOException {
        // DTDs and external entities are switched off, so a DOCTYPE in the file can't make the
        // parser load other resources or expand entities.
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        // The stream is closed by try-with-resources. The XMLStreamReader is closed separately
        // because closing it does not close its input source.
        try (InputStream in = importData.getInputStream()) {
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            try {
                read(reader, importData);
            } finally {
                reader.close();
            }
        } catch (XMLStreamException | JAXBException exc) {
            // This covers both malformed XML and elements that don't fit the schema types.
            throw new IOException("invalid XDE file " + importData.getDescription(), exc);
        } catch (XMLElementHandler.XMLHandlingException exc) {
            throw new IOException("can't import " + importData.getDescription() + ": " + exc.getMessage(), exc);
        }
    }

    private void read(final XMLStreamReader reader, final Resource importData)
            throws XMLStreamException, JAXBException, IOException, XMLElementHandler.XMLHandlingException {
        Unmarshaller unmarshaller = JAXB_CONTEXT.createUnmarshaller();
        // viewStarted is true only between a view's startNewView and its endView, so endView is
        // never called for a view whose metadata was not read.
        String viewName = null;
        boolean viewStarted = false;
        // Only non-start events and the default case call next() here. The unmarshal branches must
        // not do so, because an extra next() would skip the event after the element, such as the
        // start of the next data element.
        while (reader.hasNext()) {
            if (reader.getEventType() != XMLStreamConstants.START_ELEMENT) {
                // Clearing viewStarted means a data element before the next view's metadata is
                // rejected instead of being handed to the previous view.
                if (reader.getEventType() == XMLStreamConstants.END_ELEMENT && "view".equals(reader.getLocalName())
                        && viewStarted) {
                    importer.endView();
                    viewStarted = false;
                }
                reader.next();
                continue;
            }
            switch (reader.getLocalName()) {
                case "view" -> {
                    // A null namespace URI matches the attribute in any namespace.
                    viewName = reader.getAttributeValue(null, "viewName");
                    reader.next();
                }
                case "viewMetadata" -> {
                    // unmarshal leaves the reader after the element
                    JAXBElement<ViewMetadataType> metadata = unmarshaller.unmarshal(reader, ViewMetadataType.class);
                    importer.startNewView(viewName, metadata, importData);
                    // This is set only after startNewView returns, so a failing start never leads
                    // to an endView.
                    viewStarted = true;
                }
                case "data" -> {
                    // A data element that comes before the metadata, or after its view has closed,
                    // ends the read. It surfaces as "can't import ...".
                    if (!viewStarted) {
                        throw new XMLElementHandler.XMLHandlingException("row before the metadata of view " + viewName);
                    }
                    JAXBElement<DataType> data = unmarshaller.unmarshal(reader, DataType.class);
                    importer.handleElement(data);
                }
                // Any other start element, including the root, is passed by a single event, so its
                // children are still visited. Elements are matched by local name, at any depth.
                default -> reader.next();
            }
        }
    }
}
