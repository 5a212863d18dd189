package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;

/**
 * Lays out all components of a container in a single row. Each component's width is its weight's
 * share of the free width. Its height is the tallest preferred height, with a fixed gap between
 * neighbours.
 */
public class WeightLayout implements LayoutManager2 {

	////////////////////////////////////////////////////////////////////////////
	// attributes
	// ++++++++++

	/**
	 * this map of components and there constraints
	 */
	protected Map<Component, WeightConstraints> comptable;

	/**
	 * the default constraints for components
	 */
	protected WeightConstraints defaultConstraints;

	/**
	 * gap between components of this layout in horizontal direction<br>
	 * the gap will be set inside the constructor {@link #WeightLayout(int)}
	 */
	private final int gapX;

	////////////////////////////////////////////////////////////////////////////
	// methods
	// +++++++

	/**
	 * constructor<br>
	 * sets gap to 0 (this constructor will call constructor {@link #WeightLayout(int)}
	 * with gap=0 as parameter)<br>
	 * other gap values >=0 can be applied using {@link #WeightLayout(int)}
	 * @see #WeightLayout(int)
	 */
	public WeightLayout() {
		// call other constructor with gap=0
		this(0);
	}

	/**
	 * constructor taking gap parameter to set gap
	 * @param gap horizontal gap between components
	 */
	public WeightLayout(int gap) {
		///////////////////////////////////////////////////////////////
		// call super constructor and variable initializations
		super();
		this.gapX = gap;
		this.comptable = new Hashtable<Component, WeightConstraints>();
		this.defaultConstraints = new WeightConstraints();
	}

	public void setConstraints(Component comp, WeightConstraints constraints) {
		// A clone is stored, so the caller may keep changing the same constraints object after
		// adding.
		this.comptable.put(comp, (WeightConstraints) constraints.clone());
	}

	/**
	 * An unknown component gets the defaults registered as a side effect. A copy is returned, so
	 * callers cannot change the stored state.
	 */
	public WeightConstraints getConstraints(Component comp) {
		WeightConstraints constraints = this.comptable.get(comp);
		if (constraints == null) {
			this.setConstraints(comp, this.defaultConstraints);
			constraints = this.comptable.get(comp);
		}
		return (WeightConstraints) constraints.clone();
	}

	/**
	 * Returns the stored instance itself, not a copy. A weight of 0 or less is replaced with the
	 * default weight in the table for good. arrangeRow also writes minWidth and minHeight into
	 * this instance.
	 */
	protected WeightConstraints lookupConstraints(Component comp) {
		WeightConstraints constraints = this.comptable.get(comp);
		if (constraints == null) {
			this.setConstraints(comp, this.defaultConstraints);
			constraints = this.comptable.get(comp);
		}
		if (constraints.weight <= 0)
			constraints.weight = this.defaultConstraints.weight;
		return constraints;
	}

