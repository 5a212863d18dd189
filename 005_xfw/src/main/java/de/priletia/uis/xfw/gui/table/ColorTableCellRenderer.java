/*
 * Renders a cell with its column's own renderer or the table's default renderer, then overrides
 * that component's colours. Unselected cells get the fixed colours where set and the table's
 * colours otherwise. Selected cells use swapped colours when only one colour was given.
 */
package de.priletia.uis.xfw.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColorTableCellRenderer implements TableCellRenderer {
    private final Color mForeground;
    private final Color mBackground;

    public ColorTableCellRenderer(final Color foreground) {
        // Background stays null, so the table background is used for unselected cells.
        this(foreground, null);
    }

    public ColorTableCellRenderer(final Color foreground, final Color background) {
        mForeground = foreground;
        mBackground = background;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row,
            final int column) {
        final TableColumn tableColumn = table.getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn.getCellRenderer();
        if (renderer == null)
            renderer = table.getDefaultRenderer(table.getColumnClass(column));
        // The delegate's component is recoloured on every call, because it may be shared between
        // cells.
        final Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (isSelected) {
            comp.setForeground(getSelectionForeground(table));
            comp.setBackground(getSelectionBackground(table));
        } else {
            comp.setForeground(mForeground != null ? mForeground : table.getForeground());
            comp.setBackground(mBackground != null ? mBackground : table.getBackground());
        }
        return comp;
    }

    protected Color getSelectionForeground(final JTable table) {
        // With only a background given, a selected cell's text takes that background colour;
        // otherwise the table's selection foreground is used.
        if (mBackground != null && (mForeground == null))
            return mBackground;
        return table.getSelectionForeground();
    }

    protected Color getSelectionBackground(final JTable table) {
        // With only a foreground (say red) given, a selected cell is painted with a red background
        // instead of the table's selection background.
        if (mForeground != null && (mBackground == null))
            return mForeground;
        return table.getSelectionBackground();
    }

}
