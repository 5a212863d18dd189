package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xcnf.core.parser.XmlInReader;
import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * A table of a form in the mask builder: it reads its elements as builder elements into a
 * {@link RdTableLayout}, records itself in the model of the form's elements (TYPE 15, its gaps in
 * HGAP and VGAP) and writes the form with the places the elements have in the layout.
 *
 * <p>The place of an element is recorded in its rows of the model of the elements: CLS and RWS
 * the columns and rows it spans, HALIGN and VALIGN its alignment ({@link TableLayout#LEFT}, ...);
 * {@link #update()} takes changed places over into the layout.
 */
class SimpleRdTableNode extends XtTableNode implements RdTableNode {

    /** The TYPE of the table in the model of the elements. */
    protected int type = 15;
    protected final XmlToRdOptions options;
    protected final CnfBase myBase;
    protected final ViewModel myItemModel;
    protected final int level;
    /** The cell of an inner table in its enclosing table, null for the whole form. */
    protected RdItemPanel myRdItemPanel;
    /**
     * Stays -1 until fillItemModel records the table; getItemRow refreshes it.
     */
    private int myItemRow = -1;
    /**
     * The NR of the table's row, used to find the row again after rows move; null means the stored
     * row number is used as it is.
     */
    private Object myItemNr;
    /**
     * Kept from reading so rdToXml can write the sizes when no layout is set in the write options.
     */
    private double[] cols = new double[0];
    private double[] rows = new double[0];
    private int hgap;
    private int vgap;
    private Color background;
    private Border border;

    SimpleRdTableNode(XmlToRdOptions inout, CnfBase base, ViewModel itemModel, int level) {
        this.options = inout;
        this.myBase = base;
        this.myItemModel = itemModel;
        this.level = level;
    }

    @Override
    public void xmlToRd(XmlInReader xmlin, XmlToRdOptions inout) throws IOException {
        xmlToTable(xmlin, inout);
    }

    @Override
    protected TableLayout newLayout(XmlToTableOptions inout, JPanel tablePanel, double[] cols, double[] rows) {
        // The cast needs XmlToRdOptions, as xmlToRd passes; other options throw
        // ClassCastException.
        RdTableLayout layout = new RdTableLayout(null, null, tablePanel, (XmlToRdOptions) inout);
        tablePanel.setLayout(layout);
        layout.setColumn(cols);
        layout.setRow(rows);
        return layout;
    }

    @Override
    protected TableNode makeNode(String tag, String element, XmlToTableOptions inout) throws IOException {
        XmlToRdOptions rdOptions = (XmlToRdOptions) inout;
        // Tags not listed here go to the nodes of the plain table.
        return switch (tag) {
            case "mi" -> new RdMaskItemNode(rdOptions);
            case "mf" -> new RdMaskFieldNode(rdOptions);
            case "l" -> new RdLabelNode(rdOptions, element);
            case "b" -> new RdButtonNode(rdOptions, element);
            case "img" -> new RdImageNode(rdOptions, element);
            case "cu" -> new RdCustomNode(rdOptions, element);
            case "p" -> new RdPanelNode(rdOptions, element);
            case "li" -> new RdLinkNode(rdOptions, element);
            case "ci" -> new RdChoiceItemNode(rdOptions, element, false);
            case "cf" -> new RdChoiceItemNode(rdOptions, element, true);
            case "ni" -> new RdNetItemNode(rdOptions, element);
            case "ki" -> new RdKeyItemNode(rdOptions, element, false);
            case "kf" -> new RdKeyItemNode(rdOptions, element, true);
            default -> super.makeNode(tag, element, inout);
        };
    }

    /**
     * An inner table is edited on its own in the builder: it is shown as one element of this
     * table.
     */
    @Override
    protected void readInnerTable(String element, XmlToTableOptions inout) throws IOException {
        XmlToRdOptions rdOptions = (XmlToRdOptions) inout;
        // One level deeper and recorded in the same model of the elements, so "table n" tells
        // nested tables apart.
        RdInnerTableNode node = new RdInnerTableNode(rdOptions, myBase, element, rdOptions.getItemModel(), level + 1);
        node.xmlToRd(readerOf(element), rdOptions);
    }

    @Override
    protected void fillItemModel(XmlToTableOptions inout, int hgap, int vgap, Color background, Border border)
            throws IOException {
        // Kept even without a model, so the sizes read in can still be written back.
        this.cols = inout.getTableLayout().getColumn();
        this.rows = inout.getTableLayout().getRow();
        this.hgap = hgap;
        this.vgap = vgap;
        this.background = background;
        this.border = border;
        // Without a model the table has no row: getItemRow returns -1 and update changes nothing.
        if (myItemModel == null) {
            return;
        }
        // NR is read right after the insert so the row can be found again by NR after rows move.
        myItemRow = myItemModel.insertRow();
        myItemNr = ViewModels.getValueAtQuietly(myItemModel, myItemRow, "NR");
        ViewModels.setValueAtQuietly(myItemModel, type, myItemRow, "TYPE");
        ViewModels.setValueAtQuietly(myItemModel, hgap, myItemRow, "HGAP");
        ViewModels.setValueAtQuietly(myItemModel, vgap, myItemRow, "VGAP");
        // Rows hold their node here; rdToXml scans this column for the nets.
        ViewModels.setValueAtQuietly(myItemModel, this, myItemRow, "TABLE_NODE");
    }

    /**
     * Writes the table: its sizes and settings, the defaults of the labels of its fields, and its
     * elements with their places in the layout.
     */
    @Override
    public void rdToXml(XmlOutWriter xmlout, String css, RdToXmlOptions inout) throws IOException {
        // Null when the table was never laid out; the sizes and gaps read in are then written
        // back.
        TableLayout layout = inout.getTableLayout();
        xmlout.putSTag("table");
        xmlout.push();
        xmlout.nl();
        if (css != null) {
            xmlout.writeXml("css", css);
            xmlout.nl();
        }
        xmlout.writeXml("cols", sizesToString(layout == null ? cols : layout.getColumn()));
        xmlout.nl();
        xmlout.writeXml("rows", sizesToString(layout == null ? rows : layout.getRow()));
        xmlout.nl();
        int hgapNow = layout == null ? hgap : layout.getHGap();
        int vgapNow = layout == null ? vgap : layout.getVGap();
        // A gap of 0 is left out of the description.
        if (hgapNow != 0) {
            xmlout.writeXml("hgap", Integer.toString(hgapNow));
            xmlout.nl();
        }
        if (vgapNow != 0) {
            xmlout.writeXml("vgap", Integer.toString(vgapNow));
            xmlout.nl();
        }
        // RdNullColor stands for no background and, like null, writes no bg.
        if (background != null && !(background instanceof RdNullColor)) {
            xmlout.writeXml("bg", colorToString(background));
            xmlout.nl();
        }
        if (inout.getItemPanel() != null) {
            RdMaskItemNode.defaultsToXml(xmlout, inout);
        }
        // Copying writes only the marked elements, so the nets are left out.
        if (!inout.isCopyPaste() && myItemModel != null) {
            // the nets come first: key elements refer to them by the order they are written in
            for (int row = 0; row < myItemModel.getRowCount(); row++) {
                if (ViewModels.getValueAtQuietly(myItemModel, row, "TABLE_NODE") instanceof RdNetItemNode net
                        && net.getOptions() == options) {
                    net.rdToXml(xmlout, null, inout);
                }
            }
        }
        if (layout instanceof RdTableLayout rdLayout) {
            for (RdItemPanel element : rdLayout.getElements()) {
                RdTableNode node = element.getNode();
                if (node != null && (!inout.isCopyPaste() || element.isMarked())) {
                    // The place written is the one the element has in the layout now, not the one
                    // it was read with.
                    node.rdToXml(xmlout, RdTableLayout.constraintsToString(layout.getConstraints(element)), inout);
                }
            }
        }
        xmlout.pop();
        xmlout.nl();
        xmlout.putETag("table");
    }

    /**
     * Takes over the gaps of the table and the places of its elements as changed in the model of
     * the elements.
     */
    @Override
    public void update() throws IOException {
        if (myItemModel == null) {
            return;
        }
        // The layout of the read options, which the builder shows and edits.
        TableLayout layout = options.getTableLayout();
        int row = getItemRow(false);
        // Values that are not numbers leave the gaps as they are.
        if (row != -1 && layout != null) {
            Object newHgap = ViewModels.getValueAtQuietly(myItemModel, row, "HGAP");
            Object newVgap = ViewModels.getValueAtQuietly(myItemModel, row, "VGAP");
            if (newHgap instanceof Number number) {
                layout.setHGap(number.intValue());
            }
            if (newVgap instanceof Number number) {
                layout.setVGap(number.intValue());
            }
        }
        if (layout instanceof RdTableLayout rdLayout) {
            for (RdItemPanel element : rdLayout.getElements()) {
                RdTableNode node = element.getNode();
                if (node != null && node.getItemModel() != null) {
                    // Label and field of one element have rows of their own, so each cell asks for
                    // its own.
                    int elementRow = node.getItemRow(element.isLabel());
                    if (elementRow != -1) {
                        // The start cell stays; only span and alignment come from the row.
                        layout.setConstraints(element, readCss(node.getItemModel(), elementRow, layout.getConstraints(element)));
                    }
                }
            }
        }
    }

    /**
     * Records the place of an element in its row of the model of the elements, without marking the
     * row as changed.
     */
    static void writeCss(String css, ViewModel model, int row) {
        if (css == null || model == null || row < 0) {
            return;
        }
        TableLayoutConstraints tlc = new TableLayoutConstraints(css);
        // A place spanning columns 1 to 3 gives CLS 3 - 1 + 1 = 3.
        silentSet(model, tlc.col2 - tlc.col1 + 1, row, "CLS");
        silentSet(model, tlc.row2 - tlc.row1 + 1, row, "RWS");
        silentSet(model, tlc.hAlign, row, "HALIGN");
        silentSet(model, tlc.vAlign, row, "VALIGN");
    }

    private static void silentSet(ViewModel model, Object value, int row, String columnName) {
        // Columns the model lacks are skipped, so a model without CLS or RWS is left as it is.
        int column = model.findColumn(columnName);
        if (column != -1) {
            model.silentSetValue(value, row, column);
        }
    }

    /**
     * @return the constraints with span and alignment as recorded in the row
     */
    static TableLayoutConstraints readCss(ViewModel model, int row, TableLayoutConstraints current) {
        // A copy, so the layout's constraints change only through the caller's setConstraints.
        TableLayoutConstraints tlc = new TableLayoutConstraints(current.col1, current.row1, current.col2, current.row2,
                current.hAlign, current.vAlign);
        // A span of 0 or less, or a value that is not a number, keeps the current end; with col1 2
        // and CLS 3, col2 becomes 2 + 3 - 1 = 4.
        if (ViewModels.getValueAtQuietly(model, row, "CLS") instanceof Number cls && cls.intValue() > 0) {
            tlc.col2 = tlc.col1 + cls.intValue() - 1;
        }
        if (ViewModels.getValueAtQuietly(model, row, "RWS") instanceof Number rws && rws.intValue() > 0) {
            tlc.row2 = tlc.row1 + rws.intValue() - 1;
        }
        if (ViewModels.getValueAtQuietly(model, row, "HALIGN") instanceof Number hAlign) {
            tlc.hAlign = hAlign.intValue();
        }
        if (ViewModels.getValueAtQuietly(model, row, "VALIGN") instanceof Number vAlign) {
            tlc.vAlign = vAlign.intValue();
        }
        return tlc;
    }

    /**
     * Finds the row of an element again after rows of the model moved: the row whose NR is the
     * element's, tried first at the last known row.
     *
     * @return the row, -1 if the element has none
     */
    static int getItemRow(ViewModel model, int row, Object nr) {
        if (model == null || row < 0) {
            return -1;
        }
        if (nr == null) {
            // Without an NR there is nothing to search by; the row counts only while it is inside
            // the model.
            return row < model.getRowCount() ? row : -1;
        }
        // The last known row is checked first, so the full scan runs only after rows moved.
        if (row < model.getRowCount() && Objects.equals(ViewModels.getValueAtQuietly(model, row, "NR"), nr)) {
            return row;
        }
        for (int i = 0; i < model.getRowCount(); i++) {
            if (Objects.equals(ViewModels.getValueAtQuietly(model, i, "NR"), nr)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemRow(boolean isLabel) {
        // The found row is stored so the next lookup tries it first.
        myItemRow = getItemRow(myItemModel, myItemRow, myItemNr);
        return myItemRow;
    }

    @Override
    public void setRdItemPanel(RdItemPanel panel, boolean isLabel) {
        // A table has only a field cell, so isLabel is not needed.
        myRdItemPanel = panel;
    }

    @Override
    public ViewModel getItemModel() {
        return myItemModel;
    }

    @Override
    public Component getLabel() {
        return null;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    /** The name the form's states are logged under for undo. */
    @Override
    public String getName() {
        // Tables at the same nesting level share this name.
        return "table " + level;
    }

    @Override
    public XmlToRdOptions getOptions() {
        return options;
    }

    int getLevel() {
        return level;
    }
}
