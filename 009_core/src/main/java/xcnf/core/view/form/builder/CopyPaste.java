package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayoutConstants;
import info.clearthought.layout.TableLayoutConstraints;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import xcnf.core.parser.XmlOutWriter;

/**
 * The clipboard of the mask builder: elements of a form as their descriptions, with the places of
 * label and field relative to the upper left cell of the copied block and the sizes of the
 * copied columns and rows. The block is pasted at the insert position of a layout, as a whole or
 * element by element.
 */
final class CopyPaste {

    /**
     * A copied element: its description and the places of its label (null if it has none) and
     * field, relative to the block.
     */
    static final class CopyDesc {
        String xml;
        TableLayoutConstraints labelConstraints;
        TableLayoutConstraints fieldConstraints;
    }

    private CopyDesc[] copyDescs = new CopyDesc[0];
    private double[] colSizes = new double[0];
    private double[] rowSizes = new double[0];
    /**
     * The index of the next element to paste one by one. Every new copy resets it to 0.
     */
    private int next;

    CopyDesc[] getCopyDesc() {
        // Returns the array itself, not a copy.
        return copyDescs;
    }

    /** Takes the given elements as copied block. */
    void setCopyDesc(CopyDesc[] descs, double[] colSize, double[] rowSize) {
        // Cloned so later changes to the caller's arrays don't alter the copied block.
        copyDescs = descs.clone();
        colSizes = colSize.clone();
        rowSizes = rowSize.clone();
        next = 0;
    }

    /** @return the number of elements left to paste one by one, -1 if nothing is copied */
    int getRemaining() {
        return copyDescs.length == 0 ? -1 : copyDescs.length - next;
    }

    /** Starts pasting one by one with the first element again. */
    void rewind() {
        next = 0;
    }

    /**
     * Copies the marked elements of the layout.
     *
     * @param selection the cells to copy the elements of, null for the marked ones
     */
    void copy(RdTableLayout layout, boolean[][] selection, RdToXmlOptions options) throws IOException {
        RdItemPanel[][] map = layout.getMap();
        // A node whose label and field are both selected is copied once, in scan order (row by
        // row, left to right).
        Set<RdTableNode> nodes = new LinkedHashSet<>();
        for (int row = 0; row < layout.getRows(); row++) {
            for (int col = 0; col < layout.getColumns(); col++) {
                // Both map and selection are indexed [col][row]. Cells outside the selection array
                // count as unselected.
                boolean selected = selection == null ? map[col][row].isMarked()
                        : col < selection.length && row < selection[col].length && selection[col][row];
                if (selected && map[col][row].getNode() != null) {
                    nodes.add(map[col][row].getNode());
                }
            }
        }
        List<CopyDesc> descs = new ArrayList<>();
        int minCol = Integer.MAX_VALUE;
        int minRow = Integer.MAX_VALUE;
        int maxCol = -1;
        int maxRow = -1;
        for (RdTableNode node : nodes) {
            CopyDesc desc = new CopyDesc();
            // All cells of the node count, including a label or field that wasn't selected, so
            // selecting only a field also copies its label.
            for (RdItemPanel element : layout.getElements()) {
                if (element.getNode() == node) {
                    TableLayoutConstraints tlc = layout.getConstraints(element);
                    if (element.isLabel()) {
                        desc.labelConstraints = tlc;
                    } else {
                        desc.fieldConstraints = tlc;
                    }
                    minCol = Math.min(minCol, tlc.col1);
                    minRow = Math.min(minRow, tlc.row1);
                    maxCol = Math.max(maxCol, tlc.col2);
                    maxRow = Math.max(maxRow, tlc.row2);
                }
            }
            StringWriter text = new StringWriter();
            try (XmlOutWriter xmlout = new XmlOutWriter(text)) {
                node.rdToXml(xmlout, null, options);
            }
            desc.xml = text.toString().trim();
            if (!desc.xml.isEmpty()) {
                descs.add(desc);
            }
        }
        for (CopyDesc desc : descs) {
            // Shifts the block so its upper left cell is 0,0; elements in columns 3..5 and rows
            // 2..4 end up in 0..2 and 0..2.
            translate(desc.labelConstraints, -minCol, -minRow);
            translate(desc.fieldConstraints, -minCol, -minRow);
        }
        copyDescs = descs.toArray(CopyDesc[]::new);
        // Covers columns minCol to maxCol inclusive, so colSizes[i] is the size of block column i
        // (minCol 3, maxCol 5 → 3 sizes).
        colSizes = descs.isEmpty() ? new double[0] : Arrays.copyOfRange(layout.getColumn(), minCol, maxCol + 1);
        rowSizes = descs.isEmpty() ? new double[0] : Arrays.copyOfRange(layout.getRow(), minRow, maxRow + 1);
        next = 0;
    }

