package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;

import org.springframework.core.io.Resource;

import xcnf.core.xml.XMLElementHandler;

/**
 * Takes the views of XDE files read by {@link ViewDataImport}: for each view first its metadata,
 * then each of its rows through {@link #handleElement(JAXBElement)}, then {@link #endView()}.
 */
public interface RowImporter extends XMLElementHandler<DataType> {

    /**
     * @param viewname the name of the view in the file
     * @param viewMetadata the links and columns of the view
     * @param importData the file read, to find the files of linked views beside it
     * @throws IOException if the view can't be prepared for import
     */
    void startNewView(String viewname, JAXBElement<ViewMetadataType> viewMetadata, Resource importData) throws IOException;

    /**
     * Called after the last row of a view. Importers that keep nothing per view need no work here.
     *
     * @throws IOException if finishing the view fails
     */
    default void endView() throws IOException {
        // nothing kept per view
    }
}
