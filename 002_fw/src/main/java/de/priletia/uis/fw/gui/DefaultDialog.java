package de.priletia.uis.fw.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;

/**
 * A simple default dialog
 *
 */
public class DefaultDialog extends AbstractDialog {

	private static final long serialVersionUID = 5906508975447012043L;

	/**
	 * Create a new dialog
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 * @param requiredButtons default buttons to create
	 * @param defaultOrder use the default button order
	 */
	public DefaultDialog(Frame owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
		super(owner, title, modal, requiredButtons, defaultOrder);
	}

	/**
	 * Create a new dialog
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 * @param requiredButtons default buttons to create
	 * @param defaultOrder use the default button order
	 */
	public DefaultDialog(Dialog owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
		super(owner, title, modal, requiredButtons, defaultOrder);
	}

	/**
	 * Create a new dialog
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 * @param requiredButtons default buttons to create
	 * @param defaultOrder use the default button order
	 */
	public DefaultDialog(Window owner, String title, boolean modal, byte requiredButtons, boolean defaultOrder) {
		super(owner, title, modal, requiredButtons, defaultOrder);
	}

	/**
	 * Create a new dialog with default buttons
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 */
	public DefaultDialog(Frame owner, String title, boolean modal) {
		// Uses the same button set and default order as the explicit constructors would with
		// (byte) 4, true.
		super(owner, title, modal, (byte) 4, true);
	}

	/**
	 * Create a new dialog with default buttons
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 */
	public DefaultDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal, (byte) 4, true);
	}

	/**
	 * Create a new dialog with default buttons
	 *
	 * @param owner owner of this dialog
	 * @param title title of this dialog
	 * @param modal is this dialog modal
	 */
	public DefaultDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal, (byte) 4, true);
	}

	/**
	 * Close the dialog
	 */
	protected final void closeDialog() {
		// Hides the dialog before releasing its native resources.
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
		// Closing behaves exactly like Cancel.
		cancelClicked();
	}

	@Override
	public void helpClicked() {
	}

	@Override
	public void acceptClicked() {
	}

	@Override
	public void addButton(JButton button) {
		// Overridden only to pass through to the superclass.
		super.addButton(button);
	}

	@Override
	public ButtonPane getButtonPane() {
		return super.getButtonPane();
	}

	@Override
	public JButton getOkButton() {
		return super.getOkButton();
	}

	@Override
	public JButton getCancelButton() {
		return super.getCancelButton();
	}

	@Override
	public JButton getCloseButton() {
		return super.getCloseButton();
	}

	@Override
	public JButton getHelpButton() {
		return super.getHelpButton();
	}

	@Override
	public JButton getAcceptButton() {
		return super.getAcceptButton();
	}
}
