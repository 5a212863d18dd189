package xcnf.core.swing.dialog;

import java.awt.Dialog;
import java.awt.Window;

/**
 * A dialog with default buttons: OK and Cancel close it, closing the window counts as Cancel.
 * Subclasses set the content and override the reactions they need.
 */
public class DefaultDialog extends AbstractDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param owner the owner of the dialog
	 * @param title the title
	 * @param modal true for a modal dialog
	 * @param requiredButtons the buttons to create (bit set: OK 1, Cancel 2, Close 4, Help 8,
	 *            Accept 16)
	 * @param defaultOrder true to place the buttons in the default order
	 */
	public DefaultDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
		// Modal means APPLICATION_MODAL, which blocks every window of the application, not only
		// the owner.
		super(owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS,
				requiredButtons, defaultOrder);
	}

	/**
	 * Hides the dialog and releases its resources.
	 */
	protected final void closeDialog() {
		// The dialog is hidden first and then disposed, which releases its native resources.
		setVisible(false);
		dispose();
	}

	@Override
	public void okClicked() {
		closeDialog();
	}

	@Override
	public void cancelClicked() {
		closeDialog();
	}

	@Override
	public void closeClicked() {
		// Closing counts as Cancel, so overriding cancelClicked covers both.
		cancelClicked();
	}

	/**
	 * Without help content, Help leaves the dialog as it is.
	 */
	@Override
	public void helpClicked() {
		// The beep signals that Help has nothing to show.
		getRootPane().getToolkit().beep();
	}

	/**
	 * Accept takes the input like OK but keeps the dialog open; by default there is nothing to
	 * take.
	 */
	@Override
	public void acceptClicked() {
		getRootPane().getToolkit().beep();
	}
}
