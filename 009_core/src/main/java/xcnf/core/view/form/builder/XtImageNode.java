/*
 * Reads an img element of a form description and adds a JLabel for it to the form's panel. The css
 * child is required and the nr child is optional; both are read before the end tag is checked.
 * With a number, the image is loaded through RdImageNode.getImage with the form's context. The
 * place method is the last step and can be overridden.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Image;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;

/**
 * An image of a form ({@code img}): {@code css} and {@code nr}, the number of the image in
 * XF_IMAGE.
 */
class XtImageNode implements TableNode {

    protected String css;
    /**
     * Null when the element has no nr child; the label then stays empty.
     */
    protected Integer nr;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("img")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("img");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        css = reader.readXml();
        // The nr text must be an integer, or Integer.valueOf throws NumberFormatException.
        nr = reader.tryStartTag("nr") ? Integer.valueOf(reader.readXml().trim()) : null;
        if (!reader.checkEndTag("img")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/img");
        }
        JLabel label = new JLabel();
        if (nr != null) {
            try {
                Image image = RdImageNode.getImage(nr, inout.getContext());
                if (image != null) {
                    label.setIcon(new ImageIcon(image));
                } else {
                    // When no image is found, a text placeholder is shown instead; nr 7 gives the
                    // text "image 7?".
                    label.setText("image " + nr + "?");
                }
            } catch (SQLException exc) {
                // Database failures are rethrown as IOException, the only checked exception
                // xmlToTable declares.
                throw new IOException("can't read image " + nr, exc);
            }
        }
        place(inout, label, css);
    }

    /** Puts the image into the form; the mask builder records it as well. */
    protected void place(XmlToTableOptions inout, Component component, String css) throws IOException {
        inout.getPanel().add(component, css);
    }
}
