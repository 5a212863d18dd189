package xcnf.core.view.form.builder;

import java.awt.Component;
import java.io.IOException;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;

/**
 * A component of a form made by a {@link CustomComponentFactory} ({@code cu}): {@code css} and
 * {@code factory}, the class of the factory followed by its parameters; without a factory the
 * {@link DefaultComponentFactory} makes it.
 */
class XtCustomNode implements TableNode {

    protected String css;
    protected String factory;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("cu")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("cu");
        }
        if (!reader.tryStartTag("css")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
        }
        css = reader.readXml();
        // Optional; trimmed so leading blanks don't yield an empty class name.
        factory = reader.tryStartTag("factory") ? reader.readXml().trim() : null;
        if (!reader.checkEndTag("cu")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/cu");
        }
        String className = DefaultComponentFactory.class.getName();
        String params = null;
        // An empty factory text also falls back to the default factory.
        if (factory != null && !factory.isEmpty()) {
            // Split at the first blank, e.g. "a.B x y" gives class "a.B" and parameters "x y";
            // without a blank the parameters are null.
            int blank = factory.indexOf(' ');
            className = blank == -1 ? factory : factory.substring(0, blank);
            params = blank == -1 ? null : factory.substring(blank + 1).trim();
        }
        CustomComponentFactory componentFactory;
        try {
            // Failures to make the factory are turned into IOException, the one error the reader
            // reports.
            componentFactory = ViewContexts.newInstanceOf(inout.getContext(), className, CustomComponentFactory.class);
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
            throw new IOException("can't make component factory " + className, exc);
        }
        // css is the layout constraint of the component's place in the form.
        place(inout, componentFactory.createComponent(inout.getViewPanel(), params, inout.getTableMode()), css);
    }

    /** Puts the component into the form; the mask builder records it as well. */
    protected void place(XmlToTableOptions inout, Component component, String css) throws IOException {
        inout.getPanel().add(component, css);
    }
}