    /**
     * Copies a new element: its label in the first, its field in the last of the given columns.
     *
     * @param xml the description of the element, placed at the upper left cell
     * @param cols 2 for an element with label, 1 without
     * @param labelSize the size of the label's column
     * @param fieldSize the size of the field's column
     * @param rowSize the size of the row
     */
    void copy(String xml, int cols, double labelSize, double fieldSize, double rowSize) {
        CopyDesc desc = new CopyDesc();
        desc.xml = xml;
        String lcss = contents(xml, "lcss");
        String css = contents(xml, "css");
        // The places come from the lcss and css elements of the description; an element without
        // one has no label or no field.
        desc.labelConstraints = lcss == null ? null : new TableLayoutConstraints(lcss);
        desc.fieldConstraints = css == null ? null : new TableLayoutConstraints(css);
        copyDescs = new CopyDesc[] { desc };
        // Any value other than 1 gives two columns: the label's, then the field's.
        colSizes = cols == 1 ? new double[] { fieldSize } : new double[] { labelSize, fieldSize };
        rowSizes = new double[] { rowSize };
        next = 0;
    }

    /**
     * Pastes at the insert position of the layout (behind the last row if none is marked).
     *
     * @param enBlock true for the whole block, false for the next element only
     * @param keepDistance true to keep the distance between label and field, false to put the
     *            field next to its label
     * @param rightToPos true to put the block right of the insert position, false at it
     * @param setSize true to give the columns and rows the sizes of the copied ones
     */
    void paste(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, boolean enBlock,
            boolean keepDistance, boolean rightToPos, boolean setSize) throws IOException {
        if (copyDescs.length == 0) {
            return;
        }
        layout.getInsertPos();
        // Without an insert column the block starts at column 0. With rightToPos it starts one
        // column right of the insert column (insert column 2 → 3).
        int col0 = layout.getInsertCol() < 0 ? 0 : rightToPos ? layout.getInsertCol() + 1 : layout.getInsertCol();
        // Without an insert row the block goes below the last row.
        int row0 = layout.getInsertRow() < 0 ? layout.getRows() : layout.getInsertRow();
        if (enBlock) {
            // Block coordinates start at 0,0, so col0 and row0 also serve as the offsets for every
            // element.
            ensure(layout, col0 + colSizes.length - 1, row0 + rowSizes.length - 1, setSize, col0, row0);
            for (CopyDesc desc : copyDescs) {
                pasteDesc(layout, base, level, options, desc, col0, row0, keepDistance);
            }
        } else {
            CopyDesc desc = copyDescs[next++];
            TableLayoutConstraints first = desc.labelConstraints != null ? desc.labelConstraints : desc.fieldConstraints;
            // Moves the element's first cell (its label if it has one) to the insert position; the
            // other cell keeps its distance.
            int dcol = col0 - first.col1;
            int drow = row0 - first.row1;
            ensure(layout, maxCol(desc) + dcol, maxRow(desc) + drow, setSize, col0, row0);
            pasteDesc(layout, base, level, options, desc, dcol, drow, keepDistance);
        }
    }

