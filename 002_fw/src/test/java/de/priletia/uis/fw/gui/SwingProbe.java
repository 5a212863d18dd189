package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Finds the windows, fields and menu items of a running program and operates them on the event
 * thread, as a user would.
 */
public final class SwingProbe {

	private SwingProbe() {
	}

	/** Waits up to 20 seconds until the supplier yields a value. */
	public static <T> T waitFor(String what, Supplier<T> supplier) throws InterruptedException {
		// 200 tries with a 100 ms sleep give about 20 s, plus the time spent on the event thread.
		for (int i = 0; i < 200; i++) {
			// The supplier runs on the event thread, so it may read Swing state; null means "not
			// there yet".
			T value = onEdt(supplier);
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nicht erschienen: " + what);
	}

	/** The showing window of the given class. */
	public static <W extends Window> W window(Class<W> type) throws InterruptedException {
		// If several windows of the class are showing, the first one Window.getWindows() lists
		// wins.
		return waitFor(type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w)) {
					return type.cast(w);
				}
			}
			return null;
		});
	}

	/** The showing frame with the given title. */
	public static JFrame frame(String title) throws InterruptedException {
		return waitFor(title, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle())) {
					return (JFrame) w;
				}
			}
			return null;
		});
	}

	/** The showing dialog with the given title. */
	public static Dialog dialog(String title) throws InterruptedException {
		return waitFor(title, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
					return (Dialog) w;
				}
			}
			return null;
		});
	}

	/** Waits for the message dialog with the given title, closes it and returns its message. */
	public static String closeMessage(String title) throws InterruptedException {
		JOptionPane pane = waitFor(title, () -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
					// A JOptionPane is also required, so a plain dialog with the same title is not
					// taken for the message.
					JOptionPane found = find((Dialog) w, JOptionPane.class);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		});
		// The message is read before the window is disposed.
		String message = String.valueOf(pane.getMessage());
		// Disposing the window ends its modal loop, so the code that showed the message can go on.
		run(() -> SwingUtilities.getWindowAncestor(pane).dispose());
		return message;
	}

	/** The first component below the container that passes the test, menus included. */
	public static Component find(Container container, Predicate<Component> test) {
		// A JMenu keeps its items in its popup, so getComponents() would not reach them;
		// getMenuComponents() does.
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
		for (Component child : children) {
			// Pre-order search: a matching container is returned before anything inside it.
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The component of a type below the container. */
	public static <C extends Component> C find(Container container, Class<C> type) {
		// Returns null when nothing matches.
		return type.cast(find(container, (Predicate<Component>) type::isInstance));
	}

	/** The text field that follows the label with the given text. */
	public static JTextField field(Container container, String label) {
		Component labelComponent = find(container, c -> c instanceof JLabel && label.equals(((JLabel) c).getText()));
		// The label must exist and the field must be its next sibling in the same parent.
		// Otherwise this throws, or the cast below fails.
		Component[] siblings = labelComponent.getParent().getComponents();
		for (int i = 0; i < siblings.length - 1; i++) {
			if (siblings[i] == labelComponent) {
				return (JTextField) siblings[i + 1];
			}
		}
		throw new AssertionError("kein Feld hinter " + label);
	}

	/** Clicks the menu item of the frame with the given text; the click itself may block in a modal dialog. */
	public static void clickMenu(JFrame frame, String text) {
		// invokeLater rather than invokeAndWait: if the click opens a modal dialog, waiting would
		// block the test until that dialog closed. The frame must have a menu bar.
		SwingUtilities.invokeLater(() -> {
			Component item = find(frame.getJMenuBar(), c -> c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()));
			((AbstractButton) item).doClick();
		});
	}

	/** Runs the code on the event thread and waits for it. */
	public static void run(Runnable code) {
		onEdt(() -> {
			code.run();
			return null;
		});
	}

	/** Starts the code on the event thread without waiting, e.g. a button that opens a modal dialog. */
	public static void later(Runnable code) {
		SwingUtilities.invokeLater(code);
	}

	/**
	 * Must not be called from the event thread, where invokeAndWait throws. The array carries the
	 * result out of the lambda.
	 */
	private static <T> T onEdt(Supplier<T> supplier) {
		Object[] result = new Object[1];
		try {
			// An assertion that fails inside the code arrives wrapped in InvocationTargetException
			// and is rethrown here as an AssertionError on the test thread.
			SwingUtilities.invokeAndWait(() -> result[0] = supplier.get());
		} catch (Exception ex) {
			throw new AssertionError(ex);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
