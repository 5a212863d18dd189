/*
 * Reads a UI description from a URL into a tree of Visitable nodes. loadUI opens the stream,
 * builds a JAXB context for this package, installs ObjectFactory, parses through a namespace-aware
 * SAX reader with external entities and external DTD loading switched off, and returns the root ui
 * value. Every failure, from opening the URL to the final cast, surfaces as one BuildException.
 */
package alriren.build;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedInputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

    private Util() {
    }

    public static VisitableUi loadUI(URL url) throws BuildException {
        // Used only in the debug log and the error message; when the property is unset the message
        // ends in "null".
        String jaxbContextFactoryFQCN = System.getProperty("jakarta.xml.bind.JAXBContextFactory");
        LOGGER.debug("JAXB context factory FQN: {}", jaxbContextFactoryFQCN);
        try (BufferedInputStream inputStream = new BufferedInputStream(url.openStream())) {
            ClassLoader classLoader = Util.class.getClassLoader();
            LOGGER.debug("Build JAXB context backed by ClassLoader: {}", classLoader);
            JAXBContext jaxbContext = JAXBContext.newInstance(Util.class.getPackage().getName(), classLoader);
            LOGGER.debug("JAXB context FQCN: {}", jaxbContext.getClass().getName());
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            LOGGER.info("Unmarshaller: {}", unmarshaller.getClass().getName());
            // A GlassFish-specific key; a runtime that does not recognise it throws
            // PropertyException, which the catch below wraps.
            unmarshaller.setProperty("org.glassfish.jaxb.core.ObjectFactory", new ObjectFactory());
            // Parse without resolving external entities or DTDs
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // JAXB matches elements by namespace and local name, so the reader has to report
            // namespace information.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
            // A root other than ui passes this unchecked cast, but the value returned below then
            // throws ClassCastException, which is caught.
            @SuppressWarnings("unchecked")
            JAXBElement<VisitableUi> element = (JAXBElement<VisitableUi>) unmarshaller.unmarshal(
                    new SAXSource(xmlReader, new InputSource(inputStream)));
            return element.getValue();
        } catch (Exception exc) {
            throw new BuildException("Failed to unmarshall ui with specified context factory: " +
                    jaxbContextFactoryFQCN, exc);
        }
    }
}
