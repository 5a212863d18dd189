package xcnf.core.view.form.builder;

import java.io.IOException;

import xcnf.core.parser.XmlInReader;

/**
 * An element of a form description: reads its element from the description and puts its
 * components into the form.
 */
interface TableNode {

    /**
     * Reads the element, which starts with the next start tag, and adds its components to the
     * panel of the options.
     *
     * @throws IOException if the description is not well formed
     */
    void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException;
}
