package de.priletia.uis.fw.gui;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A button panel that arranges buttons along an axis
 */
public class ButtonPane extends JPanel {

	private static final long serialVersionUID = 4473739802001153277L;
	/**
	 * Horizontal axis
	 */
	public static final int X_AXIS = BoxLayout.X_AXIS;
	/**
	 * Vertical axis
	 */
	public static final int Y_AXIS = BoxLayout.Y_AXIS;

	/**
	 * Decides whether addSpace adds horizontal or vertical glue.
	 */
	private final int mOrientation;

	/**
	 * Create new panel
	 * @param buttons buttons to place on panel
	 * @param orientation axis orientation
	 */
	public ButtonPane(final AbstractButton[] buttons, final int orientation) {
		this(orientation);
		for (final AbstractButton button : buttons) {
			addButton(button);
		}
	}

	/**
	 * Create new
	 */
	public ButtonPane() {
		this(X_AXIS, true);
	}

	/**
	 * Create new
	 * @param space add glue at beginning
	 */
	public ButtonPane(final boolean space) {
		this(X_AXIS, space);
	}

	/**
	 * Create new
	 * @param orientation axis orientation
	 */
	public ButtonPane(final int orientation) {
		this(orientation, true);
	}

	/**
	 * Create new
	 * @param orientation axis orientation
	 * @param space add glue at beginning
	 */
	public ButtonPane(final int orientation, final  boolean space) {
		super();
		mOrientation = orientation;
		// Any value other than X_AXIS is treated as Y_AXIS.
		if (orientation == BoxLayout.X_AXIS) {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		} else {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		}
		setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		// Glue added first takes up the free space, pushing the buttons to the right or bottom
		// end.
		if (space)
			addSpace();
	}

	/**
	 * add space to separate buttons
	 */
	public void addSpace() {
		if (mOrientation == BoxLayout.X_AXIS) {
			add(Box.createHorizontalGlue());
		} else {
			add(Box.createVerticalGlue());
		}
	}

	/**
	 * add a button to the pane
	 * @param button button to add
	 */
	public void addButton(final AbstractButton button) {
		// A 7x7 gap goes before every button, including the first, matching the 7-pixel border.
		add(Box.createRigidArea(new Dimension(7, 7)));
		add(button);
	}

}
