/*
 * Builds a table cell's component in stages: it takes the column renderer from the ViewModel's
 * column description or falls back to plain text, then sets alignment, opacity, border, colours
 * and font on the resulting component. The background comes from the selection first, then the
 * model's cell colour, then the switch band, then the table. The last rendered table is kept in a
 * static field shared by all instances.
 */
package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import xcnf.core.view.model.ViewModel;

/**
 * Default renderer of the cells of a view table: the text or component comes from the renderer of
 * the column description, colours and alignment from the view model. With switch rendering
 * groups of {@code switchSize} rows are shown alternately with {@link #SWITCH_COLOR}.
 */
public class XcnfRenderer extends XcnfDefaultRenderer {

	/**
	 * Colour of a cell without a colour of its own.
	 */
	public static final Color NONE_COLOR = Color.WHITE;

	/**
	 * Colour of the rows marked by switch rendering.
	 */
	public static final Color SWITCH_COLOR = new Color(0xE8, 0xEE, 0xF6);

	private static final Border NORMAL_BORDER = new EmptyBorder(1, 2, 1, 2);

	private static JTable lasttable;

	private boolean switchRendering;

	private int switchSize = 1;

	public XcnfRenderer() {
		this(false, 1);
	}

	public XcnfRenderer(final boolean switchRendering, final int switchSize) {
		setSwitchRendering(switchRendering, switchSize);
		setBorder(NORMAL_BORDER);
	}

	protected XcnfRenderer(final XcnfRenderer original) {
		super(original);
		this.switchRendering = original.switchRendering;
		this.switchSize = original.switchSize;
	}

	@Override
	public CellRenderer makeClone() {
		return new XcnfRenderer(this);
	}

	/**
	 * @return the table rendered last
	 */
	public static JTable getLasttable() {
		return lasttable;
	}

	public final void setSwitchRendering(final boolean switchRendering, final int switchSize) {
		this.switchRendering = switchRendering;
		// Sizes below one are raised to one, which also keeps the division in backgroundOf from
		// dividing by zero.
		this.switchSize = Math.max(1, switchSize);
	}

	/**
	 * @return the border of a cell without focus
	 */
	protected final Border getNormalBorder() {
		return NORMAL_BORDER;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		lasttable = table;
		final int modelRow = table.convertRowIndexToModel(row);
		final int modelColumn = table.convertColumnIndexToModel(column);
		// A model that is not a ViewModel gets no column renderer and no model colours, only the
		// table's own.
		final ViewModel model = table.getModel() instanceof ViewModel viewModel ? viewModel : null;
		final CellRenderer columnRenderer = (model == null || modelColumn < 0) ? null
				: model.getColumnDesc(modelColumn).getRenderer();

		final Component component;
		// A null value reaches the column renderer only if that renderer renders nulls, as
		// BooleanRenderer does; otherwise it becomes empty text on this renderer's own label.
		if (columnRenderer != null && (value != null || columnRenderer.renderNull())) {
			component = columnRenderer.getModelCellRendererComponent(model, value, modelRow, modelColumn);
		} else {
			setText(value == null ? "" : value.toString());
			component = getLabel();
		}

		if (component instanceof JLabel label) {
			// Only labels are aligned, so other components such as a check box keep their own
			// alignment.
			label.setHorizontalAlignment(alignmentOf(model, modelColumn, columnRenderer, value));
		}
		if (component instanceof JComponent jComponent) {
			jComponent.setOpaque(true);
			jComponent.setBorder(hasFocus ? focusBorder() : NORMAL_BORDER);
		}
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		} else {
			component.setBackground(backgroundOf(table, model, row, modelRow, modelColumn));
			component.setForeground(model == null ? table.getForeground()
					: model.getForegroundColor(modelRow, modelColumn).orElse(table.getForeground()));
		}
		component.setFont(table.getFont());
		return component;
	}

	private static int alignmentOf(final ViewModel model, final int modelColumn, final CellRenderer columnRenderer,
			final Object value) {
		final int alignment = model == null ? SwingConstants.LEADING : model.getAlignment(modelColumn);
		// Leading alignment on a numeric column or value becomes right; e.g. an Integer in a
		// column left at LEADING is right-aligned, while an explicit CENTER is kept.
		if (alignment == SwingConstants.LEADING
				&& ((columnRenderer != null && columnRenderer.isNumber()) || value instanceof Number)) {
			return SwingConstants.RIGHT;
		}
		return alignment;
	}

	private Color backgroundOf(final JTable table, final ViewModel model, final int row, final int modelRow,
			final int modelColumn) {
		final Color color = model == null ? NONE_COLOR : model.getTableColor(modelRow, modelColumn);
		// White counts as no colour, so a cell the model colours white still gets the switch band.
		if (color != null && !NONE_COLOR.equals(color)) {
			return color;
		}
		// row is the view row, so the bands follow the sorted order; with switchSize 2, rows 2 and
		// 3 are banded (2/2 = 1, 3/2 = 1) while rows 0, 1, 4 and 5 are not.
		if (switchRendering && (row / switchSize) % 2 == 1) {
			return SWITCH_COLOR;
		}
		return table.getBackground();
	}

	private static Border focusBorder() {
		// Falls back to the normal border when the look and feel defines no focus border.
		final Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
		return border != null ? border : NORMAL_BORDER;
	}
}
