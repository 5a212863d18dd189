package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * This class is used to fix the following bug that occurs with Swing menu
 * utilities and keyboard event handling, but only on German keyboards...
 * <p>
 * Bug: If the user presses a character that has been marked to be a menu item's
 * accelerator key, then this key will not be posted as a key stroke event,
 * The corresponding key event is swallowed by the menu utilities, and thus never
 * reaches the text field.
 * <p>
 * Solution: 'Simulate' a key stroke event by catching the anticipated
 * 'normal' key typed event, and insert the character manually. Consume to
 * avoid doubled key.
 */
public class AltGrBugFixForJTextFieldKeyAdapter
	extends KeyAdapter
{
	// Remember: On German keyboards, we only have to deal with the '@' key.
	public void keyTyped(KeyEvent e) {
		// Only the typed '@' is handled; every other character passes through untouched.
		String character = String.valueOf(e.getKeyChar());

		if (character.equals("@")) {
			Component comp = e.getComponent();
			// Inserting at the selection replaces selected text just as a normal keystroke would;
			// consuming afterwards keeps the field from inserting the character a second time.
			if (comp instanceof JTextField) {
				((JTextField) comp).replaceSelection(character);
				e.consume();
			}
		}
	}
}
