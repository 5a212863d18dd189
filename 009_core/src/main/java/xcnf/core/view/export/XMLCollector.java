/*
 * Builds a JDOM document from XML generators and writes it to a temporary file. setRoot must come
 * first, because both addElement variants add content to the root element. One passes the root
 * itself to the generator; the other appends a new named child and lets the generator fill it.
 * print wraps the root in a document and writes it to a new XCNF…tmp file returned to the caller,
 * with one-space indentation, the system line separator (or "\n") and ISO-8859-1 encoding.
 */
package xcnf.core.view.export;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public final class XMLCollector {
    private Element root;

    public XMLCollector() {
        // Nothing
    }

    public void setRoot(String rootName) {
        root = new Element(rootName);
    }

    /**
     * Introduces an entry by calling a given Callback-Methods
     */
    public void addElement(XMLGenerator generator) throws IOException {
        generator.generateXml(root);
    }

    public void addElement(String name, XMLGenerator generator) throws IOException {
        Element elem = new Element(name);
        root.addContent(elem);
        generator.generateXml(elem);
    }

    /** Print in file */
    public File print() throws IOException {
        Document doc = new Document();
        doc.setRootElement(root);
        File outFile = File.createTempFile("XCNF", ".tmp");

        try (FileOutputStream out = new FileOutputStream(outFile)) {
            Format format = Format.getRawFormat();
            format.setIndent(" ");
            format.setLineSeparator(System.getProperty("line.separator", "\n"));
            format.setEncoding("iso-8859-1");
            XMLOutputter serializer = new XMLOutputter();
            serializer.setFormat(format);
            serializer.output(doc, out);
            out.flush();
        }
        return outFile;
    }
}
