package xcnf.core.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A button that remembers whether the control key was held down when it was pressed last, and
 * whether that press was part of a double click.
 */
public class CtrlButton extends XJButton {

	private static final long serialVersionUID = 1L;

	private boolean controlDown;
	private int clickCount;
	private boolean doubleClick;

	/**
	 * @param text the text of the button
	 */
	public CtrlButton(String text) {
		super(text);
		countClicks();
	}

	/**
	 * @param small true for small margins
	 */
	public CtrlButton(boolean small) {
		super(small);
		countClicks();
	}

	private void countClicks() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				// A mouse press comes before the action (fired on release), so its click count is
				// ready by then.
				clickCount = event.getClickCount();
			}
		});
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// Taken from the action event itself, so keyboard activation with Ctrl counts too.
		controlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
		doubleClick = clickCount > 1;
		// Reset, so a later activation without a mouse press, e.g. by keyboard, never counts as a
		// double click.
		clickCount = 0;
		super.fireActionPerformed(event);
	}

	/**
	 * @return true if the control key was held down when the button was pressed last
	 */
	public boolean isControlDown() {
		return controlDown;
	}

	/**
	 * @return true if the button was pressed last by a further click of a multiple click
	 */
	public boolean isDoubleClick() {
		return doubleClick;
	}
}
