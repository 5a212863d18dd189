package xcnf.core.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer of table header cells that hands the rendering on to another renderer (usually the
 * header's default one); subclasses change the rendered component.
 */
public abstract class AbstractTableHeaderCellRenderer implements TableCellRenderer {

	private final TableCellRenderer delegate;

	/**
	 * @param delegate the renderer the rendering is handed on to
	 */
	protected AbstractTableHeaderCellRenderer(TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return the renderer the rendering is handed on to
	 */
	protected final TableCellRenderer delegate() {
		return delegate;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// By default the delegate's component comes back unchanged. Subclasses override this, call
		// it, and change the returned component.
		return delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
