/*
 * Callback that writes its XML content into the element it receives.
 */
package xcnf.core.view.export;

import java.io.IOException;

import org.jdom2.Element;

public interface XMLGenerator {
    void generateXml(Element root) throws IOException;
}
