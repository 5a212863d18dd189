package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * A progress dialog that shows, besides the progress bar, a line of news and the messages of
 * the running task, and that can show the task's failure.
 */
public abstract class AbstractVerboseProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the owner
	 * @param title the title
	 * @param modalityType the modality
	 */
	protected AbstractVerboseProgressDialog(Window owner, String title, Dialog.ModalityType modalityType) {
		// Subclasses build the progress bar, news line and message area, and the task reaches them
		// through the getters. handleFailure runs on the task's thread, so its Swing changes must
		// be handed to the event thread.
		super(owner, title, modalityType);
	}

	/**
	 * @return the progress bar
	 */
	public abstract JProgressBar getProgressMeter();

	/**
	 * @return the line of news
	 */
	public abstract JLabel getProgressNewsticker();

	/**
	 * @return the area of the messages
	 */
	public abstract JTextArea getProgressMessageArea();

	/**
	 * @return true if the dialog stays open after the task, until the user closes it
	 */
	public abstract boolean confirmClose();

	/**
	 * Shows the failure of the task (called from the task's thread).
	 *
	 * @param failure the failure
	 */
	public abstract void handleFailure(Throwable failure);
}
