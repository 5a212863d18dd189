package de.priletia.uis.fw.gui;

import java.awt.Frame;

import javax.swing.JLabel;

/**
 * Modal yes / no / cancel dialog; the close button is relabelled "Nein", so closeClicked means the
 * user declined to save.
 */
public class AskSaveDialog extends DefaultDialog {

	private static final long serialVersionUID = 8438386947171043167L;
	
	private boolean ok_clicked     = false;
	private boolean close_clicked  = false;
	private boolean cancel_clicked = false;

	/**
	 * Constructor for AskSaveDialog.
	 *
	 * @param question The question to be shown.
	 */
	@Deprecated
	public AskSaveDialog(String question) {
		this(Functions.getFrame(), question);
	}

	/**
	 * Constructor for AskSaveDialog.
	 *
	 * @param parent The parent frame of this dialog.
	 * @param question The question to be shown.
	 */
	public AskSaveDialog(Frame parent, String question) {
		// The byte 7 is handed to DefaultDialog unchanged.
		super(parent, "Speichern ...", true, (byte) 7, true);

		JLabel message = new JLabel(question);
		getCloseButton().setText("Nein");
		setContent(message);
	}

	/**
	 * Method init.
	 * 
	 * @return AskSaveDialog
	 */
	public AskSaveDialog init() {
		pack();

		// The flags are reset before showing, so a reused dialog does not report the previous
		// answer. Because the dialog is modal, setVisible blocks until a button hides it, and the
		// getters can be read right after init returns.
		ok_clicked     = false;
		close_clicked  = false;
		cancel_clicked = false;

		setVisible(true);

		return this;
	}

	public void okClicked() {
		ok_clicked = true;
		setVisible(false);
		dispose();
	}

	public void cancelClicked() {
		cancel_clicked = true;
		setVisible(false);
		dispose();
	}

	public void closeClicked() {
		close_clicked = true;
		setVisible(false);
		dispose();
	}

	/**
	 * Method getOkClicked.
	 *
	 * @return boolean
	 */
	public boolean getOkClicked() {
		return ok_clicked;
	}

	/**
	 * Method getCancelClicked.
	 *
	 * @return boolean
	 */
	public boolean getCancelClicked() {
		return cancel_clicked;
	}

	/**
	 * Method getCloseClicked.
	 *
	 * @return boolean
	 */
	public boolean getCloseClicked() {
		return close_clicked;
	}

}
