package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Pane for buttons of the dialog.
 * 
 */
final class ButtonPane extends JPanel {

	/**
	 * The class version id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Any other orientation value is treated as vertical when the glue is added.
	 */
	public static final int X_AXIS = BoxLayout.X_AXIS;

	private final int orientation;

	public ButtonPane(int orientation) {
		this(orientation, true);
	}

	private ButtonPane(int orientation, boolean space) {
		this.orientation = orientation;

		setLayout(new BoxLayout(this, this.orientation));
		setBorder(DialogHelper.defaultBorder());
		if (space) {
			addSpace();
		}
	}

	/**
	 * This pushes the buttons to the right or bottom side.
	 */
	private void addSpace() {
		final Component glue;
		if (this.orientation == X_AXIS) {
			glue = Box.createHorizontalGlue();
		} else {
			glue = Box.createVerticalGlue();
		}
		add(glue);
	}

	/**
	 * This adds a button.
	 * 
	 * @param button
	 *            The button which should be added.
	 */
	public void addButton(AbstractButton button) {
		// A rigid gap goes before every button, so the first button is also separated from the
		// glue and buttons never touch each other.
		add(Box.createRigidArea(new Dimension(DialogHelper.DEFAULT_SPACE, DialogHelper.DEFAULT_SPACE)));
		add(button);
	}
}
