/*
 * Builds a fixed-size dialog with its content in a bordered centre panel and its standard buttons
 * in a ButtonPane along the bottom. The bit mask given to the constructor picks which of the OK,
 * Cancel, Close, Accept and Help buttons are created. Each created button carries an action
 * command and reports to this dialog, and actionPerformed turns the command into the matching
 * okClicked, cancelClicked, closeClicked, helpClicked or acceptClicked callback. The window's
 * close box also leads to closeClicked, so subclasses handle every way of dismissing the dialog in
 * one place.
 */
package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;

/**
 * Simple JDialog implementation
 * 
 */
abstract class AbstractDialog extends JDialog implements DialogButtonEventListener, ActionListener {

	/**
	 * The class version id
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Single-bit flags combined with | in requiredButtons. Their values are 1, 2, 4, 8 and 16, so
	 * each button is tested on its own with &.
	 */
	private static final byte OK_BUTTON = 1;
	private static final byte CANCEL_BUTTON = 1 << 1;
	private static final byte CLOSE_BUTTON = 1 << 2;
	private static final byte HELP_BUTTON = 1 << 3;
	private static final byte ACCEPT_BUTTON = 1 << 4;

	/**
	 * Equals OK_BUTTON | CANCEL_BUTTON (1 | 2), so passing it creates exactly those two buttons.
	 */
	public static final byte OK_CANCEL_BUTTON = 3;

	private static final String OK_COMMAND = "ok";
	private static final String CANCEL_COMMAND = "cancel";
	private static final String CLOSE_COMMAND = "close";
	private static final String HELP_COMMAND = "help";
	private static final String ACCEPT_COMMAND = "accept";

	private JPanel myContentPane;
	private ButtonPane buttonPane;

	private JButton okButton;
	
	private JButton cancelButton;

	private JButton closeButton;

	private JButton helpButton;

	private JButton acceptButton;

	/**
	 * Subclass constructor bodies run after internalInit, so the panels and buttons already exist
	 * when they call setContent or addButton.
	 */
	protected AbstractDialog(Window owner, String title, Dialog.ModalityType modalityType, byte requiredButtons, boolean defaultOrder) {
		super(owner, title, modalityType);
		internalInit(requiredButtons, defaultOrder);
	}

	private void internalInit(byte requiredButtons, boolean defaultOrder) {
		setResizable(false);
		// Closing the window does not hide the dialog directly. The event becomes a closeClicked
		// call with a null action command, which leaves the decision to dispose to that callback.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeClicked(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
			}
		});

		myContentPane = new JPanel(new BorderLayout());
		myContentPane.setBorder(DialogHelper.defaultBorder());

		// Buttons are collected in the fixed order OK, Cancel, Close, Accept, Help, which is not
		// the order of their bit values.
		final List<JButton> buttons = new ArrayList<JButton>();
		if ((requiredButtons & OK_BUTTON) == OK_BUTTON) {
			okButton = new XJButton(Labels.okLabel());
			okButton.setMnemonic(KeyEvent.VK_O);
			okButton.setActionCommand(OK_COMMAND);
			okButton.addActionListener(this);
			buttons.add(okButton);
		}
		
		if ((requiredButtons & CANCEL_BUTTON) == CANCEL_BUTTON) {
			cancelButton = new XJButton(Labels.cancelLabel());
			cancelButton.setMnemonic(KeyEvent.VK_A);
			cancelButton.setActionCommand(CANCEL_COMMAND);
			cancelButton.addActionListener(this);
			buttons.add(cancelButton);
		}

		if ((requiredButtons & CLOSE_BUTTON) == CLOSE_BUTTON) {
			closeButton = new XJButton("Schlie\u00dfen");
			closeButton.setMnemonic(KeyEvent.VK_S);
			closeButton.setActionCommand(CLOSE_COMMAND);
			closeButton.addActionListener(this);
			buttons.add(closeButton);
		}

		if ((requiredButtons & ACCEPT_BUTTON) == ACCEPT_BUTTON) {
			acceptButton = new XJButton("\u00dcbernehmen");
			acceptButton.setMnemonic(KeyEvent.VK_B);
			acceptButton.setActionCommand(ACCEPT_COMMAND);
			acceptButton.addActionListener(this);
			buttons.add(acceptButton);
		}

		if ((requiredButtons & HELP_BUTTON) == HELP_BUTTON) {
			helpButton = new XJButton("Hilfe");
			helpButton.setMnemonic(KeyEvent.VK_S);
			helpButton.setActionCommand(HELP_COMMAND);
			helpButton.addActionListener(this);
			buttons.add(helpButton);
		}

		buttonPane = new ButtonPane(ButtonPane.X_AXIS);
		// With defaultOrder false the buttons are still created and wired but not placed, and the
		// subclass must add them itself through addButton. ButtonPane starts with glue, so buttons
		// added either way end up right-aligned.
		if (defaultOrder) {
			for (JButton button : buttons) {
				buttonPane.addButton(button);
			}
		}
		
		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this.myContentPane, BorderLayout.CENTER);
		contentPane.add(this.buttonPane, BorderLayout.SOUTH);
	}

	protected void addButton(JButton button) {
		buttonPane.addButton(button);
	}

	/**
	 * Returns null when the OK flag was not set in requiredButtons.
	 */
	protected final JButton getOkButton() {
		return okButton;
	}

	/**
	 * This sets the dialog content.
	 * 
	 * @param content
	 *            the dialog content.
	 */
	public final void setContent(JComponent content) {
		// The inner panel uses BorderLayout, so after repeated calls only the latest component is
		// laid out in the centre.
		this.myContentPane.add(content, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent ae) {
		final String actionCommand = ae.getActionCommand();
		// Commands other than the five constants fall through without any effect.
		switch (actionCommand) {
		case OK_COMMAND:
			okClicked(ae);
			break;
		case CANCEL_COMMAND:
			cancelClicked(ae);
			break;
		case CLOSE_COMMAND:
			closeClicked(ae);
			break;
		case HELP_COMMAND:
			helpClicked(ae);
			break;
		case ACCEPT_COMMAND:
			acceptClicked(ae);
			break;
		}
	}
}
