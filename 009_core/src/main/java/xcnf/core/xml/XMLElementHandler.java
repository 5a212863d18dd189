package xcnf.core.xml;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;

/**
 * Takes the elements of an XML file that a streaming reader unmarshals one at a time.
 *
 * @param <T> the type of the elements
 */
public interface XMLElementHandler<T> {

    /**
     * @param element the element read
     * @throws XMLHandlingException if the element's content can't be taken over
     * @throws IOException if writing the content fails
     */
    void handleElement(JAXBElement<T> element) throws XMLHandlingException, IOException;

    /**
     * Signals an element whose content can't be taken over.
     */
    final class XMLHandlingException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Used for content that doesn't fit where it is, e.g. a row before its view's metadata.
         */
        public XMLHandlingException(final String message) {
            super(message);
        }

        /**
         * ViewDataImport turns it into an IOException that repeats this message after the file's
         * name.
         */
        public XMLHandlingException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
