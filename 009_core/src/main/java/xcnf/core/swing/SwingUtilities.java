package xcnf.core.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.awt.Cursors;
import xcnf.core.util.Utilities;

/**
 * Helpers for Swing components of the framework.
 */
public final class SwingUtilities {

	private static final int MESSAGE_COLUMNS = 60;
	private static final int MESSAGE_MAX_ROWS = 20;

	private SwingUtilities() {
		// hidden
	}

	/**
	 * @param event an event
	 * @return its source if that is a component, else {@code null}
	 */
	public static Component getComponent(EventObject event) {
		return event != null && event.getSource() instanceof Component component ? component : null;
	}

	/**
	 * Shows the wait cursor on the component's window and blocks its mouse input.
	 *
	 * @param component the component, may be {@code null}
	 */
	public static void mouseWait(Component component) {
		Cursors.setWaitCursor(getWindow(component));
	}

	/**
	 * Shows the default cursor on the component's window and releases its mouse input.
	 *
	 * @param component the component, may be {@code null}
	 */
	public static void mouseDefault(Component component) {
		Cursors.setDefaultCursor(getWindow(component));
	}

	/**
	 * @param component a component, may be {@code null}
	 * @return the window it stands in (a window is its own), {@code null} if none
	 */
	public static Window getWindow(Component component) {
		if (component == null) {
			return null;
		}
		// The JDK class is named in full because this class has the same simple name. A window is
		// returned as itself rather than its owner.
		return component instanceof Window window ? window : javax.swing.SwingUtilities.getWindowAncestor(component);
	}

	/**
	 * Shows a message centered over a component; a long message is shown in a scrollable text
	 * area.
	 *
	 * @param parent the component, may be {@code null}
	 * @param message the message
	 * @param title the title
	 * @param messageType the type of {@link JOptionPane}, e.g. {@link JOptionPane#ERROR_MESSAGE}
	 */
	public static void showMessageDialogC(Component parent, String message, String title, int messageType) {
		Object content = message;
		// Long means more than 240 characters (60 × 4) or more than 10 lines.
		if (message != null && (message.length() > MESSAGE_COLUMNS * 4 || message.split("\n").length > MESSAGE_MAX_ROWS / 2)) {
			final JTextArea area = new JTextArea(message);
			area.setEditable(false);
			area.setLineWrap(true);
			area.setWrapStyleWord(true);
			area.setColumns(MESSAGE_COLUMNS);
			final JScrollPane scrollPane = new JScrollPane(area);
			// The height is capped at 20 rows of 1.5 × font size, e.g. 360 px for a 12 pt font. 20
			// px are added to the width and 10 px to the height.
			scrollPane.setPreferredSize(new Dimension(area.getPreferredSize().width + 20,
					Math.min(area.getPreferredSize().height + 10, MESSAGE_MAX_ROWS * area.getFont().getSize() * 3 / 2)));
			content = scrollPane;
		}
		JOptionPane.showMessageDialog(parent, content, title, messageType);
	}

	/**
	 * Marks the parts of a text that match a pattern (HTML, bold and underlined).
	 *
	 * @param text the text, may be {@code null}
	 * @param pattern the pattern, {@code null} marks nothing
	 * @param selected true if the text is shown selected (the marks then keep the text colour)
	 * @return the text, as HTML if something is marked
	 */
	public static String highlightText(String text, Pattern pattern, boolean selected) {
		if (text == null || pattern == null) {
			return text;
		}
		final Matcher matcher = pattern.matcher(text);
		final StringBuilder html = new StringBuilder("<html>");
		int last = 0;
		boolean found = false;
		while (matcher.find()) {
			// Empty matches are skipped, so a pattern that can match nothing marks nothing there.
			// find still moves on after them.
			if (matcher.end() == matcher.start()) {
				continue;
			}
			found = true;
			// Unmatched text is escaped, so "<" or "&" in it aren't read as HTML.
			html.append(escape(text.substring(last, matcher.start())));
			// Selected text gets no colour, so the mark keeps the selection's text colour.
			html.append(selected ? "<b><u>" : "<b><u><font color='#C00000'>");
			html.append(escape(matcher.group()));
			html.append(selected ? "</u></b>" : "</font></u></b>");
			last = matcher.end();
		}
		// When nothing was marked, the plain text comes back, not HTML.
		if (!found) {
			return text;
		}
		return html.append(escape(text.substring(last))).append("</html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Closes the window or internal frame a container stands in.
	 *
	 * @param container the container, may be {@code null}
	 */
	public static void closeParent(Container container) {
		if (container == null) {
			return;
		}
		// An enclosing internal frame wins over the window. Its default close action follows the
		// frame's close operation.
		final JInternalFrame frame = Utilities.getParentJInternalFrame(container);
		if (frame != null) {
			frame.doDefaultCloseAction();
			return;
		}
		final Window window = getWindow(container);
		if (window != null) {
			// Hidden first, then disposed to free its native resources.
			window.setVisible(false);
			window.dispose();
		}
	}
}
