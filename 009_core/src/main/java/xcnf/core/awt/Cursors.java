package xcnf.core.awt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import xcnf.core.Global;

/**
 * Shows the wait cursor while the application works. A busy window can also be blocked for the
 * mouse: its glass pane is shown with the cursor and takes the mouse events.
 */
public final class Cursors {

	/** swallows the mouse events on a blocking glass pane */
	private static final MouseAdapter MOUSE_BLOCKER = new MouseAdapter() {
		// every event is consumed by being handled here
	};

	private Cursors() {
		// hidden
	}

	/**
	 * Sets a cursor on a component (and its window's glass pane).
	 *
	 * @param cursorType a type of {@link Cursor}, e.g. {@link Cursor#WAIT_CURSOR}
	 * @param component the component, may be {@code null}
	 * @param blockInput true to block the mouse input of the component's window while the cursor
	 *            shows, false to release it
	 */
	public static void setCursor(int cursorType, Component component, boolean blockInput) {
		// A null component is ignored, as is a component whose glass pane isn't a JComponent
		// (apart from its own cursor).
		if (component == null) {
			return;
		}
		final Cursor cursor = Cursor.getPredefinedCursor(cursorType);
		component.setCursor(cursor);
		// A frame or dialog is its own root. Other components use their nearest RootPaneContainer
		// ancestor, and null if there is none skips the glass pane.
		final Component root = component instanceof RootPaneContainer ? component
				: SwingUtilities.getAncestorOfClass(RootPaneContainer.class, component);
		if (root instanceof RootPaneContainer container && container.getGlassPane() instanceof JComponent glassPane) {
			glassPane.setCursor(cursor);
			if (blockInput) {
				// Repeated wait calls must not add the blocker twice. Only the mouse listeners are
				// checked, since both listeners are added together.
				if (!contains(glassPane)) {
					// A visible glass pane with mouse listeners takes the mouse events, so the
					// components beneath get none.
					glassPane.addMouseListener(MOUSE_BLOCKER);
					glassPane.addMouseMotionListener(MOUSE_BLOCKER);
				}
				glassPane.setVisible(true);
			} else {
				// Blocking is not counted. One release ends it however many wait calls came
				// before, and removing an absent listener does nothing.
				glassPane.removeMouseListener(MOUSE_BLOCKER);
				glassPane.removeMouseMotionListener(MOUSE_BLOCKER);
				glassPane.setVisible(false);
			}
		}
	}

	private static boolean contains(JComponent glassPane) {
		for (Object listener : glassPane.getMouseListeners()) {
			if (listener == MOUSE_BLOCKER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the wait cursor on a component and blocks its window's mouse input.
	 *
	 * @param component the component
	 */
	public static void setWaitCursor(Component component) {
		setCursor(Cursor.WAIT_CURSOR, component, true);
	}

	/**
	 * Shows the default cursor on a component and releases its window's mouse input.
	 *
	 * @param component the component
	 */
	public static void setDefaultCursor(Component component) {
		setCursor(Cursor.DEFAULT_CURSOR, component, false);
	}

	/**
	 * Shows the default cursor on the main frame and releases its mouse input.
	 */
	public static void setDefaultCursor() {
		setDefaultCursor(Global.getMainFrame());
	}
}
