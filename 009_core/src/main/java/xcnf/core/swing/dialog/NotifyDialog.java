package xcnf.core.swing.dialog;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A modal note to the user with an OK button.
 */
public final class NotifyDialog {

	private NotifyDialog() {
		// hidden
	}

	/**
	 * @param parent the component the note is shown over
	 * @param title the title
	 * @param message the note
	 */
	public static void open(Component parent, String title, String message) {
		// This blocks until the user closes the note.
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * @param parent the owner of the note
	 * @param title the title
	 * @param message the note
	 * @param relatedTo the component the note refers to; the note is placed next to it
	 */
	public static void open(Component parent, String title, String message, Component relatedTo) {
		final JDialog dialog = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE).createDialog(parent, title);
		// The note is placed next to the component only if it is showing. Otherwise it keeps the
		// placement createDialog gave it over the parent.
		if (relatedTo != null && relatedTo.isShowing()) {
			dialog.setLocationRelativeTo(relatedTo);
		}
		dialog.setVisible(true);
		// setVisible blocks because the dialog is modal. It is disposed once closed, since a new
		// one is created for every call.
		dialog.dispose();
	}
}
