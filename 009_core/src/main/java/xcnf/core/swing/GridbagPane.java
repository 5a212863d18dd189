package xcnf.core.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel of label/field pairs in a grid: each row holds the set number of pairs, a field may
 * span several pairs and several lines. The fields share the width by the weights of their
 * columns; columns may get header labels.
 */
public class GridbagPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Insets LABEL_INSETS = new Insets(2, 4, 2, 4);
	private static final Insets FIELD_INSETS = new Insets(2, 0, 2, 8);

	private int columns = 1;
	private int[] weights;
	private int headerColumn;
	private int column;
	private int row;
	private int nextRow;

	public GridbagPane() {
		super(new GridBagLayout());
	}

	/**
	 * @param columns the number of label/field pairs per row
	 */
	public void setColumns(int columns) {
		// At least one pair per row.
		this.columns = Math.max(1, columns);
	}

	/**
	 * @param weights the horizontal weights of the columns' fields
	 */
	public void setWeights(int[] weights) {
		this.weights = weights == null ? null : weights.clone();
	}

	private double weightOf(int firstColumn, int span) {
		double weight = 0;
		for (int c = firstColumn; c < firstColumn + span; c++) {
			// A column without a weight, or all columns when no weights are set, counts as 1.
			weight += weights == null || c >= weights.length ? 1 : weights[c];
		}
		return weight;
	}

	/**
	 * Puts a header above the field of the next column.
	 *
	 * @param header the header
	 */
	public void setColumnHeader(Component header) {
		final GridBagConstraints constraints = new GridBagConstraints();
		// Each pair takes two grid columns, the label at 2c and the field at 2c+1. The header sits
		// over the field column of row 0.
		constraints.gridx = 2 * headerColumn + 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = FIELD_INSETS;
		add(header, constraints);
		headerColumn++;
		// Headers take row 0, so items move down to start at row 1 at the earliest.
		row = Math.max(row, 1);
		nextRow = Math.max(nextRow, 1);
	}

	/**
	 * Adds a label/field pair in the next column.
	 *
	 * @param label the label, may be {@code null}
	 * @param field the field
	 * @param lines the number of lines the field takes
	 */
	public void addItem(Component label, Component field, int lines) {
		addItem(label, field, lines, 1);
	}

	/**
	 * Adds a label/field pair in the next column.
	 *
	 * @param label the label, may be {@code null}
	 * @param field the field
	 * @param lines the number of lines the field takes
	 * @param span the number of columns the pair takes
	 */
	public void addItem(Component label, Component field, int lines, int span) {
		// The span is limited to between 1 and the number of pairs per row.
		final int width = Math.max(1, Math.min(span, columns));
		// A pair that doesn't fit into the rest of the row starts a new row.
		if (column + width > columns) {
			column = 0;
			row = nextRow;
		}
		final int height = Math.max(1, lines);
		if (label != null) {
			final GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.gridx = 2 * column;
			labelConstraints.gridy = row;
			labelConstraints.anchor = height > 1 ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
			labelConstraints.insets = LABEL_INSETS;
			add(label, labelConstraints);
		}
		final GridBagConstraints fieldConstraints = new GridBagConstraints();
		fieldConstraints.gridx = 2 * column + 1;
		fieldConstraints.gridy = row;
		// The field spans its own column plus both columns of each further pair. For example, span
		// 2 gives 3 grid columns.
		fieldConstraints.gridwidth = 2 * width - 1;
		fieldConstraints.gridheight = height;
		fieldConstraints.weightx = weightOf(column, width);
		// Multi-line fields share the extra height by their number of lines. Single-line fields
		// get none.
		fieldConstraints.weighty = height > 1 ? height : 0;
		fieldConstraints.fill = height > 1 ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
		fieldConstraints.anchor = GridBagConstraints.WEST;
		fieldConstraints.insets = FIELD_INSETS;
		add(field, fieldConstraints);
		// nextRow is the first row below every field placed so far, so a tall field pushes the
		// next row down.
		nextRow = Math.max(nextRow, row + height);
		column += width;
		if (column >= columns) {
			column = 0;
			row = nextRow;
		}
	}

	/**
	 * Ends the grid: the space left over goes below the last row, so the pairs stay at the top.
	 */
	public void conclude() {
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = nextRow;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// A tiny weight takes the leftover height when no field wants it. Next to multi-line
		// fields (weight 2 or more) it takes almost nothing.
		constraints.weighty = 1e-3;
		constraints.fill = GridBagConstraints.VERTICAL;
		add(new JPanel(null) {
			private static final long serialVersionUID = 1L;
			{
				setOpaque(false);
			}
		}, constraints);
	}
}
