/*
 * Stand-in for the Utilities class of the jwizardcomponent library (a Swing wizard framework that
 * no package registry serves): placing a wizard window on the screen.
 */
package jwizardcomponent;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * Helpers for wizard windows.
 */
public final class Utilities {

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private Utilities() {
		super();
	}

	/**
	 * Moves the component so that it sits in the middle of the usable screen area (the screen less
	 * task bars); a component larger than that area is put at its top left corner.
	 *
	 * @param component the component, usually a window.
	 */
	public static void centerComponentOnScreen(Component component) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		int x = screen.x + Math.max(0, (screen.width - component.getWidth()) / 2);
		int y = screen.y + Math.max(0, (screen.height - component.getHeight()) / 2);
		component.setLocation(x, y);
	}
}
