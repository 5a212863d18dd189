package xcnf.core.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table header cells like the look and feel's header: centered text with the header's
 * font, colours and border. HTML labels are shown as they are.
 */
public class DefaultTableHeaderCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public DefaultTableHeaderCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		// Opaque, so the header background colour is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passed as unselected and unfocused, so a header cell never takes the table's selection
		// look.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		// The table may be null. Then the renderer's own font and colours stay.
		if (table != null && table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
			setForeground(table.getTableHeader().getForeground());
			setBackground(table.getTableHeader().getBackground());
		}
		// The border is read from the UI defaults on every call, so it follows a change of look
		// and feel.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
