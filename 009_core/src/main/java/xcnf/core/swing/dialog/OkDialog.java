package xcnf.core.swing.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import xcnf.core.Labels;

/**
 * A modal question that the user confirms with OK or declines with Cancel.
 */
public final class OkDialog {

	/** the answer OK */
	private static final int OK = 1;
	/** the answer Cancel (also for closing the dialog) */
	private static final int CANCEL = 3;

	private OkDialog() {
		// hidden
	}

	/**
	 * @param parent the component the question is shown over
	 * @param title the title
	 * @param text the question
	 * @return 1 for OK, 3 for Cancel or a closed dialog
	 */
	public static int open(Component parent, String title, String text) {
		// Our own labels replace the look and feel's. Index 0 is OK.
		final String[] options = { Labels.okLabel(), Labels.cancelLabel() };
		final int choice = JOptionPane.showOptionDialog(parent, text, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// Cancel (1) and a closed window (CLOSED_OPTION) both give CANCEL.
		return choice == 0 ? OK : CANCEL;
	}
}
