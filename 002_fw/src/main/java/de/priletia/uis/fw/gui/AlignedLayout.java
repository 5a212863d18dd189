package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * A layout manager that lays out components along a central axis. The
 * components will be defined horizontally or vertically.
 */
public class AlignedLayout implements LayoutManager {

	public static final String X_AXIS = "X_AXIS";
	public static final String Y_AXIS = "Y_AXIS";

	/**
	 * The alignment axis for this layout.
	 */
	protected String alignment;

	/**
	 * Creates a horizontally aligned layout.
	 */
	public AlignedLayout() {
		this(X_AXIS);
	}

	/**
	 * Creates a new layout whose components will be aligned along the given
	 * axis.
	 * 
	 * @param alignment
	 *            the alignment axis
	 */
	public AlignedLayout(String alignment) {
		this.alignment = alignment;
	}

	/**
	 * Get the maximum field width.
	 */
	protected int getWidth(Container parent) {
		int nChildren = parent.getComponentCount();
		int width = 0;

		// Find the maximum preferred size of the container's components.
		for (int i = 0; i < nChildren; i++) {
			Component c = parent.getComponent(i);
			width = Math.max(width, c.getPreferredSize().width);
		}
		return width;
	}

	/**
	 * Get the maximum field height.
	 */
	protected int getHeight(Container parent) {
		int nChildren = parent.getComponentCount();
		int height = 0;

		// Find the maximum preferred size of the container's components.
		for (int i = 0; i < nChildren; i++) {
			Component c = parent.getComponent(i);
			height = Math.max(height, c.getPreferredSize().height);
		}
		return height;
	}

	/**
	 * Required by <code>LayoutManager</code>. Not used.
	 */
	public void addLayoutComponent(String s, Component c) {
	}

	/**
	 * Required by <code>LayoutManager</code>. Not used.
	 */
	public void removeLayoutComponent(Component c) {
	}

	/**
	 * Calculates the preferred size of the container: the components are
	 * stacked along the alignment axis, the other extent is the largest
	 * component extent.
	 *
	 * @param
	 *               parent -- the component being laid out
	 */
	public Dimension preferredLayoutSize(Container parent) {
		int nChildren = parent.getComponentCount();
		Insets insets = parent.getInsets();
		int height = insets.top + insets.bottom;
		int width = insets.left + insets.right;

		// The axis is compared by reference, so only the X_AXIS and Y_AXIS constants match; an
		// equal string built elsewhere falls through both branches and yields just the insets.
		if (alignment == X_AXIS) {
			width += getWidth(parent);
			for (int i = 0; i < nChildren; i++) {
				Component c = parent.getComponent(i);
				height += c.getPreferredSize().height;
			}
		} else if (alignment == Y_AXIS) {
			height += getHeight(parent);
			for (int i = 0; i < nChildren; i++) {
				Component c = parent.getComponent(i);
				width += c.getPreferredSize().width;
			}
		}
		return new Dimension(width, height);
	}

	/**
	 * Returns the preferred layout size.
	 */
	public Dimension minimumLayoutSize(Container parent) {
		// Minimum equals preferred, so the parent is never asked to shrink below the summed
		// preferred sizes.
		return preferredLayoutSize(parent);
	}

	/**
	 * Lays out the container. This method will actually reshape the
	 * components in the target in order to satisfy the constraints of the
	 * <code>AlignedLayout</code>.
	 *
	 * @param
	 *               parent the specified component being laid out.
	 */
	public void layoutContainer(Container parent) {
		arrangeLabelsAndFields(parent);
	}

	/**
	 * Arrange the labels and fields along an invisible line.
	 */
	protected void arrangeLabelsAndFields(Container parent) {
		int nChildren = parent.getComponentCount();
		Insets insets = parent.getInsets();

		// Same reference comparison as in preferredLayoutSize; any other alignment value leaves
		// every child with its old bounds.
		if (alignment == X_AXIS) {
			int yPos = insets.top;
			// The available width can be negative when the insets exceed the parent size;
			// setBounds then receives a negative width.
			int	width = parent.getSize().width - (insets.left + insets.right);

			for (int i = 0; i < nChildren; i++) {
				Component c = parent.getComponent(i);
				int height = c.getPreferredSize().height;
				
				// Check boxes and radio buttons keep their preferred width, capped at the
				// available width, so their click area does not stretch across the whole row;
				// every other child fills the row.
				if (respectPreferredWidth(c)) {
					int preferredWidth = c.getPreferredSize().width;
					
					c.setBounds(insets.left, yPos,
							(preferredWidth < width) ? preferredWidth : width,
							height);
				} else {
					c.setBounds(insets.left, yPos, width, height);
				}
				
				// Rows are stacked by preferred height with no gap, so the total matches the
				// height summed in preferredLayoutSize.
				yPos += height;
			}
		} else if (alignment == Y_AXIS) {
			int xPos = insets.left;
			// Every column gets the full inner height regardless of its preferred height.
			int	height = parent.getSize().height - (insets.top + insets.bottom);

			for (int i = 0; i < nChildren; i++) {
				Component c = parent.getComponent(i);
				int width = c.getPreferredSize().width;
				
				c.setBounds(xPos, insets.top, width, height);
				
				xPos += width;
			}
		}
	}

	/**
	 * Checks if the given field should respect its preferred width or
	 * can be resized in any way.
	 * Respects only <code>JCheckBox</code>es, <code>JRadioButton</code>es
	 * right now.
	 *
	 * @param field the field to be resized
	 * @return true if the preferred width should be respected
	 */
	protected boolean respectPreferredWidth(Component field) {
		return ((field instanceof JCheckBox) || (field instanceof JRadioButton));
	}
}
