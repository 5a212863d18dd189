package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;

/**
 * A table of a form description, the whole form or an inner one ({@code <table>}): a
 * {@link TableLayout} of the given columns and rows ({@code <cols>}, {@code <rows>}: sizes in
 * pixels or {@code pref}, {@code fill}, {@code min}, fractions below 1), with optional gaps,
 * background and border, and its elements, each placed at its cell ({@code <css>col,row,h,v</css>}
 * or {@code col1,row1,col2,row2,h,v}):
 * <ul>
 * <li>{@code mi} a field with label, {@code mf} a field without label</li>
 * <li>{@code l} a label, {@code b} a button, {@code img} an image, {@code cu} a custom component,
 * {@code p} a panel</li>
 * <li>{@code li} the panel of a linked view</li>
 * <li>{@code ci}/{@code cf} a choice field with/without label, {@code ni} a net of keys,
 * {@code ki} a key of a net</li>
 * <li>{@code table} an inner table</li>
 * </ul>
 * Colours are {@code r,g,b} (or {@code #rrggbb}), {@code null} for none; fonts are
 * {@code <font><name/><style/><size/></font>} with the style 1 plain, 2 bold, 3 italic, 4 both.
 */
class XtTableNode implements TableNode {

    /** The panel of the table, set when it was read. */
    protected JPanel panel;

    /** Where an inner table is placed in its enclosing table, null for the whole form. */
    protected String tableCss;

    @Override
    public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
        if (!reader.checkStartTag("table")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("table");
        }
        // Only an inner table has a css; the whole form leaves it null.
        tableCss = reader.tryStartTag("css") ? reader.readXml() : null;
        saveCss(tableCss);
        // Without cols or rows there is one filling column or row, so the only cell is "0,0".
        double[] cols = reader.tryStartTag("cols") ? sizes(reader.readXml()) : new double[] { TableLayout.FILL };
        double[] rows = reader.tryStartTag("rows") ? sizes(reader.readXml()) : new double[] { TableLayout.FILL };
        // The elements are taken only if next, in the order css, cols, rows, hgap, vgap, bg,
        // border. A gap that is no integer throws NumberFormatException.
        int hgap = reader.tryStartTag("hgap") ? Integer.parseInt(reader.readXml().trim()) : 0;
        int vgap = reader.tryStartTag("vgap") ? Integer.parseInt(reader.readXml().trim()) : 0;
        Color background = xmlToColor(reader, inout.getDefaults().getTableBackground(), "bg");
        Border border = xmlToBorder(reader, inout.getDefaults().getTableBorder(), inout.getDefaults());

        TableLayout layout = inout.getTableLayout();
        panel = inout.getPanel();
        // A panel and layout given by the caller are reused, and only their sizes change.
        // Otherwise new ones are stored in the options, so the elements below are placed on them.
        if (panel == null || layout == null) {
            panel = new JPanel();
            layout = newLayout(inout, panel, cols, rows);
            inout.setPanel(panel);
            inout.setTableLayout(layout);
        } else {
            layout.setColumn(cols);
            layout.setRow(rows);
        }
        layout.setHGap(hgap);
        layout.setVGap(vgap);
        // A missing colour or RdNullColor leaves the panel's own background as it is.
        if (background != null && !(background instanceof RdNullColor)) {
            panel.setBackground(background);
        }
        if (border != null && !(border instanceof RdNoBorder)) {
            panel.setBorder(border);
        }
        // Called after the settings are applied to the panel.
        fillItemModel(inout, hgap, vgap, background, border);

