/*
 * Extends a sortable table so that row height follows a scaled table font, test mode adds a header
 * popup for showing column widths, and tooltips, cell editors and cell renderers are looked up
 * through TableUtil first. Each constructor delegates to the two-argument one, so the font scaling
 * and the test-mode menu apply to every instance. Editors and renderers fall back to the inherited
 * lookup in different ways.
 */
package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.SortedJTable;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.gui.action.ColWidthDisplayAction;

import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * SortedJTable erzeugt mit dem uuebergebenen TableModel ein JTable mit
 * vorgeschaltenem TableRowSorter, der TableModel ist.
 *
 */
public class SortedJTableX extends SortedJTable {
    private static final long serialVersionUID = 93965390678107317L;

    /**
     * An empty DefaultTableModel is used and sorting is on.
     */
    public SortedJTableX()
    {
        this(new DefaultTableModel(), true);
    }

    public SortedJTableX(boolean sortable)
    {
        this(new DefaultTableModel(), sortable);
    }

    public SortedJTableX(TableModel dm)
    {
        this(dm, true);
    }

    public SortedJTableX(TableModel dm, boolean sortable)
    {
        super(dm, sortable);
        // The look-and-feel default font is compared with the current default font so that row
        // height grows or shrinks with any font scaling set in UIManager.
        Font defaultFont = UIManager.getLookAndFeelDefaults().getFont("Table.font");
        Font font = UIManager.getDefaults().getFont("Table.font");
        if (font != null && defaultFont != null && font.equals(defaultFont) == false) {
            // The ratio of the two font sizes scales the current row height, rounded up. For
            // example, with a default of 12 pt and a current 15 pt font, the factor is 1.25 and a
            // row height of 16 becomes 20.
            float factor = font.getSize2D() / defaultFont.getSize2D();
            int rowHeight = (int) Math.ceil(getRowHeight() * factor);
            setRowHeight(rowHeight);
        }
        // The column-width popup is only attached in test mode. It opens from the table header,
        // not from the cells.
        if (AppSettings.getInstance().isTestMode()) {
            JPopupMenu menu = new JPopupMenu();
            menu.add(new ColWidthDisplayAction(this));
            getTableHeader().addMouseListener(new ExtendedMouseAdapter(menu, null));
        }
    }

    /**
     * Liefer Tooltip für die Zelle anhand der ToolTipRenderer.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
        // The cell tooltip comes entirely from TableUtil, with no fallback to the inherited
        // tooltip.
        return TableUtil.getTableCellToolTip(this, event);
    }

    /**
     * Erzeuge TabelHeader, der den Tooltip über {@link TableUtil#getTableHeaderToolTip} liefert.
     */
    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        // The header is created over this table's column model. Its tooltip is resolved per column
        // by TableUtil.
        return new JTableHeader(columnModel)
        {
            private static final long serialVersionUID = -7273879266523517L;


            @Override
            public String getToolTipText(MouseEvent event)
            {
                return TableUtil.getTableHeaderToolTip(this, event);
            }
        };
    }

    /**
     * Prüfe auf einen registrierten CellEditor für angefragte Spalte.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column)
    {
        TableCellEditor e = TableUtil.getCellEditor(this, row, column);
        // A registered editor wins. Without one, the inherited editor is used only if TableUtil
        // allows default editors, otherwise null is returned.
        return (e == null && TableUtil.useDefaultCellEditor(this)) ? super.getCellEditor(row, column) : e;
    }

    /**
     * Prüfe auf einen registrierten CellRenderer für angefragte Spalte.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        TableCellRenderer r = TableUtil.getCellRenderer(this, row, column);
        // Renderers, unlike editors, always fall back to the inherited renderer when none is
        // registered.
        return r == null ? super.getCellRenderer(row, column) : r;
    }

}