    /**
     * Pastes the next element with its label at the insert position and its field at the given
     * cell.
     *
     * @param setSize true to give the columns and rows the sizes of the copied ones
     */
    void pasteSingle(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, int fieldCol, int fieldRow,
            boolean setSize) throws IOException {
        if (next >= copyDescs.length) {
            return;
        }
        layout.getInsertPos();
        CopyDesc desc = copyDescs[next++];
        String xml = desc.xml;
        // The label is moved only when there is an insert column; otherwise it keeps its copied
        // place.
        if (desc.labelConstraints != null && layout.getInsertCol() >= 0) {
            TableLayoutConstraints label = moved(desc.labelConstraints, layout.getInsertCol() - desc.labelConstraints.col1,
                    layout.getInsertRow() - desc.labelConstraints.row1);
            ensure(layout, label.col2, label.row2, setSize, label.col1, label.row1);
            xml = setConstraints(xml, RdTableLayout.constraintsToString(label), null);
        }
        // The field goes to the given cell with its copied span.
        if (desc.fieldConstraints != null) {
            TableLayoutConstraints field = moved(desc.fieldConstraints, fieldCol - desc.fieldConstraints.col1,
                    fieldRow - desc.fieldConstraints.row1);
            ensure(layout, field.col2, field.row2, setSize, field.col1, field.row1);
            xml = setConstraints(xml, null, RdTableLayout.constraintsToString(field));
        }
        create(layout, base, level, options, xml);
    }

    /**
     * Pastes the next element at the insert position.
     *
     * @param setSize true to give the columns and rows the sizes of the copied ones
     */
    void pasteSingle(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, boolean setSize)
            throws IOException {
        if (next >= copyDescs.length) {
            return;
        }
        layout.getInsertPos();
        CopyDesc desc = copyDescs[next];
        TableLayoutConstraints first = desc.labelConstraints != null ? desc.labelConstraints : desc.fieldConstraints;
        // Without an insert column, column 0 is used.
        int col = Math.max(0, layout.getInsertCol());
        int row = layout.getInsertRow() < 0 ? layout.getRows() : layout.getInsertRow();
        TableLayoutConstraints field = desc.fieldConstraints == null ? null
                : moved(desc.fieldConstraints, col - first.col1, row - first.row1);
        // An element without a field is placed by its label alone. next advances here because the
        // other overload is not called.
        if (field == null) {
            next++;
            ensure(layout, col, row, setSize, col, row);
            create(layout, base, level, options,
                    setConstraints(desc.xml, RdTableLayout.constraintsToString(moved(first, col - first.col1, row - first.row1)), null));
            return;
        }
        // The field keeps its copied distance from the label; the called overload advances next.
        pasteSingle(layout, base, level, options, field.col1, field.row1, setSize);
    }

    private void pasteDesc(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, CopyDesc desc, int dcol,
            int drow, boolean keepDistance) throws IOException {
        String xml = desc.xml;
        TableLayoutConstraints label = desc.labelConstraints == null ? null : moved(desc.labelConstraints, dcol, drow);
        TableLayoutConstraints field = desc.fieldConstraints == null ? null : moved(desc.fieldConstraints, dcol, drow);
        // Puts the field in the column after the label, top-aligned with it, keeping its width and
        // height. For example, a label in column 0 and a field in columns 3..4 becomes a field in
        // columns 1..2.
        if (!keepDistance && label != null && field != null) {
            int width = field.col2 - field.col1;
            field.col1 = label.col2 + 1;
            field.col2 = field.col1 + width;
            field.row2 = label.row1 + (field.row2 - field.row1);
            field.row1 = label.row1;
            // Columns and rows added here get the preferred size, not the copied one.
            ensure(layout, field.col2, field.row2, false, field.col1, field.row1);
        }
        xml = setConstraints(xml, label == null ? null : RdTableLayout.constraintsToString(label),
                field == null ? null : RdTableLayout.constraintsToString(field));
        create(layout, base, level, options, xml);
    }

    /** Reads the element into the layout as builder element. */
    private static void create(RdTableLayout layout, CnfBase base, int level, XmlToRdOptions options, String xml)
            throws IOException {
        // The tag is the text between the first "<" and ">", so the description must start with a
        // tag that has no attributes. A "table" becomes an inner table one level deeper.
        String tag = xml.substring(1, xml.indexOf('>'));
        if ("table".equals(tag)) {
            RdInnerTableNode node = new RdInnerTableNode(options, base, xml, options.getItemModel(), level + 1);
            node.xmlToRd(XtTableNode.readerOf(xml), options);
        } else {
            SimpleRdTableNode table = new SimpleRdTableNode(options, base, options.getItemModel(), level);
            table.makeNode(tag, xml, options).xmlToTable(XtTableNode.readerOf(xml), options);
        }
        layout.repaintGui();
    }

