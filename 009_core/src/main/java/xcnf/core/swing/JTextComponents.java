package xcnf.core.swing;

import javax.swing.text.JTextComponent;

/**
 * Helpers for text components.
 */
public final class JTextComponents {

	private JTextComponents() {
		// hidden
	}

	/**
	 * Sets the caret, limited to the length of the text.
	 *
	 * @param textComponent the text component
	 * @param position the wanted position
	 */
	public static void setCaretPosition(JTextComponent textComponent, int position) {
		final int length = textComponent.getDocument().getLength();
		// Clamped to 0 through the length, which setCaretPosition requires. For example, 50 on a
		// 10-character text gives 10.
		textComponent.setCaretPosition(Math.max(0, Math.min(position, length)));
	}
}
