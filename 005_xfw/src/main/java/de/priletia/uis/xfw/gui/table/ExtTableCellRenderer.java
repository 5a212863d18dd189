/*
 * Wraps a cell renderer and adjusts its component after rendering. The wrapped renderer is either
 * the one given to the constructor or is looked up per call from the column or the table default.
 * Afterwards an optional font style is applied, and JLabel text containing newlines is turned into
 * HTML with one line per row. Subclasses can change each HTML line through modifyHTMLLine.
 */
package de.priletia.uis.xfw.gui.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ExtTableCellRenderer implements TableCellRenderer {

    private final TableCellRenderer mRenderer;
    /**
     * A negative value leaves the font unchanged; otherwise it is a Font style constant applied to
     * each rendered component.
     */
    private int mFontStyle = -1;
    /**
     * On by default; when false, newline text is left as the delegate set it.
     */
    private boolean mEnableMultiLine = true;

    private static final char lineSep = '\n';

    public ExtTableCellRenderer() {
        mRenderer = null;
    }

    public ExtTableCellRenderer(final TableCellRenderer renderer) {
        mRenderer = renderer;
    }

    public final boolean isEnableMultiLine() {
        return mEnableMultiLine;
    }

    public final void setEnableMultiLine(boolean enableMultiLine) {
        mEnableMultiLine = enableMultiLine;
    }

    public final int getFontStyle() {
        return mFontStyle;
    }

    public final void setFontStyle(int fontStyle) {
        mFontStyle = fontStyle;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        /*
         * Determine renderer to use
         */
        TableCellRenderer renderer = mRenderer;
        if (renderer == null)
            renderer = getTableCellRenderer(table, column);

        final Component comp = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        /*
         * enhance font
         */
        if (mFontStyle >= 0) {
            final Font font = comp.getFont();
            // deriveFont is called only when the style differs, which avoids creating a new Font
            // on every paint.
            if (font != null && font.getStyle() != mFontStyle) {
                comp.setFont(font.deriveFont(mFontStyle));
            }
        }
        /*
         * multiline cells (only supported by JLabels)
         */
        if (mEnableMultiLine && comp instanceof JLabel) {
            final String s = ((JLabel) comp).getText();
            if (s != null && s.indexOf(lineSep) >= 0) {
                // split drops trailing empty strings, so "a\n" yields one line and an empty label
                // row is not added for a final newline.
                final String[] lines = s.split(String.valueOf(lineSep));
                StringBuilder text = new StringBuilder("<HTML>");
                int lineNr = 0;
                for (String line : lines) {
                    // Angle brackets are escaped so cell text is not read as HTML tags; for
                    // example "a<b\nc" becomes <HTML>a&lt;b<br/>c<br/></HTML>.
                    line = line.replace(">", "&gt;");
                    line = line.replace("<", "&lt;");
                    // The hook receives the already escaped line and its zero-based index.
                    line = modifyHTMLLine(line, lineNr);
                    text.append(line).append("<br/>");
                    ++lineNr;
                }
                final String newText = text.append("</HTML>").toString();
                if (!newText.equals(s)) {
                    ((JLabel) comp).setText(newText);
                }
            }
        }
        return comp;
    }

    /**
     * Default returns the line unchanged; an override may add HTML markup around it.
     */
    protected String modifyHTMLLine(String line, int lineNr) {
        return line;
    }

    /**
     * The column's own renderer takes precedence; otherwise the table's default renderer for the
     * column's class is used.
     */
    public TableCellRenderer getTableCellRenderer(final JTable table, final int column) {
        final TableColumn tableColumn = table.getColumnModel().getColumn(column);
        TableCellRenderer renderer = tableColumn.getCellRenderer();
        if (renderer == null)
            renderer = table.getDefaultRenderer(table.getColumnClass(column));
        return renderer;
    }

}
