/*
 * Table for non-emerging views whose header cells show the column text plus an ascending or
 * descending icon on the column the table is sorted by. The text is grey when the renderer is
 * disabled. Header text containing line breaks becomes centered HTML so each line shows on its own
 * row. A single label is configured once and returned for every header cell.
 */
package xcnf.core.view.table;

import com.google.common.html.HtmlEscapers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

public class SimpleViewTable extends AbstractViewTable {

    private static final long serialVersionUID = 1;

    /**
     * Icons are loaded once from resources next to AbstractViewTable, not next to this class.
     */
    private static final Icon ASCENDING_ICON = new ImageIcon(AbstractViewTable.class.getResource("AscendSort.gif"));

    private static final Icon DESCENDING_ICON = new ImageIcon(AbstractViewTable.class.getResource("DescendSort.gif"));

    public SimpleViewTable(ViewModel viewModel, GridColumnModel gridColumnModel, boolean sortable) {
        super(viewModel, gridColumnModel, sortable);
    }

    @Override
    protected final boolean isEmerging() {
        return false;
    }

    @Override
    protected TableCellRenderer createTableHeaderRenderer() {
        return new CustomHeaderRenderer();
    }

    @Override
    public void configure() {
        configure(false, true);
    }

    /**
     * An inner class, so it reads the enclosing table's columnToSort and ascendingSort at render
     * time.
     */
    private final class CustomHeaderRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1;

        final JLabel headerLabel;

        CustomHeaderRenderer() {
            headerLabel = new JLabel();
            headerLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
            headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
            headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            // This later call overrides the BOTTOM position set above, leaving the text vertically
            // centered beside the icon.
            headerLabel.setVerticalTextPosition(SwingConstants.CENTER);

            headerLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

            JLabel top = new JLabel();
            top.setHorizontalAlignment(SwingConstants.CENTER);
            top.setHorizontalTextPosition(SwingConstants.RIGHT);
            top.setVerticalTextPosition(SwingConstants.CENTER);
            panel.add(top, BorderLayout.WEST);

            JLabel iconLabel = new JLabel();
            panel.add(iconLabel, BorderLayout.EAST);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int col) {

            // A null header value renders as empty text.
            String v = Objects.toString(value, "");
            // multi-line header texts are rendered as centered HTML
            if (v.indexOf('\n') != -1) {
                // Escaping comes first so characters such as & or < in the title show literally
                // and the tags and entities added next stay intact; "Net sum\nA&B" becomes
                // "<html><center>Net&nbsp;sum<br>A&amp;B</center></html>".
                v = HtmlEscapers.htmlEscaper().escape(v);
                v = "<html><center>" + v.replace("\n", "<br>").replace(" ", "&nbsp;") + "</center></html>";
            }

            headerLabel.setText(v);
            // isEnabled here is the renderer's own state, not the table's.
            headerLabel.setForeground(isEnabled() ? (Color.BLACK) : (Color.GRAY));
            // The view index is converted to the model index so the icon stays on the sorted
            // column after columns are moved.
            headerLabel.setIcon(table.convertColumnIndexToModel(col) == columnToSort ? getSortIcon() : null);
            return headerLabel;
        }

        private Icon getSortIcon() {
            return ascendingSort ? ASCENDING_ICON : DESCENDING_ICON;
        }
    }
}
