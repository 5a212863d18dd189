package xcnf.core.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * An editable combo box that completes the typed text with the first item starting with it; a
 * text matching no item falls back to the default item.
 *
 * @param <E> the type of the items
 */
public class XJAutoCompleteComboBox<E> extends XJComboBox<E> {

	/**
	 * Typed text that matches no item falls back to this item when the editor loses focus. Left
	 * null, the typed text stays as it is.
	 */
	private static final long serialVersionUID = 1L;

	private transient E defaultItem;

	/**
	 * @param items the items
	 */
	public XJAutoCompleteComboBox(E[] items) {
		super(items);
		setEditable(true);
		final JTextField editor = (JTextField) getEditor().getEditorComponent();
		editor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				final char typed = event.getKeyChar();
				// Backspace, Delete and navigation keys give CHAR_UNDEFINED or a control
				// character. Skipping them lets the user delete a completed tail instead of having
				// it filled in again.
				if (typed == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(typed)) {
					return;
				}
				complete(editor);
			}
		});
		editor.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent event) {
				selectDefaultItemIfUnknown(editor.getText());
			}
		});
	}

	/**
	 * @param item the item selected when the typed text matches no item
	 */
	public void setDefaultItem(E item) {
		this.defaultItem = item;
	}

	private void selectDefaultItemIfUnknown(String text) {
		for (int i = 0; i < getItemCount(); i++) {
			// Only an exact match (ignoring case) selects an item.
			if (String.valueOf(getItemAt(i)).equalsIgnoreCase(text)) {
				setSelectedIndex(i);
				return;
			}
		}
		if (defaultItem != null) {
			setSelectedItem(defaultItem);
		}
	}

	private void complete(JTextField editor) {
		// Only the text before the caret counts as typed, since after a completion the selected
		// tail follows the caret.
		final String typed = editor.getText().substring(0, Math.min(editor.getCaretPosition(), editor.getText().length()));
		if (typed.isEmpty()) {
			return;
		}
		for (int i = 0; i < getItemCount(); i++) {
			final E item = getItemAt(i);
			final String text = String.valueOf(item);
			// The match is a prefix match that ignores case, and the first item in list order
			// wins.
			if (text.regionMatches(true, 0, typed, 0, typed.length())) {
				setSelectedIndex(i);
				editor.setText(text);
				editor.setCaretPosition(text.length());
				// Example: typed "ab" and item "Abcd" give the editor text "Abcd" with "cd"
				// selected, so the next key replaces the tail. The editor shows the item's own
				// casing.
				editor.moveCaretPosition(typed.length());
				return;
			}
		}
	}
}
