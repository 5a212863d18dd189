/*
 * Pairs labels and fields by position: the n-th label added and the n-th field added share row n,
 * whatever order they were added in. A row without a partner holds only one component, and a
 * label's own row keeps the height of the taller of the two. The minimum size equals the preferred
 * size.
 */
package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out pairs of a label and a field in rows: the labels in a column as wide as the widest
 * label, the fields in the width left over. Components are added with the constraint
 * {@link #LABEL} or {@link #FIELD}, a label before its field.
 */
public class LabeledPairLayout implements LayoutManager {

	/** constraint of a label */
	public static final String LABEL = "label";
	/** constraint of a field */
	public static final String FIELD = "field";

	private static final int GAP = 7;

	private final List<Component> labels = new ArrayList<>();
	private final List<Component> fields = new ArrayList<>();

	@Override
	public void addLayoutComponent(String name, Component component) {
		// A null or any other constraint throws; adding the same component twice puts it in two
		// rows.
		if (LABEL.equals(name)) {
			labels.add(component);
		} else if (FIELD.equals(name)) {
			fields.add(component);
		} else {
			throw new IllegalArgumentException("constraint must be \"label\" or \"field\": " + name);
		}
	}

	@Override
	public void removeLayoutComponent(Component component) {
		// Removing from both lists shifts every later row up by one, so labels and fields may pair
		// differently afterwards.
		labels.remove(component);
		fields.remove(component);
	}

	private int labelWidth() {
		int width = 0;
		for (Component label : labels) {
			width = Math.max(width, label.getPreferredSize().width);
		}
		return width;
	}

	private int rowHeight(int row) {
		// A side without a component in this row counts as height 0.
		final int labelHeight = row < labels.size() ? labels.get(row).getPreferredSize().height : 0;
		final int fieldHeight = row < fields.size() ? fields.get(row).getPreferredSize().height : 0;
		return Math.max(labelHeight, fieldHeight);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int fieldWidth = 0;
		for (Component field : fields) {
			fieldWidth = Math.max(fieldWidth, field.getPreferredSize().width);
		}
		final int rows = Math.max(labels.size(), fields.size());
		int height = 0;
		for (int row = 0; row < rows; row++) {
			height += rowHeight(row);
		}
		// Gaps lie only between rows: heights 20, 24 and 20 give 64 plus 2 times 7, so 78.
		height += Math.max(0, rows - 1) * GAP;
		final Insets insets = parent.getInsets();
		// With a label 60 wide, a field 120 wide and no insets the width is 60 + 7 + 120 = 187.
		return new Dimension(insets.left + labelWidth() + GAP + fieldWidth + insets.right,
				insets.top + height + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		final Insets insets = parent.getInsets();
		final int labelWidth = labelWidth();
		final int fieldX = insets.left + labelWidth + GAP;
		// Fields take all the width right of the label column, clamped to 0 when the parent is too
		// narrow.
		final int fieldWidth = Math.max(0, parent.getWidth() - insets.right - fieldX);
		int y = insets.top;
		final int rows = Math.max(labels.size(), fields.size());
		for (int row = 0; row < rows; row++) {
			final int height = rowHeight(row);
			if (row < labels.size()) {
				final Component label = labels.get(row);
				final int labelHeight = label.getPreferredSize().height;
				// Centered in the row with integer division: a label 20 high in a row 24 high
				// starts 2 below the row's top.
				label.setBounds(insets.left, y + (height - labelHeight) / 2, labelWidth, labelHeight);
			}
			if (row < fields.size()) {
				final Component field = fields.get(row);
				final int fieldHeight = field.getPreferredSize().height;
				field.setBounds(fieldX, y + (height - fieldHeight) / 2, fieldWidth, fieldHeight);
			}
			y += height + GAP;
		}
	}
}
