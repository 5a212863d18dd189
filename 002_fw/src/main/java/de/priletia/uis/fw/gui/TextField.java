/*
 * A panel that shows one row of three text fields separated by a "/" label and a "-" label, laid
 * out with WeightLayout. The fields stretch with the row, while the labels keep their preferred
 * width.
 */
package de.priletia.uis.fw.gui;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class TextField extends JPanel {

	private static final long serialVersionUID = -7930014649485506137L;

	////////////////////////////////////////////////////////////////////////////
	// attributes
	// +++++++++++

	JTextField		first, second, third;
	JLabel			firstSep, sndSep;

	////////////////////////////////////////////////////////////////////////////
	// methods
	// +++++++

	TextField() {
		///////////////////////////////////////////////////////////////
		// call super constructor and variable initializations
		super();
		this.first = new JTextField();
		this.firstSep = new JLabel("/");
		this.second = new JTextField();
		this.sndSep = new JLabel("-");
		this.third = new JTextField();

		///////////////////////////////////////////////////////////////
		// layout of visual components
		WeightLayout lm = new WeightLayout();
		WeightConstraints c = new WeightConstraints();
		this.setLayout(lm);
		// The five weights add up to 1.0, so each one is the share of the inner width. With 400
		// pixels, the middle field gets 0.5 / 1.0 * 400 = 200, and each outer field gets 92.
		c.weight = 0.23;
		c.fill = GridBagConstraints.HORIZONTAL;
		// One constraints object is reused for all five adds. This works because WeightLayout
		// stores a clone on each add, so changing c afterwards leaves earlier components
		// untouched.
		this.add(this.first, c);
		c.weight = .02; c.fill = GridBagConstraints.NONE;
		this.add(this.firstSep, c);
		c.weight = 0.5; c.fill = GridBagConstraints.HORIZONTAL;
		this.add(this.second, c);
		c.weight = .02; c.fill = GridBagConstraints.NONE;
		this.add(this.sndSep, c);
		c.weight = 0.23; c.fill = GridBagConstraints.HORIZONTAL;
		this.add(this.third, c);
	}
}
