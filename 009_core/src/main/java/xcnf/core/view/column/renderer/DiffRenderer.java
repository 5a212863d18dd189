package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Table renderer that marks the cells of one row whose values differ from a compared row.
 */
public final class DiffRenderer extends XcnfRenderer {

	/**
	 * Background of a differing cell.
	 */
	static final Color DIFF_COLOR = new Color(0xFF, 0xC8, 0x64);

	/**
	 * -1 matches no model row, so nothing is marked until setDiff is called.
	 */
	private int diffRow = -1;

	private boolean[] diff;

	public DiffRenderer() {
		super();
	}

	private DiffRenderer(final DiffRenderer original) {
		super(original);
		this.diffRow = original.diffRow;
		// The array is copied, so the clone's marks don't follow later changes to the original's.
		this.diff = original.diff == null ? null : original.diff.clone();
	}

	@Override
	public CellRenderer makeClone() {
		return new DiffRenderer(this);
	}

	/**
	 * Marks the cells of a model row.
	 *
	 * @param modelRow the row to mark, -1 for none
	 * @param diff     per model column whether the value differs
	 */
	public void setDiff(final int modelRow, final boolean[] diff) {
		this.diffRow = modelRow;
		// Copied, so later changes to the caller's array have no effect until setDiff is called
		// again.
		this.diff = diff == null ? null : diff.clone();
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Row and column are compared as model indices, so the marks stay on the same cells after
		// sorting or column moves.
		final int modelRow = table.convertRowIndexToModel(row);
		final int modelColumn = table.convertColumnIndexToModel(column);
		// Columns beyond the array's end are never marked. The marking runs after super, so it
		// also replaces selection colours.
		if (diff != null && modelRow == diffRow && modelColumn >= 0 && modelColumn < diff.length && diff[modelColumn]) {
			component.setBackground(DIFF_COLOR);
			component.setForeground(Color.BLACK);
		}
		return component;
	}
}
