package xcnf.core.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.Labels;

/**
 * A modal dialog asking the user for a text of several lines.
 */
public final class AreaDialog {

	private AreaDialog() {
		// hidden
	}

	/**
	 * @param parent the component the dialog is shown over
	 * @param title the title
	 * @param rows the visible rows of the text area
	 * @param columns the visible columns of the text area
	 * @return the text entered, or null if the user cancels or closes the dialog
	 */
	public static String open(Component parent, String title, int rows, int columns) {
		final JTextArea area = new JTextArea(rows, columns);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// Our own labels replace the look and feel's OK and Cancel. Index 0 is OK.
		final String[] options = { Labels.okLabel(), Labels.cancelLabel() };
		final int choice = JOptionPane.showOptionDialog(parent, new JScrollPane(area), title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// Only OK returns the text, which may be empty. Cancel (1) and a closed window
		// (CLOSED_OPTION) both give null.
		return choice == 0 ? area.getText() : null;
	}
}
