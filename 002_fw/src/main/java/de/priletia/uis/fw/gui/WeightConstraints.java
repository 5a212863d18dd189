package de.priletia.uis.fw.gui;

import java.awt.GridBagConstraints;

/**
 * Constraints of a component in a {@link WeightLayout}.<br>
 * <code>fill</code> and <code>anchor</code> take the values of
 * {@link GridBagConstraints}.
 */
public class WeightConstraints implements Cloneable {

	/**
	 * share of the free row width; all weights of a row are put in relation
	 * to each other, a value of 0 or less means the default weight 1.0
	 */
	public double weight = 1.0;

	/**
	 * axes along which the component fills its cell, e.g.
	 * {@link GridBagConstraints#HORIZONTAL}; without fill it keeps its
	 * preferred size
	 */
	public int fill = GridBagConstraints.NONE;

	/**
	 * position of a component smaller than its cell, e.g.
	 * {@link GridBagConstraints#WEST}
	 */
	public int anchor = GridBagConstraints.CENTER;

	/**
	 * minimum width, set by the layout to the preferred width of the component
	 */
	public int minWidth;

	/**
	 * minimum height, set by the layout to the preferred height of the component
	 */
	public int minHeight;

	/**
	 * @return a copy of these constraints
	 */
	@Override
	public Object clone() {
		try {
			// Copies all five fields; they are primitives, so the copy shares nothing with the
			// original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, this class is Cloneable
			throw new InternalError(e);
		}
	}
}
