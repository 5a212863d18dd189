/*
 * Swing table that sets up row sorting, header sort arrows, tooltips, and per-cell editors and
 * renderers looked up through TableUtil. JTable's own constructors call setModel, so init runs
 * during construction and again for each new model. setModel clears the old sorter and lets JTable
 * rebuild the columns. init then gives every column a shared header renderer and installs a fresh
 * TableRowSorterX. columnAdded handles columns added later, and the header renderer reads the
 * current sort keys on each paint to choose its arrow.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.SortedJTable;
import de.priletia.uis.fw.util.DefaultComparator;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Extended JTable with:
 *  - column ordering
 *  - row sorting
 *  - custom column header renderer
 *  - display of tooltip in cells (derived from render)
 */
@Deprecated
public class JTableX extends JTable {

    private static final long serialVersionUID = 3747493309531500015L;

    public JTableX() {
        super();
    }

    public JTableX(TableModel model) {
        super(model);
    }

    @Override
    public void setModel(TableModel dataModel) {
        // Drops the sorter built for the previous model. While super.setModel auto-creates
        // columns, columnAdded then finds no sorter and returns early, which leaves sorter setup
        // to init.
        setRowSorter(null);
        super.setModel(dataModel);
        init();
    }

    /**
     * Sets the header renderers first. Then every model column from 0 to getColumnCount()-1 gets
     * DefaultComparator and is made sortable; for example, a 3-column model sets up indices 0, 1
     * and 2.
     */
    private final void init() {

        initColumnHeaderRenderer();

        TableModel model = getModel();
        TableRowSorter<? extends TableModel> sorter = new TableRowSorterX<>(this, model);
        for (int i = 0; i < model.getColumnCount(); i++) {
            sorter.setComparator(i, DefaultComparator.getInstance());
            sorter.setSortable(i, true);
        }
        setRowSorter(sorter);
    }

    /**
     * One renderer instance is shared by all current columns. Columns created later do not have
     * it, so columnAdded calls this method again.
     */
    private void initColumnHeaderRenderer() {

        TableCellRenderer renderer = new CustomHeaderRenderer();
        Enumeration<TableColumn> cc = getColumnModel().getColumns();
        while (cc.hasMoreElements()) {
            TableColumn col = cc.nextElement();
            col.setHeaderRenderer(renderer);
        }
    }

    @Override
    public String getToolTipText(MouseEvent event) {

        // Erstellt auf der Basis des Renderes einen Tool Tip and zeigt ihn an.
        return TableUtil.getTableCellToolTip(this, event);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {

        // Ersetzte den Standardheader durch einen Header mit eigenem Tooltip Mechanismus
        return new JTableHeader(columnModel) {

            private static final long serialVersionUID = -7273879266523517L;

            @Override
            public String getToolTipText(MouseEvent event) {

                // Erstellt auf der Basis des Renderes einen Tool Tip and zeigt ihn an.
                return TableUtil.getTableHeaderToolTip(this, event);
            }
        };
    }

    /**
     * An editor from TableUtil takes priority. If there is none, JTable's default is used only
     * when useDefaultCellEditor allows it. Otherwise null is returned, and JTable.editCellAt then
     * refuses to edit the cell.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {

        // check if we have any custom editor object
        TableCellEditor e = TableUtil.getCellEditor(this, row, column);
        return e == null && TableUtil.useDefaultCellEditor(this) ? super.getCellEditor(row, column) : e;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        // check if we have any custom render object
        TableCellRenderer r = TableUtil.getCellRenderer(this, row, column);
        return r == null ? super.getCellRenderer(row, column) : r;
    }

    /**
     * Columns added after a sorter exists are set at the event's target index, and the shared
     * header renderer is reapplied to all columns.
     */
    @Override
    public void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);

        @SuppressWarnings("unchecked")
        TableRowSorter<? extends TableModel> sorter = (TableRowSorter<? extends TableModel>) getRowSorter();
        if (sorter == null) {
            return;
        }

        sorter.setComparator(e.getToIndex(), DefaultComparator.getInstance());
        sorter.setSortable(e.getToIndex(), true);

        initColumnHeaderRenderer();
    }

    /**
     * Reuses one JLabel for every header cell, so the icon must be set or cleared on each call.
     * The icons are static and loaded once from resources next to SortedJTable.
     */
    private static final class CustomHeaderRenderer implements TableCellRenderer {

        private final JLabel renderer = new JLabel();
        private static final Icon ASCENDING = new ImageIcon(SortedJTable.class.getResource("up.gif"));
        private static final Icon DESCENDING = new ImageIcon(SortedJTable.class.getResource("down.gif"));

        public CustomHeaderRenderer() {
            renderer.setHorizontalAlignment(SwingConstants.CENTER);
            renderer.setHorizontalTextPosition(SwingConstants.RIGHT);
            renderer.setVerticalTextPosition(SwingConstants.CENTER);
            renderer.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int col) {
            renderer.setText(value.toString());

            RowSorter<? extends TableModel> sorter = table.getRowSorter();
            if (sorter == null) {
                renderer.setIcon(null);
                return renderer;
            }
            List<? extends RowSorter.SortKey> sortKeys = sorter.getSortKeys();
            // Only the primary sort key is marked, and the view column is converted to a model
            // index before comparing. For example, if model column 0 is dragged to view position
            // 2, header 2 gets the arrow when sorting by column 0. An ascending sort shows
            // ASCENDING and any other order shows DESCENDING.
            Icon currentIcon = (!sortKeys.isEmpty()
                    && table.convertColumnIndexToModel(col)
                    == sortKeys.get(0).getColumn())
                    ? (sortKeys.get(0).getSortOrder() == SortOrder.ASCENDING
                            ? ASCENDING
                            : DESCENDING)
                    : null;
            renderer.setIcon(currentIcon);
            return renderer;
        }
    }
}
