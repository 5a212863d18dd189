/*
 * Keeps a TableLayout, a grid of free cells (one per column and row) and the column and row models
 * in step. Inserting or deleting a column or row changes all three, and edits of XTYPE or XSIZE in
 * a model resize the layout; the syncing flag stops each side from reacting to the other's writes.
 * Elements are added over the free cells, and getMap tells which cell shows at each position.
 * Clicks mark cells, the first marked cell becomes the insert position, the column, row, slot and
 * size commands start from it, and the marks are mirrored as selections in the column, row and
 * element tables.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * The layout of the form in the mask builder: a {@link TableLayout} whose every cell shows a free
 * cell, covered by the cells of the elements placed on it. Cells are marked by clicking (with the
 * control key: added to the marks); the marked cells are what the builder's commands act on. The
 * sizes of the columns and rows are kept in the models of the column and row panels (XTYPE: 1
 * pixels, 2 preferred, 3 fill, 4 minimum; XSIZE: the pixels).
 */
final class RdTableLayout extends TableLayout {

    private static final long serialVersionUID = 1L;

    /**
     * Pixels of a column or row inserted without a size, and of one whose model row has no pixels.
     */
    private static final double DEFAULT_SIZE = 60;

    private final transient JDialog dialog;
    private final JPanel container;
    private final transient XmlToRdOptions options;
    private transient ViewPanel colPanel;
    private transient ViewPanel rowPanel;
    private transient ViewPanel itemPanel;
    private transient ViewModel optionsModel;
    private transient RdSelListener listener;
    /**
     * Free cells indexed by column, then row; renumberFreeCells keeps each cell's constraints
     * equal to its indices.
     */
    private final List<List<RdItemPanel>> freeCells = new ArrayList<>();
    /**
     * Elements in the order they were added; later ones cover earlier ones in getMap.
     */
    private final List<RdItemPanel> elements = new ArrayList<>();
    /**
     * Snapshot of the uncovered cells, made by pGetFree and read by pIsFree.
     */
    private boolean[][] free = new boolean[0][0];
    /**
     * Insert position set by getInsertPos; both are -1 when no cell is marked.
     */
    private int insertCol;
    private int insertRow;