	/**
	 * Registers nothing; the component gets the default constraints on its first lookup.
	 */
	public void addLayoutComponent(String name, Component comp) {}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof WeightConstraints) {
			this.setConstraints(comp, (WeightConstraints) constraints);
		} else if (constraints != null) {
			// null constraints are accepted and mean defaults; any other non-WeightConstraints
			// object is rejected.
			throw new IllegalArgumentException(
					"cannot add to layout: constraint must be a WeightLayoutConstraint");
		}
	}

	/**
	 * The component's entry stays in comptable.
	 */
	public void removeLayoutComponent(Component parent) {}

	public Dimension preferredLayoutSize(Container parent) {
		Component[] components = parent.getComponents();
		Insets insets = parent.getInsets();

		// Height is maximum of preferred heights
		int height = 0;
		for (int compindex = 0; compindex < components.length; compindex++) {
			Component comp = components[compindex];
			height = Math.max(height, comp.getPreferredSize().height);
		}
		return new Dimension(parent.getSize().width, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		Component[] components = parent.getComponents();
		Insets insets = parent.getInsets();

		// Height is maximum of min heights
		int height = 0;
		for (int compindex = 0; compindex < components.length; compindex++) {
			Component comp = components[compindex];
			height = Math.max(height, comp.getMinimumSize().height);
		}
		return new Dimension(parent.getSize().width, height + insets.top + insets.bottom);
	}

	public Dimension maximumLayoutSize(Container parent) {
		Component[] components = parent.getComponents();
		Insets insets = parent.getInsets();

		// Height is maximum of max heights
		int height = insets.top + insets.bottom;
		for (int compindex = 0; compindex < components.length; compindex++) {
			Component comp = components[compindex];
			height = Math.max(height, comp.getMaximumSize().height);
		}
		return new Dimension(parent.getSize().width, height);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container target) {}

	public void layoutContainer(Container parent) {
		this.arrangeRow(parent);
	}

	protected void arrangeRow(Container parent) {
		WeightConstraints constraints = null;
		Component[] components = parent.getComponents();

		// On Pass 1, calculate the following:
		// 1. total weight of all components,
		// 2. maximum height of all components.
		double weight = 0.0;
		int height = 0;
		int compindex = 0;
		for (compindex = 0; compindex < components.length; compindex++) {
			Component comp = components[compindex];
			constraints = this.lookupConstraints(comp);
			weight += constraints.weight;
			height = Math.max(height, comp.getPreferredSize().height);
		}

		// On Pass 2, assign horizontal bounds.
		// The bounds depend upon the total weight,
		// the maximum height, and the actual width.
		Rectangle r = new Rectangle();
		Insets insets = parent.getInsets();

		int xPos = insets.left; // running total of current x position
		int yPos = insets.top; // running total of current y position
		int parentwidth = parent.getSize().width
				- (insets.left + insets.right);
		// There are components.length - 1 gaps, e.g. width 300, gap 5 and 3 components leave 290.
		int availwidth = parentwidth - this.gapX * (components.length - 1);
		// Note that availwidth and parentwidth might not be equal:
		// availwidth excludes the gaps between the components.

		int bagwidth = 0; // current component bag width
		Component rightmost = null;
		for (compindex = 0; compindex < components.length; compindex++) {
			Component comp = components[compindex];
			constraints = this.lookupConstraints(comp);

			// Assign component r origin and size -- remember height was
			// computed earlier
			r.x = xPos;
			r.y = yPos;
			// Fractions are truncated to int, e.g. weight 0.23 of total 1.0 on 400 px gives 92.
			// The pixels lost this way are handed to the rightmost component afterwards.
			bagwidth = (int) (constraints.weight / weight * availwidth);
			r.width = bagwidth;
			r.height = height;
			// Get min sizes of component
			constraints.minWidth = comp.getPreferredSize().width;
			constraints.minHeight = comp.getPreferredSize().height;

			adjustForGravity(constraints, r);
			comp.setBounds(r.x, r.y, r.width, r.height);
			xPos += bagwidth + this.gapX; // increment component origin by width
											// and gap size
			rightmost = comp;
		}

		// Widens the last component by the pixels lost to truncation. With parentwidth 100, gap 0
		// and three equal weights, each gets 33, xPos ends at 99, and the last one becomes 34 wide
		// at x 66. constraints still holds the rightmost component's entry from the last loop
		// pass.
		// xPos already holds the gap behind the rightmost component and starts at insets.left.
		int rowEnd = insets.left + parentwidth;
		if (xPos - this.gapX < rowEnd && rightmost != null) {
			// increase width of rightmost component to fill out row to edge
			// of insets
			bagwidth += rowEnd - (xPos - this.gapX);
			r.x = rowEnd - bagwidth;
			r.y = yPos;
			r.width = bagwidth;
			r.height = height;
			adjustForGravity(constraints, r);
			rightmost.setBounds(r.x, r.y, r.width, r.height);
		}
	}

	/**
	 * Along an axis that fill does not stretch, the component shrinks to its minimum size, and the
	 * free space diffx or diffy places it by anchor. For example, a 50 px cell with a 10 px
	 * component anchored CENTER moves it 20 px right. Anchors other than the nine compass values,
	 * such as LINE_START, throw.
	 */
	protected void adjustForGravity(WeightConstraints constraints, Rectangle r) {
		// If not aligned with left side, must make component narrow enough
		// to not overlap with further stuff

		int diffx, diffy;

		// A cell no wider than the minimum keeps its width and gets no offset.
		if (constraints.fill == GridBagConstraints.HORIZONTAL
				|| constraints.fill == GridBagConstraints.BOTH
				|| r.width <= constraints.minWidth) {
			diffx = 0;
		} else {
			diffx = r.width - constraints.minWidth;
			r.width = constraints.minWidth;
		}

		if (constraints.fill == GridBagConstraints.VERTICAL
				|| constraints.fill == GridBagConstraints.BOTH
				|| r.height <= constraints.minHeight) {
			diffy = 0;
		} else {
			diffy = r.height - constraints.minHeight;
			r.height = constraints.minHeight;
		}

		switch (constraints.anchor) {
		case GridBagConstraints.CENTER:
			r.x += diffx / 2;
			r.y += diffy / 2;
			break;
		case GridBagConstraints.NORTH:
			r.x += diffx / 2;
			break;
		case GridBagConstraints.NORTHEAST:
			r.x += diffx;
			break;
		case GridBagConstraints.EAST:
			r.x += diffx;
			r.y += diffy / 2;
			break;
		case GridBagConstraints.SOUTHEAST:
			r.x += diffx;
			r.y += diffy;
			break;
		case GridBagConstraints.SOUTH:
			r.x += diffx / 2;
			r.y += diffy;
			break;
		case GridBagConstraints.SOUTHWEST:
			r.y += diffy;
			break;
		case GridBagConstraints.WEST:
			r.y += diffy / 2;
			break;
		case GridBagConstraints.NORTHWEST:
			break;
		default:
			throw new IllegalArgumentException("illegal anchor value");
		}
	}
}
