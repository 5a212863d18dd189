/*
 * Reads an l element of a form description into a JLabel and adds it to the form's panel. The css
 * child is required and text is optional. Foreground, background, font and border are then read in
 * that order, each given the label default from the form's Defaults. The marker values
 * RdNullColor, RdNullFont and RdNoBorder, like null, leave that property at the look-and-feel
 * value. The parsed values stay in fields for subclasses.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;

/**
 * A text of a form ({@code l}): {@code css}, {@code text}, optionally {@code fg}, {@code bg},
 * {@code font} and a border.
 */
class XtLabelNode implements TableNode {

    protected String css;
    protected String text;
    protected Color foreground;
    protected Color background;
    protected Font font;
    protected Border border;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("l")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("l");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        css = reader.readXml();
        // A missing text child gives an empty string, not null, so the label shows nothing.
        text = reader.tryStartTag("text") ? reader.readXml() : "";
        Defaults defaults = inout.getDefaults();
        foreground = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(defaults, Defaults::getLabelForeground), "fg");
        background = XtTableNode.xmlToColor(reader, DefaultsHelper.getColor(defaults, Defaults::getLabelBackground), "bg");
        font = XtTableNode.xmlToFont(reader, DefaultsHelper.getFont(defaults, Defaults::getLabelFont), "font");
        // Unlike the other helpers, xmlToBorder takes the whole Defaults rather than a tag name.
        border = XtTableNode.xmlToBorder(reader, DefaultsHelper.getBorder(defaults, Defaults::getLabelBorder), defaults);
        if (!reader.checkEndTag("l")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/l");
        }
        JLabel label = new JLabel(text);
        if (foreground != null && !(foreground instanceof RdNullColor)) {
            label.setForeground(foreground);
        }
        if (background != null && !(background instanceof RdNullColor)) {
            // A JLabel is transparent by default, so without setOpaque(true) the background color
            // would not be painted.
            label.setOpaque(true);
            label.setBackground(background);
        }
        if (font != null && !(font instanceof RdNullFont)) {
            label.setFont(font);
        }
        if (border != null && !(border instanceof RdNoBorder)) {
            label.setBorder(border);
        }
        place(inout, label, css);
    }

    /** Puts the component into the form; the mask builder records it as well. */
    protected void place(XmlToTableOptions inout, Component component, String css) throws IOException {
        // The css string is the layout constraint for the form panel's layout manager.
        inout.getPanel().add(component, css);
    }
}