    private final transient MouseAdapter marker = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent event) {
            Component source = event.getComponent();
            // Walks up from the clicked component, because add also listens on an element's own
            // component, so a click inside it still reaches its RdItemPanel.
            while (source != null && !(source instanceof RdItemPanel)) {
                source = source.getParent();
            }
            if (source instanceof RdItemPanel cell) {
                mark(cell, event.isControlDown());
            }
        }
    };

    RdTableLayout(RdPanel rdPanel, JDialog dialog, JPanel container, XmlToRdOptions options) {
        // Starts without columns or rows; insertColumn, insertRow and ensureSize build the grid.
        super(new double[0], new double[0]);
        this.dialog = dialog;
        this.container = container;
        this.options = options;
    }

    void setColPanel(ViewPanel colPanel) {
        this.colPanel = colPanel;
        // Any change of the column model reapplies the sizes from it, unless this layout is
        // writing that model itself.
        colPanel.getViewModel().addTableModelListener(event -> sizesFromModel(colPanel.getViewModel(), true));
    }

    void setRowPanel(ViewPanel rowPanel) {
        this.rowPanel = rowPanel;
        rowPanel.getViewModel().addTableModelListener(event -> sizesFromModel(rowPanel.getViewModel(), false));
    }

    void setItemPanel(ViewPanel itemPanel) {
        this.itemPanel = itemPanel;
    }

    /** The options of the builder; GRID shows the outlines of the free cells. */
    void setOptionsModel(ViewModel optionsModel) {
        this.optionsModel = optionsModel;
        optionsModel.addTableModelListener(event -> repaintGui());
    }

    void setListener(RdSelListener listener) {
        this.listener = listener;
    }

    // ---- sizes

    int getColumns() {
        return getNumColumn();
    }

    int getRows() {
        return getNumRow();
    }

    @Override
    public void setColumn(double[] sizes) {
        // Replaces the columns one by one through the overrides, so the free cells and the column
        // model are rebuilt with them; deleting from the end keeps the indices valid.
        while (getNumColumn() > 0) {
            deleteColumn(getNumColumn() - 1);
        }
        for (double size : sizes) {
            insertColumn(getNumColumn(), size);
        }
    }

    @Override
    public void setRow(double[] sizes) {
        while (getNumRow() > 0) {
            deleteRow(getNumRow() - 1);
        }
        for (double size : sizes) {
            insertRow(getNumRow(), size);
        }
    }

    /** Inserts a column before the insert position, at the end if there is none. */
    void insertColumn() {
        getInsertPos();
        // This command always inserts DEFAULT_SIZE, while insertRow takes its size from the
        // caller.
        insertColumn(insertCol < 0 ? getNumColumn() : insertCol, DEFAULT_SIZE);
    }

    /** Inserts a row before the insert position, at the end if there is none. */
    void insertRow(double size) {
        getInsertPos();
        insertRow(insertRow < 0 ? getNumRow() : insertRow, size);
    }

    @Override
    public void insertColumn(int index, double size) {
        super.insertColumn(index, size);
        // Filled with nulls first, so set can put each new free cell at its row index.
        List<RdItemPanel> column = new ArrayList<>();
        for (int row = 0; row < getNumRow(); row++) {
            column.add(null);
        }
        freeCells.add(index, column);
        for (int row = 0; row < getNumRow(); row++) {
            freeCells.get(index).set(row, newFreeCell(index, row));
        }
        // Columns right of the new one move one index up. Inserting at 1 into columns 0 to 2 turns
        // the old columns 1 and 2 into 2 and 3, and their free cells get those numbers here.
        renumberFreeCells();
        // Adds a row for the new column at the same index in the column model.
        sizeToModel(colPanel, index, size, true);
        repaintGui();
    }

    @Override
    public void insertRow(int index, double size) {
        super.insertRow(index, size);
        for (List<RdItemPanel> column : freeCells) {
            // Each column gets a slot at the new row index before the free cells are made.
            column.add(index, null);
        }
        for (int col = 0; col < getNumColumn(); col++) {
            freeCells.get(col).set(index, newFreeCell(col, index));
        }
        renumberFreeCells();
        sizeToModel(rowPanel, index, size, true);
        repaintGui();
    }

    /** Removes the column of the insert position if no element lies in it. */
    void removeColumn() {
        getInsertPos();
        // Does nothing without an insert position, or when columnIsFree finds an element spanning
        // the column.
        if (insertCol < 0 || !columnIsFree(insertCol)) {
            return;
        }
        deleteColumn(insertCol);
    }

    /** Removes the row of the insert position if no element lies in it. */
    void removeRow() {
        getInsertPos();
        if (insertRow < 0 || !rowIsFree(insertRow)) {
            return;
        }
        deleteRow(insertRow);
    }

    @Override
    public void deleteColumn(int index) {
        // The free cells of the column leave the container before the layout drops the column.
        if (index < freeCells.size()) {
            for (RdItemPanel cell : freeCells.remove(index)) {
                if (cell != null) {
                    container.remove(cell);
                }
            }
        }
        super.deleteColumn(index);
        // Free cells right of the deleted column move one index down.
        renumberFreeCells();
        // The column model loses the same row, so row i of the model stays the row for column i.
        removeFromModel(colPanel, index);
        repaintGui();
    }

    @Override
    public void deleteRow(int index) {
        for (List<RdItemPanel> column : freeCells) {
            if (index < column.size()) {
                RdItemPanel cell = column.remove(index);
                if (cell != null) {
                    container.remove(cell);
                }
            }
        }
        super.deleteRow(index);
        renumberFreeCells();
        removeFromModel(rowPanel, index);
        repaintGui();
    }

    private boolean columnIsFree(int col) {
        // A column is free when no element's span from col1 to col2 contains it.
        return elements.stream().map(this::getConstraints).noneMatch(tlc -> tlc.col1 <= col && col <= tlc.col2);
    }

    private boolean rowIsFree(int row) {
        return elements.stream().map(this::getConstraints).noneMatch(tlc -> tlc.row1 <= row && row <= tlc.row2);
    }

    private RdItemPanel newFreeCell(int col, int row) {
        // A free cell has no node and no component; it only shows the grid and takes marks.
        RdItemPanel cell = new RdItemPanel(null, false, null);
        cell.addMouseListener(marker);
        cell.setGrid(isGrid());
        container.add(cell, new TableLayoutConstraints(col, row));
        return cell;
    }

    private void renumberFreeCells() {
        for (int col = 0; col < freeCells.size(); col++) {
            for (int row = 0; row < freeCells.get(col).size(); row++) {
                RdItemPanel cell = freeCells.get(col).get(row);
                if (cell != null) {
                    setConstraints(cell, new TableLayoutConstraints(col, row));
                }
            }
        }
    }

    /**
     * Maps TableLayout's size constants to XTYPE: PREFERRED gives 2, FILL 3, MINIMUM 4, and any
     * other size 1 (pixels).
     */
    private static int typeOf(double size) {
        if (size == PREFERRED) {
            return 2;
        }
        if (size == FILL) {
            return 3;
        }
        if (size == MINIMUM) {
            return 4;
        }
        return 1;
    }

    /**
     * Inverse of typeOf: type 2, 3 or 4 gives the constant, and a missing or other type gives the
     * pixels, or DEFAULT_SIZE without them. For example, type 1 with no pixels gives 60.
     */
    private static double sizeOf(Integer type, Number pixels) {
        if (type == null) {
            return pixels == null ? DEFAULT_SIZE : pixels.doubleValue();
        }
        return switch (type) {
            case 2 -> PREFERRED;
            case 3 -> FILL;
            case 4 -> MINIMUM;
            default -> pixels == null ? DEFAULT_SIZE : pixels.doubleValue();
        };
    }

    /**
     * True while this layout writes a column or row model, so the listeners' sizesFromModel calls
     * and nested model writes are skipped.
     */
    private boolean syncing;

    private void sizeToModel(ViewPanel panel, int index, double size, boolean insert) {
        if (panel == null || syncing) {
            return;
        }
        ViewModel model = panel.getViewModel();
        syncing = true;
        try {
            int row = index;
            if (insert) {
                // The new model row is moved down to the index by exchanges. If insertRow returns
                // 4 for rows 0 to 3 and the index is 1, row 4 is exchanged with 3, then 2, then 1,
                // and ends at 1.
                row = model.insertRow();
                for (int r = row; r > index; r--) {
                    model.exchangeRows(r, r - 1);
                }
                row = index;
            }
            ViewModels.setValueAtQuietly(model, typeOf(size), row, "XTYPE");
            // The TableLayout constants are negative, so they store no pixels; XTYPE alone says
            // which one applies.
            ViewModels.setValueAtQuietly(model, size >= 0 ? size : null, row, "XSIZE");
        } finally {
            syncing = false;
        }
    }

    private void removeFromModel(ViewPanel panel, int index) {
        // Skipped when the model has no row at the index.
        if (panel == null || syncing || index >= panel.getViewModel().getRowCount()) {
            return;
        }
        syncing = true;
        try {
            panel.getViewModel().deleteRow(index);
        } finally {
            syncing = false;
        }
    }

    /** Takes the sizes of the columns or rows as edited in their model. */
    private void sizesFromModel(ViewModel model, boolean columns) {
        if (syncing) {
            return;
        }
        int count = columns ? getNumColumn() : getNumRow();
        // Only rows present in both the layout and the model are applied; extra model rows are
        // ignored.
        for (int i = 0; i < Math.min(count, model.getRowCount()); i++) {
            Object type = ViewModels.getValueAtQuietly(model, i, "XTYPE");
            Object pixels = ViewModels.getValueAtQuietly(model, i, "XSIZE");
            // A non-number XTYPE counts as missing, so the pixels or DEFAULT_SIZE apply.
            double size = sizeOf(type instanceof Number number ? number.intValue() : null,
                    pixels instanceof Number number ? number : null);
            if (columns) {
                // TableLayout's single-index setter only changes the size, unlike the array
                // override here, which rebuilds the free cells and the model.
                super.setColumn(i, size);
            } else {
                super.setRow(i, size);
            }
        }
        container.revalidate();
        container.repaint();
    }

    // ---- elements

    /**
     * Shows the label or field of an element in the cells of the constraints.
     *
     * @return the cell of the element
     */
    RdItemPanel add(RdTableNode node, String css, boolean isLabel) {
        // The node must hold its label or component before add is called; a null component still
        // gives an empty cell.
        Component component = isLabel ? node.getLabel() : node.getComponent();
        RdItemPanel element = new RdItemPanel(node, isLabel, component);
        element.addMouseListener(marker);
        if (component != null) {
            component.addMouseListener(marker);
        }
        TableLayoutConstraints tlc = new TableLayoutConstraints(css);
        // Grows the grid until the constraints fit: a css ending at column 4 in a 3-column layout
        // adds columns 3 and 4.
        ensureSize(tlc.col2, tlc.row2);
        // Index 0 puts the element first among the container's children, which Swing paints last,
        // so it shows over the free cells beneath.
        container.add(element, tlc, 0);
        elements.add(element);
        node.setRdItemPanel(element, isLabel);
        ViewModel itemModel = node.getItemModel();
        // Skipped when the node has no model or its row is not found.
        int row = itemModel == null ? -1 : node.getItemRow(isLabel);
        if (row != -1) {
            ViewModels.setValueAtQuietly(itemModel, element, row, "ITEM_PANEL");
            ViewModels.setValueAtQuietly(itemModel, node, row, "TABLE_NODE");
        }
        return element;
    }

    private void ensureSize(int col, int row) {
        while (getNumColumn() <= col) {
            insertColumn(getNumColumn(), DEFAULT_SIZE);
        }
        while (getNumRow() <= row) {
            insertRow(getNumRow(), DEFAULT_SIZE);
        }
    }

    /** Removes the marked elements with their rows in the model of the elements. */
    void remove() {
        // Iterates over a copy, because remove takes cells out of elements.
        for (RdItemPanel element : new ArrayList<>(elements)) {
            if (element.isMarked()) {
                remove(element, true, true);
            }
        }
        // Afterwards all marks are cleared, on the remaining elements and on the free cells alike.
        demarkAll();
    }

    /**
     * Removes an element's cell.
     *
     * @param withPartner true to remove the other cell (label or field) of the element as well
     * @param withItemRows true to delete the element's rows in the model of the elements
     */
    void remove(RdItemPanel element, boolean withPartner, boolean withItemRows) {
        RdTableNode node = element.getNode();
        List<RdItemPanel> removed = new ArrayList<>();
        for (RdItemPanel candidate : elements) {
            // With the partner, every cell of the same node goes, so removing a field takes its
            // label along.
            if (candidate == element || withPartner && node != null && candidate.getNode() == node) {
                removed.add(candidate);
            }
        }
        if (withItemRows && node != null && node.getItemModel() != null) {
            ViewModel itemModel = node.getItemModel();
            Set<Integer> rows = new LinkedHashSet<>();
            for (boolean label : new boolean[] { true, false }) {
                int row = node.getItemRow(label);
                // Without the partner, only the rows of the sides whose cells are removed are
                // deleted.
                if (row != -1 && (withPartner || removed.stream().anyMatch(r -> r.isLabel() == label))) {
                    rows.add(row);
                }
            }
            // Deleted from the highest row down, so earlier deletions do not shift later ones:
            // rows 5 and 2 go as 5, then 2.
            rows.stream().sorted((a, b) -> b - a).forEach(itemModel::deleteRow);
        }
        for (RdItemPanel cell : removed) {
            container.remove(cell);
            elements.remove(cell);
        }
        repaintGui();
    }

    /** The constraints of a cell, as written in a description. */
    static String constraintsToString(TableLayoutConstraints tlc) {
        // Alignments other than left, center, right, top and bottom, such as FULL, are written as
        // f.
        String h = switch (tlc.hAlign) {
            case LEFT -> "l";
            case CENTER -> "c";
            case RIGHT -> "r";
            default -> "f";
        };
        String v = switch (tlc.vAlign) {
            case TOP -> "t";
            case CENTER -> "c";
            case BOTTOM -> "b";
            default -> "f";
        };
        // A single cell is written with two coordinates, a span with four. A left, centered cell
        // at column 2, row 3 gives 2,3,l,c; filled columns 1 to 2 of row 3 give 1,3,2,3,f,f.
        if (tlc.col1 == tlc.col2 && tlc.row1 == tlc.row2) {
            return tlc.col1 + "," + tlc.row1 + "," + h + "," + v;
        }
        return tlc.col1 + "," + tlc.row1 + "," + tlc.col2 + "," + tlc.row2 + "," + h + "," + v;
    }

    /** The elements of the form, in the order they were added. */
    List<RdItemPanel> getElements() {
        // Returns the list itself, not a copy.
        return elements;
    }

    // ---- marks

    /**
     * @return per column and row the cell shown there: the last added element covering it, else
     *         the free cell
     */
    RdItemPanel[][] getMap() {
        RdItemPanel[][] map = new RdItemPanel[getNumColumn()][getNumRow()];
        for (int col = 0; col < map.length; col++) {
            for (int row = 0; row < map[col].length; row++) {
                map[col][row] = freeCells.get(col).get(row);
            }
        }
        for (RdItemPanel element : elements) {
            TableLayoutConstraints tlc = getConstraints(element);
            // Spans reaching past the grid are cut at its edge.
            for (int col = tlc.col1; col <= tlc.col2 && col < map.length; col++) {
                for (int row = tlc.row1; row <= tlc.row2 && row < map[col].length; row++) {
                    map[col][row] = element;
                }
            }
        }
        return map;
    }

    private void mark(RdItemPanel cell, boolean add) {
        if (!add) {
            // A plain click leaves only this cell marked; a control-click toggles it and keeps the
            // other marks.
            demarkAll();
        }
        cell.setMarked(!add || !cell.isMarked());
        // The insert position is taken from the new marks before the tables and the listener see
        // them.
        getInsertPos();
        selectInTables();
        if (listener != null) {
            listener.selectionChanged();
        }
    }

    void demarkAll() {
        freeCells.forEach(column -> column.forEach(cell -> {
            if (cell != null) {
                cell.setMarked(false);
            }
        }));
        elements.forEach(element -> element.setMarked(false));
    }

    /**
     * Stores the marks by position, so they can be put back on a later map of the grid;
     * restoreSelection applies only the positions both grids have.
     */
    boolean[][] saveSelection() {
        RdItemPanel[][] map = getMap();
        boolean[][] selection = new boolean[map.length][];
        for (int col = 0; col < map.length; col++) {
            selection[col] = new boolean[map[col].length];
            for (int row = 0; row < map[col].length; row++) {
                selection[col][row] = map[col][row].isMarked();
            }
        }
        return selection;
    }

    void restoreSelection(boolean[][] selection) {
        demarkAll();
        RdItemPanel[][] map = getMap();
        for (int col = 0; col < Math.min(map.length, selection.length); col++) {
            for (int row = 0; row < Math.min(map[col].length, selection[col].length); row++) {
                if (selection[col][row]) {
                    map[col][row].setMarked(true);
                }
            }
        }
        getInsertPos();
    }

    /**
     * Takes the first marked cell (by row, then column) as insert position; -1 if none is marked.
     */
    void getInsertPos() {
        insertCol = -1;
        insertRow = -1;
        RdItemPanel[][] map = getMap();
        // Searches row by row, leftmost first, and stops at the first hit. With marks at column 3
        // of row 0 and column 0 of row 1, the insert position is column 3, row 0.
        for (int row = 0; row < getNumRow() && insertCol < 0; row++) {
            for (int col = 0; col < getNumColumn(); col++) {
                if (map[col][row].isMarked()) {
                    insertCol = col;
                    insertRow = row;
                    break;
                }
            }
        }
    }

    int getInsertCol() {
        return insertCol;
    }

    int getInsertRow() {
        return insertRow;
    }

    /**
     * @return the cells of the given size at the insert position if they are all free, else null
     */
    TableLayoutConstraints getSlot(int cols, int rows) {
        // The slot starts at the insert position. At column 1, row 2, a 2 by 1 slot covers columns
        // 1 and 2 of row 2; it is null if column 2 does not exist or an element covers either
        // cell.
        getInsertPos();
        if (insertCol < 0) {
            return null;
        }
        // Refreshes the snapshot, since pIsFree reads it.
        pGetFree();
        int col2 = insertCol + cols - 1;
        int row2 = insertRow + rows - 1;
        if (col2 >= getNumColumn() || row2 >= getNumRow() || !pIsFree(insertCol, col2, insertRow, row2)) {
            return null;
        }
        return new TableLayoutConstraints(insertCol, insertRow, col2, row2, FULL, FULL);
    }

    /** Records which cells no element covers, for {@link #pIsFree}. */
    void pGetFree() {
        free = new boolean[getNumColumn()][getNumRow()];
        for (boolean[] column : free) {
            Arrays.fill(column, true);
        }
        for (RdItemPanel element : elements) {
            TableLayoutConstraints tlc = getConstraints(element);
            for (int col = tlc.col1; col <= tlc.col2 && col < free.length; col++) {
                for (int row = tlc.row1; row <= tlc.row2 && row < free[col].length; row++) {
                    free[col][row] = false;
                }
            }
        }
    }

    /**
     * Lets a caller change the snapshot cell by cell; positions outside it are ignored.
     */
    void pSetFree(int col, int row, boolean isFree) {
        if (col >= 0 && col < free.length && row >= 0 && row < free[col].length) {
            free[col][row] = isFree;
        }
    }

    boolean pIsFree(int col1, int col2, int row1, int row2) {
        // Negative starts, columns past the snapshot and rows past its end all count as not free.
        if (col1 < 0 || row1 < 0 || col2 >= free.length) {
            return false;
        }
        for (int col = col1; col <= col2; col++) {
            for (int row = row1; row <= row2; row++) {
                if (row >= free[col].length || !free[col][row]) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- sizes of the marked elements

    void extendRight() {
        resizeMarked(0, 0, 1, 0);
    }

    void shrinkLeft() {
        resizeMarked(0, 0, -1, 0);
    }

    void extendDown() {
        resizeMarked(0, 0, 0, 1);
    }

    void shrinkUp() {
        resizeMarked(0, 0, 0, -1);
    }

    /**
     * The four commands pass 0 for dcol1 and drow1, so they only move col2 or row2.
     */
    private void resizeMarked(int dcol1, int drow1, int dcol2, int drow2) {
        pGetFree();
        for (RdItemPanel element : elements) {
            if (!element.isMarked()) {
                continue;
            }
            TableLayoutConstraints tlc = getConstraints(element);
            int col2 = tlc.col2 + dcol2;
            int row2 = tlc.row2 + drow2;
            // Skips elements that would shrink below one cell or grow past the grid.
            if (col2 < tlc.col1 || row2 < tlc.row1 || col2 >= getNumColumn() || row2 >= getNumRow()) {
                continue;
            }
            // Growing needs the new column or row strip to be free across the element's current
            // span; shrinking needs no check.
            if ((dcol2 > 0 && !pIsFree(col2, col2, tlc.row1, tlc.row2))
                    || (drow2 > 0 && !pIsFree(tlc.col1, tlc.col2, row2, row2))) {
                continue;
            }
            tlc.col1 += dcol1;
            tlc.row1 += drow1;
            tlc.col2 = col2;
            tlc.row2 = row2;
            setConstraints(element, tlc);
            RdTableNode node = element.getNode();
            if (node != null && node.getItemModel() != null) {
                int row = node.getItemRow(element.isLabel());
                if (row != -1) {
                    // The new place is written into the element's model row as well.
                    SimpleRdTableNode.writeCss(constraintsToString(tlc), node.getItemModel(), row);
                }
            }
        }
        repaintGui();
    }

    // ---- tables and painting

    /** Selects the rows of the marked columns, rows and elements in the builder's tables. */
    void selectInTables() {
        // Every marked cell in the map adds its column, its row and, for an element, its model
        // row; the sets drop the repeats that spans produce.
        RdItemPanel[][] map = getMap();
        Set<Integer> cols = new LinkedHashSet<>();
        Set<Integer> rows = new LinkedHashSet<>();
        Set<Integer> items = new LinkedHashSet<>();
        for (int col = 0; col < map.length; col++) {
            for (int row = 0; row < map[col].length; row++) {
                if (map[col][row].isMarked()) {
                    cols.add(col);
                    rows.add(row);
                    RdTableNode node = map[col][row].getNode();
                    if (node != null && node.getItemModel() != null) {
                        int itemRow = node.getItemRow(map[col][row].isLabel());
                        if (itemRow != -1) {
                            items.add(itemRow);
                        }
                    }
                }
            }
        }
        select(colPanel, cols);
        select(rowPanel, rows);
        select(itemPanel, items);
    }

    private static void select(ViewPanel panel, Set<Integer> rows) {
        if (panel == null) {
            return;
        }
        panel.clearSelection();
        // Model rows are converted to view rows because the table may be sorted or filtered; rows
        // not in the model or not shown are skipped.
        panel.getOptionalJTable().ifPresent(table -> rows.stream()
                .filter(row -> row < panel.getViewModel().getRowCount())
                .forEach(row -> {
                    int viewRow = table.convertRowIndexToView(row);
                    if (viewRow != -1) {
                        table.addRowSelectionInterval(viewRow, viewRow);
                    }
                }));
        if (rows.isEmpty()) {
            ViewPanels.selectModelRowOf(panel, -1);
        }
    }

    private boolean isGrid() {
        // The grid shows unless the first row of the options model holds Boolean.FALSE in GRID;
        // with no model, or an empty one, it shows.
        return optionsModel == null || optionsModel.getRowCount() == 0
                || !Boolean.FALSE.equals(ViewModels.getValueAtQuietly(optionsModel, 0, "GRID"));
    }

    /** Lays the form out again and shows the outlines of the free cells as the options say. */
    void repaintGui() {
        boolean grid = isGrid();
        freeCells.forEach(column -> column.forEach(cell -> {
            if (cell != null) {
                cell.setGrid(grid);
            }
        }));
        container.revalidate();
        container.repaint();
        // The dialog is validated only while it is shown.
        if (dialog != null && dialog.isVisible()) {
            dialog.validate();
        }
    }

    void setFocus() {
        container.requestFocusInWindow();
    }

    XmlToRdOptions getOptions() {
        return options;
    }
}
