/*
 * Gives each table cell a tool tip showing its value's text, used only when the base table yields
 * no tool tip of its own for that point.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table of the framework: cells show their full text as tool tip.
 */
public class XJTable extends JTable {

	private static final long serialVersionUID = 1L;

	public XJTable() {
		super();
	}

	public XJTable(TableModel model) {
		super(model);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		final String own = super.getToolTipText(event);
		if (own != null) {
			return own;
		}
		final int row = rowAtPoint(event.getPoint());
		final int column = columnAtPoint(event.getPoint());
		// A point outside every row or column gives -1, so no cell is read there.
		if (row < 0 || column < 0) {
			return null;
		}
		final Object value = getValueAt(row, column);
		return value == null || value.toString().isEmpty() ? null : value.toString();
	}
}
