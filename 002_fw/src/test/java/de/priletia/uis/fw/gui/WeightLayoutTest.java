/*
 * Checks WeightLayout by building panels, giving them a fixed width with layOut and comparing the
 * bounds of their children with numbers worked out by hand. The cases cover weight shares with
 * fixed separators in the TextField row, gaps and border insets, anchors within a cell, and the
 * two kinds of input that are refused.
 */
package de.priletia.uis.fw.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class WeightLayoutTest {

	/**
	 * The height comes from the preferred size so that only the width is under test; doLayout is
	 * called directly because a panel that is not in a showing window is not laid out by itself.
	 */
	private static void layOut(JPanel panel, int width) {
		panel.setSize(width, panel.getPreferredSize().height);
		panel.doLayout();
	}

	private static int right(Rectangle r) {
		return r.x + r.width;
	}

	@Test
	void textFieldSharesTheRowByWeight() {
		TextField field = new TextField();
		layOut(field, 1000);

		// 0.23, 0.5 and 0.23 of the width for the fields, which fill their cells
		assertEquals(new Rectangle(0, 0, 230, field.getHeight()), field.first.getBounds());
		// The second field starts after the 20 px separator cell at 230 + 20 = 250 and ends at
		// 750; the next separator cell ends at 770, where the third field begins and runs to the
		// right edge.
		assertEquals(250, field.second.getX());
		assertEquals(500, field.second.getWidth());
		assertEquals(770, field.third.getX());
		assertEquals(1000, right(field.third.getBounds()));

		// the separators keep their preferred width, centred in their 20 px cells
		Dimension sep = field.firstSep.getPreferredSize();
		assertEquals(sep.width, field.firstSep.getWidth());
		// A separator narrower than its cell gets half the spare space on its left, with integer
		// division: a 3 px separator would start at 230 + 17 / 2 = 238.
		assertEquals(230 + (20 - sep.width) / 2, field.firstSep.getX());
		assertEquals(sep.height, field.firstSep.getHeight());
		assertEquals(750 + (20 - field.sndSep.getPreferredSize().width) / 2, field.sndSep.getX());
	}

	@Test
	void rightmostComponentReachesTheInnerEdge() {
		// The argument is the gap between neighbouring cells: field 1 starts at 10 + 90 + 5 = 105,
		// field 2 at 105 + 90 + 5 = 200.
		JPanel panel = new JPanel(new WeightLayout(5));
		panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		WeightConstraints c = new WeightConstraints();
		c.fill = GridBagConstraints.BOTH;
		JTextField[] fields = { new JTextField(), new JTextField(), new JTextField() };
		for (JTextField f : fields) {
			panel.add(f, c);
		}
		layOut(panel, 302);

		// 282 - 2 gaps = 272 px for three equal shares of 90 px, the last one takes the rest
		assertEquals(new Rectangle(10, 0, 90, panel.getHeight()), fields[0].getBounds());
		assertEquals(105, fields[1].getX());
		assertEquals(200, fields[2].getX());
		// The right inset of 10 ends the last field at 302 - 10 = 292, so it is 92 px wide, 2 px
		// more than its share.
		assertEquals(292, right(fields[2].getBounds()));
	}

	@Test
	void anchorPlacesComponentInItsCell() {
		JPanel panel = new JPanel(new WeightLayout());
		JLabel east = new JLabel("Ost");
		JLabel sw = new JLabel("Suedwest");
		JTextField tall = new JTextField();
		tall.setPreferredSize(new Dimension(10, 60));

		WeightConstraints c = new WeightConstraints();
		c.anchor = GridBagConstraints.EAST;
		panel.add(east, c);
		c.anchor = GridBagConstraints.SOUTHWEST;
		panel.add(sw, c);
		panel.add(tall, null); // defaults: weight 1, centred
		layOut(panel, 600);

		Dimension e = east.getPreferredSize();
		// The tall field makes the row 60 px high; with three equal weights each cell is 600 / 3 =
		// 200 px wide, so the east label ends at 200 and is centred vertically.
		assertEquals(new Rectangle(200 - e.width, (60 - e.height) / 2, e.width, e.height), east.getBounds());
		Dimension s = sw.getPreferredSize();
		assertEquals(new Rectangle(200, 60 - s.height, s.width, s.height), sw.getBounds());
		// The tall field keeps its 10 px width, centred in the cell from 400 to 600 at 400 + (200
		// - 10) / 2 = 495.
		assertEquals(new Rectangle(495, 0, 10, 60), tall.getBounds());
	}

	@Test
	void rejectsForeignConstraintsAndBadAnchor() {
		WeightLayout layout = new WeightLayout();
		// The int constant is boxed to an Integer; any constraints object other than
		// WeightConstraints is refused when the component is added.
		assertThrows(IllegalArgumentException.class,
				() -> layout.addLayoutComponent(new JLabel(), GridBagConstraints.NONE));

		JPanel panel = new JPanel(layout);
		WeightConstraints c = new WeightConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(new JLabel("x"), c);
		// add accepts LINE_START, so the exception comes only from doLayout when the anchor is
		// used.
		assertThrows(IllegalArgumentException.class, () -> layOut(panel, 100));
	}
}
