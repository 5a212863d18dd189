package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JComponent;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;

/**
 * An element of a form in the mask builder: it is read from and written to the form
 * description, shown in the cells of the builder's layout and recorded in the model of the
 * form's elements.
 */
interface RdTableNode {

    /**
     * Writes the element with the places it has in the layout.
     *
     * @param css where the element is placed, if the caller knows it
     */
    void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions options) throws IOException;

    /**
     * Reads the element from the form description; a table records itself in the model of the
     * elements as it is read.
     */
    void xmlToRd(XmlInReader xmlin, XmlToRdOptions options) throws IOException;

    /** Takes over the properties changed in the model of the elements. */
    void update() throws IOException;

    /** @return the row of the label or field of the element in the model of the elements, -1 if none */
    int getItemRow(boolean isLabel);

    /** Sets the cell showing the label or field of the element. */
    void setRdItemPanel(RdItemPanel panel, boolean isLabel);

    /**
     * The model the element is recorded in; null if it has none, in which case its rows are -1.
     */
    ViewModel getItemModel();

    /** The component shown as label, null if the element has none. */
    Component getLabel();

    /** The component shown as field. */
    JComponent getComponent();

    /** The name of the element as shown in the builder. */
    String getName();

    /**
     * The options the element was read with; a table writes only the nets read with its own
     * options.
     */
    XmlToRdOptions getOptions();
}
