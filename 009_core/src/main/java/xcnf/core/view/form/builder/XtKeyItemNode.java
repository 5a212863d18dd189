package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JLabel;

import xcnf.core.parser.XmlInReader;

/**
 * The button of one key of a net of keys ({@code ki} with the key's text as label, {@code kf}
 * without): {@code lcss} (with label), {@code css}, {@code ns} (the index of the net in the form)
 * and {@code key}.
 */
class XtKeyItemNode implements TableNode {

    protected final boolean isFieldOnly;
    protected final String myTag;
    protected String lcss;
    protected String css;
    protected int ns;
    protected String key;
    protected NetSource netSource;

    XtKeyItemNode(boolean isFieldOnly, String tag) {
        this.isFieldOnly = isFieldOnly;
        this.myTag = tag;
    }

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected(myTag);
        }
        if (!isFieldOnly) {
            if (!reader.tryStartTag("lcss")) {
                throw XmlInReader.newXmlInReaderExceptionTagExpected("lcss");
            }
            lcss = reader.readXml();
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        css = reader.readXml();
        if (!reader.tryStartTag("ns")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("ns");
        }
        // Text that is not a number throws NumberFormatException rather than IOException.
        ns = Integer.parseInt(reader.readXml().trim());
        if (!reader.tryStartTag("key")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("key");
        }
        key = reader.readXml().trim();
        if (!reader.checkEndTag(myTag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + myTag);
        }
        // The index refers to a net read earlier into the same form.
        netSource = inout.getNsd().get(ns);
        // The button takes the form's background so it matches its surroundings.
        ClickPanel clickPanel = netSource.makeClickPanel(key, inout.getPanel().getBackground());
        if (!isFieldOnly) {
            // The label shows the symbol of the button just made, so the button must exist first;
            // the label goes into the panel before the button.
            place(inout, new JLabel(netSource.getSymbol(clickPanel)), lcss, true);
        }
        place(inout, clickPanel, css, false);
    }

    /** Puts label or button of the key into the form; the mask builder records them as well. */
    protected void place(XmlToTableOptions inout, Component component, String css, boolean isLabel) throws IOException {
        inout.getPanel().add(component, css);
    }
}