        // Each element is taken out of the description and read on its own, so an element is
        // read from its start tag and an inner table keeps its text.
        for (String tag = reader.getStartTag(); tag != null; tag = reader.getStartTag()) {
            // The whole element is consumed, including its end tag, so the next getStartTag sees
            // the following element or nothing at the end of the table.
            String element = copyElement(reader, tag);
            if ("table".equals(tag)) {
                readInnerTable(element, inout);
            } else {
                // Each node first checks its own start tag, which the copy begins with.
                makeNode(tag, element, inout).xmlToTable(readerOf(element), inout);
            }
        }
        if (!reader.checkEndTag("table")) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/table");
        }
    }

    /**
     * @return a new layout of the sizes for the panel of a table, set as the panel's layout
     */
    protected TableLayout newLayout(XmlToTableOptions inout, JPanel tablePanel, double[] cols, double[] rows) {
        TableLayout layout = new TableLayout(cols, rows);
        tablePanel.setLayout(layout);
        return layout;
    }

    static XmlInReader readerOf(String text) throws IOException {
        return new XmlInReader(new StringReader(text));
    }

    /**
     * Reads the rest of an element whose start tag was read.
     *
     * @return the element's text from its start tag to its end tag
     * @throws IOException if the element is not closed
     */
    static String copyElement(XmlInReader reader, String name) throws IOException {
        // The tag is rebuilt without attributes.
        StringBuilder element = new StringBuilder().append('<').append(name).append('>');
        while (true) {
            String contents = reader.getContents();
            // The text is escaped, so a '<' or '&' in it doesn't start markup when the copy is
            // read again.
            element.append(escape(contents));
            String tag = reader.getStartTag();
            if (tag != null) {
                element.append(copyElement(reader, tag));
            } else if (reader.checkEndTag(name)) {
                return element.append("</").append(name).append('>').toString();
            } else if (contents.isEmpty()) {
                throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + name);
            }
        }
    }

    /** @return the text with '&amp;', '&lt;' and '&gt;' as entities */
    static String escape(String text) {
        // '&' must go first, or the '&' of "&lt;" would be escaped again: "a<b" would become
        // "a&amp;lt;b" instead of "a&lt;b".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Reads an inner table into a panel of its own and places that panel.
     */
    protected void readInnerTable(String element, XmlToTableOptions inout) throws IOException {
        // The inner table gets a clone of the defaults rather than the outer defaults object.
        XmlToTableOptions innerOptions = new XmlToTableOptions(inout.getDefaults().clone(), inout.getTableMode(),
                inout.getViewPanel(), inout.getDataModel(), inout.getContext());
        // These are shared with the outer options, so the items, links and net sources of an inner
        // table land in the same lists as the outer ones.
        innerOptions.setMaskItemList(inout.getMaskItemList());
        innerOptions.setLinkItemList(inout.getLinkItemList());
        innerOptions.setDialogPanel(inout.getDialogPanel());
        innerOptions.setAllNew(inout.isAllNew());
        innerOptions.setModified(inout.getModified());
        innerOptions.setMustUse(inout.isMustUse());
        innerOptions.setNsd(inout.getNsd());
        XtTableNode inner = new XtTableNode();
        inner.xmlToTable(readerOf(element), innerOptions);
        // Link select panels are collected in the inner options and must be handed up to the outer
        // ones.
        innerOptions.getLinkSelectPanels().forEach(inout::addLinkSelectPanel);
        // An inner table without css goes to the top left cell.
        inout.getPanel().add(inner.panel, inner.tableCss == null ? "0,0" : inner.tableCss);
    }

    /**
     * @param tag the tag of the element
     * @param element the text of the element
     * @return the node that reads the element
     * @throws IOException for an unknown element
     */
    protected TableNode makeNode(String tag, String element, XmlToTableOptions inout) throws IOException {
        // element and inout are not used here.
        return switch (tag) {
            // The boolean marks an element without label.
            case "mi" -> new XtMaskItemNode(false, "mi");
            case "mf" -> new XtMaskItemNode(true, "mf");
            case "l" -> new XtLabelNode();
            case "b" -> new XtButtonNode();
            case "img" -> new XtImageNode();
            case "cu" -> new XtCustomNode();
            case "p" -> new XtPanelNode();
            case "li" -> new XtLinkNode();
            case "ci" -> new XtChoiceItemNode();
            case "cf" -> new XtChoiceItemNode(true, "cf");
            case "ni" -> new XtNetItemNode(false, "ni");
            case "ki" -> new XtKeyItemNode(false, "ki");
            case "kf" -> new XtKeyItemNode(true, "kf");
            default -> throw new IOException("unknown element <" + tag + "> in form");
        };
    }

    /** Keeps where an inner table is placed; the mask builder records it. */
    protected void saveCss(String css) {
        tableCss = css;
    }

    /**
     * Hook for the mask builder, which records the settings of the table in its model of the
     * form's elements; a form shown for data records nothing.
     */
    protected void fillItemModel(XmlToTableOptions inout, int hgap, int vgap, Color background, Border border)
            throws IOException {
        // the settings are applied to the panel already
    }

    /**
     * @param text the sizes separated by blanks
     * @return the sizes of the layout
     */
    static double[] sizes(String text) {
        // Tokens are split at blanks; an empty text gives an empty array.
        StringTokenizer tokenizer = new StringTokenizer(text);
        double[] sizes = new double[tokenizer.countTokens()];
        for (int i = 0; i < sizes.length; i++) {
            String size = tokenizer.nextToken();
            // Keywords ignore case; any other token must be a number, e.g. "pref 100 0.5 fill"
            // gives PREFERRED, 100, 0.5, FILL. A word that is no keyword throws
            // NumberFormatException.
            sizes[i] = switch (size.toLowerCase()) {
                case "pref", "p", "preferred" -> TableLayout.PREFERRED;
                case "fill", "f" -> TableLayout.FILL;
                case "min", "minimum" -> TableLayout.MINIMUM;
                default -> Double.parseDouble(size);
            };
        }
        return sizes;
    }

    /**
     * @return the sizes as written in a description
     */
    static String sizesToString(double[] sizes) {
        StringBuilder text = new StringBuilder();
        for (double size : sizes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // Numbers are written by Double.toString, so 100 becomes "100.0", which sizes reads
            // back to the same value.
            if (size == TableLayout.PREFERRED) {
                text.append("pref");
            } else if (size == TableLayout.FILL) {
                text.append("fill");
            } else if (size == TableLayout.MINIMUM) {
                text.append("min");
            } else {
                text.append(size);
            }
        }
        return text.toString();
    }

    /**
     * Reads a colour element of the tag if it is next.
     *
     * @return the colour read, else the default; {@link RdNullColor} for {@code null}
     */
    static Color xmlToColor(XmlInReader reader, Color defaultColor, String tag) throws IOException {
        if (!reader.tryStartTag(tag)) {
            return defaultColor;
        }
        return parseColor(reader.readXml());
    }

    /**
     * @return the colour of a text {@code r,g,b} or {@code #rrggbb}, {@link RdNullColor} for
     *         {@code null}
     */
    static Color parseColor(String text) throws IOException {
        String value = text.trim();
        // An empty text counts as null too.
        if ("null".equals(value) || value.isEmpty()) {
            return new RdNullColor();
        }
        try {
            if (value.startsWith("#")) {
                return Color.decode(value);
            }
            // Parts are trimmed, so "255, 0, 128" works and parts after the third are ignored.
            // Fewer than three parts, or a value outside 0 to 255, throw a RuntimeException, which
            // becomes an IOException.
            String[] parts = value.split(",");
            return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        } catch (RuntimeException exc) {
            throw new IOException("invalid colour '" + text + "'", exc);
        }
    }

    /**
     * @return the text of a colour as written in a description
     */
    static String colorToString(Color color) {
        if (color == null || color instanceof RdNullColor) {
            return "null";
        }
        // Alpha is dropped and "#rrggbb" is not written, so "#ff0000" reads back as "255,0,0".
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    /**
     * Reads a font element of the tag if it is next; its missing parts are those of the default.
     *
     * @return the font read, else the default; {@link RdNullFont} for the name {@code null}
     */
    static Font xmlToFont(XmlInReader reader, Font defaultFont, String tag) throws IOException {
        if (!reader.tryStartTag(tag)) {
            return defaultFont;
        }
        // The parts left out are taken from this base font.
        Font base = defaultFont == null || defaultFont instanceof RdNullFont ? Defaults.SYSTEM_DEFAULT_FONT : defaultFont;
        String name = base.getName();
        int style = base.getStyle();
        int size = base.getSize();
        boolean none = false;
        if (reader.tryStartTag("name")) {
            name = reader.readXml().trim();
            // The name "null" gives RdNullFont; style and size are still read but not used.
            none = "null".equals(name);
        }
        if (reader.tryStartTag("style")) {
            int xcnfStyle = Integer.parseInt(reader.readXml().trim());
            // An unknown style number gives a plain font.
            style = getJavaStyle(xcnfStyle);
        }
        if (reader.tryStartTag("size")) {
            size = Integer.parseInt(reader.readXml().trim());
        }
        if (!reader.checkEndTag(tag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + tag);
        }
        return none ? new RdNullFont() : new Font(name, style, size);
    }

    /**
     * Reads a border element if one is next: {@code <noBorder/>}, {@code <emptyBorder>} (top,
     * left, bottom, right), {@code <lineBorder>} (colour, thickness), {@code <etchedBorder/>} or
     * {@code <titledBorder>} (title, colour, font).
     *
     * @return the border read, else the default; {@link RdNoBorder} for no border
     */
    static Border xmlToBorder(XmlInReader reader, Border defaultBorder, Defaults defaults) throws IOException {
        // At most one border element is read, and each one is taken only if it is next.
        if (reader.tryStartTag("noBorder")) {
            endOf(reader, "noBorder");
            return new RdNoBorder();
        }
        if (reader.tryStartTag("emptyBorder")) {
            // The sides come in the order top, left, bottom, right; a side left out is 0.
            int top = intOf(reader, "top");
            int left = intOf(reader, "left");
            int bottom = intOf(reader, "bottom");
            int right = intOf(reader, "right");
            endOf(reader, "emptyBorder");
            return BorderFactory.createEmptyBorder(top, left, bottom, right);
        }
        if (reader.tryStartTag("lineBorder")) {
            Color color = xmlToColor(reader, Color.BLACK, "color");
            int thickness = reader.tryStartTag("thickness") ? Integer.parseInt(reader.readXml().trim()) : 1;
            endOf(reader, "lineBorder");
            // Without a colour, or with "null", the line is black; the default thickness is 1.
            return BorderFactory.createLineBorder(color instanceof RdNullColor ? Color.BLACK : color, thickness);
        }
        if (reader.tryStartTag("etchedBorder")) {
            endOf(reader, "etchedBorder");
            return BorderFactory.createEtchedBorder();
        }
        if (reader.tryStartTag("titledBorder")) {
            String title = reader.tryStartTag("title") ? reader.readXml() : "";
            Color color = xmlToColor(reader, defaults.getLabelForeground(), "color");
            Font font = xmlToFont(reader, defaults.getLabelFont(), "font");
            endOf(reader, "titledBorder");
            javax.swing.border.TitledBorder border = BorderFactory.createTitledBorder(title);
            // The label defaults may be null, so the title keeps the look of the border's own
            // title then.
            if (color != null && !(color instanceof RdNullColor)) {
                border.setTitleColor(color);
            }
            if (font != null && !(font instanceof RdNullFont)) {
                border.setTitleFont(font);
            }
            return border;
        }
        // The default may be null, which sets no border.
        return defaultBorder;
    }

    private static int intOf(XmlInReader reader, String tag) throws IOException {
        return reader.tryStartTag(tag) ? Integer.parseInt(reader.readXml().trim()) : 0;
    }

    private static void endOf(XmlInReader reader, String tag) throws IOException {
        if (!reader.checkEndTag(tag)) {
            throw XmlInReader.newXmlInReaderExceptionTagExpected("/" + tag);
        }
    }

    /**
     * @return the style of a font as written in a description: 1 plain, 2 bold, 3 italic, 4 bold
     *         and italic, 0 for another one
     */
    static int getXcnfStyle(int javaStyle) {
        // The inverse of getJavaStyle; 0 is read back as plain.
        return switch (javaStyle) {
            case Font.PLAIN -> 1;
            case Font.BOLD -> 2;
            case Font.ITALIC -> 3;
            case Font.BOLD | Font.ITALIC -> 4;
            default -> 0;
        };
    }

    static int getJavaStyle(int xcnfStyle) {
        return switch (xcnfStyle) {
            case 2 -> Font.BOLD;
            case 3 -> Font.ITALIC;
            case 4 -> Font.BOLD | Font.ITALIC;
            default -> Font.PLAIN;
        };
    }
}
