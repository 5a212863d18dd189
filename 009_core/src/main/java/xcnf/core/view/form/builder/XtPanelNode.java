package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;

/**
 * A panel of a form ({@code p}) that frames or colours the cells it spans: {@code css},
 * optionally {@code bg} and a border. It is laid behind the elements placed before it.
 */
class XtPanelNode implements TableNode {

    protected String css;
    protected Color background;
    protected Border border;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("p")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("p");
        }
        // css is required here, unlike most elements; bg and the border are optional and follow it
        // in that order.
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        css = reader.readXml();
        background = XtTableNode.xmlToColor(reader, null, "bg");
        border = XtTableNode.xmlToBorder(reader, null, inout.getDefaults());
        if (!reader.checkEndTag("p")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/p");
        }
        JPanel panel = new JPanel();
        // Without a colour, or with RdNullColor, the panel is transparent so the cells it spans
        // show through.
        if (background != null && !(background instanceof RdNullColor)) {
            panel.setBackground(background);
        } else {
            panel.setOpaque(false);
        }
        if (border != null && !(border instanceof RdNoBorder)) {
            panel.setBorder(border);
        }
        place(inout, panel, css);
    }

    /** Puts the panel behind the components placed so far; the mask builder records it as well. */
    protected void place(XmlToTableOptions inout, Component component, String css) throws IOException {
        inout.getPanel().add(component, css);
        // Swing paints the component with the last index beneath all others, so the panel lies
        // behind everything added before it.
        inout.getPanel().setComponentZOrder(component, inout.getPanel().getComponentCount() - 1);
    }
}