    /** Adds columns and rows up to the cell, with the copied sizes if asked. */
    private void ensure(RdTableLayout layout, int col, int row, boolean setSize, int col0, int row0) {
        // Appends columns until index col exists. Each new column takes the copied size at its
        // position relative to col0 (col0 4, 5 columns, col 6 → colSizes[1] and colSizes[2]).
        // Outside the copied range, or without setSize, it gets the preferred size.
        while (layout.getColumns() <= col) {
            int copied = layout.getColumns() - col0;
            layout.insertColumn(layout.getColumns(),
                    setSize && copied >= 0 && copied < colSizes.length ? colSizes[copied] : TableLayoutConstants.PREFERRED);
        }
        while (layout.getRows() <= row) {
            int copied = layout.getRows() - row0;
            layout.insertRow(layout.getRows(),
                    setSize && copied >= 0 && copied < rowSizes.length ? rowSizes[copied] : TableLayoutConstants.PREFERRED);
        }
    }

    private static int maxCol(CopyDesc desc) {
        // Returns -1 if the element has neither a label nor a field.
        return Math.max(desc.labelConstraints == null ? -1 : desc.labelConstraints.col2,
                desc.fieldConstraints == null ? -1 : desc.fieldConstraints.col2);
    }

    private static int maxRow(CopyDesc desc) {
        return Math.max(desc.labelConstraints == null ? -1 : desc.labelConstraints.row2,
                desc.fieldConstraints == null ? -1 : desc.fieldConstraints.row2);
    }

    /**
     * Changes the constraints in place; null is ignored.
     */
    private static void translate(TableLayoutConstraints tlc, int dcol, int drow) {
        if (tlc != null) {
            tlc.col1 += dcol;
            tlc.col2 += dcol;
            tlc.row1 += drow;
            tlc.row2 += drow;
        }
    }

    /**
     * Works on a copy so the copied block stays unchanged for later pastes.
     */
    private static TableLayoutConstraints moved(TableLayoutConstraints tlc, int dcol, int drow) {
        TableLayoutConstraints copy = new TableLayoutConstraints(tlc.col1, tlc.row1, tlc.col2, tlc.row2, tlc.hAlign,
                tlc.vAlign);
        translate(copy, dcol, drow);
        return copy;
    }

    /**
     * Sets the places of label and field of an element's description.
     *
     * @param lcss the place of the label, null to keep it
     * @param css the place of the field, null to keep it
     */
    static String setConstraints(String xml, String lcss, String css) throws IOException {
        if (xml == null) {
            throw new IOException("no description to place");
        }
        String result = xml;
        if (lcss != null) {
            result = setElement(result, "lcss", lcss);
        }
        if (css != null) {
            result = setElement(result, "css", css);
        }
        return result;
    }

    /**
     * Sets the text of the first element of the tag in a description, adds the element before the
     * end of the description if it has none, or takes it out for null.
     */
    static String setElement(String xml, String tag, String value) {
        String start = "<" + tag + ">";
        String end = "</" + tag + ">";
        int from = xml.indexOf(start);
        // The end tag is searched only after the start tag.
        int to = from == -1 ? -1 : xml.indexOf(end, from);
        String element = value == null ? "" : start + XtTableNode.escape(value) + end;
        if (from != -1 && to != -1) {
            return xml.substring(0, from) + element + xml.substring(to + end.length());
        }
        if (value == null) {
            return xml;
        }
        // A missing element is inserted before the last closing tag, so it lands inside the root
        // element ("<f><n>a</n></f>" gets it before "</f>"). Without a closing tag it is appended.
        int close = xml.lastIndexOf("</");
        return close == -1 ? xml + element : xml.substring(0, close) + element + xml.substring(close);
    }

    /** @return the text of the first element of the tag, null if there is none */
    private static String contents(String xml, String tag) {
        int from = xml.indexOf("<" + tag + ">");
        int to = from == -1 ? -1 : xml.indexOf("</" + tag + ">", from);
        // Skips "<tag>" (tag length plus 2) and returns the text as it stands in the description.
        return from == -1 || to == -1 ? null : xml.substring(from + tag.length() + 2, to);
    }
}
