/*
 * Lets a user enter their name, old password and new password twice in a modal dialog. OK checks
 * the inputs in order and stops at the first problem with a message, leaving the dialog open. It
 * then logs in with the old password to get a ViewContext, hands that to Login.changePasswd, and
 * closes the dialog only in the success branch. The temporary context is destroyed whatever the
 * outcome. The constructor is private, so showPasswordChangeDialog is the only way in, and Cancel
 * just closes.
 */
package xcnf.core.app;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.context.Login;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

/**
 * Dialog zum Ändern des Kennworts.
 *
 */
public final class XPasswordChangeDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(XPasswordChangeDialog.class);

	private static final String BUTTON_LABEL_OK = Labels.okLabel();
	private static final String BUTTON_LABEL_CANCEL = Labels.cancelLabel();
	/**
	 * Despite the name, this is the width of all four fields, including the user name.
	 */
	private static final int PASSWORD_FIELD_LENGTH = 28;

	/** ID der Applikation. */
	private final int appId;
	/** Benutzername */
	private final JTextField name;
	/** Altes Kennwort */
	private final JPasswordField passwdAlt;
	/** Neues Kennwort */
	private final JPasswordField passwdNeu;
	/** Bestätigung des neuen Kennworts. */
	private final JPasswordField passwdBestaetigung;

	/**
	 * user prefills the editable name field, and the three password fields start empty.
	 */
	private XPasswordChangeDialog(final int appId, final String user) {
		super((Frame) null, "Kennwort ändern", true);
		this.appId = appId;
		name = new JTextField(user, PASSWORD_FIELD_LENGTH);
		passwdAlt = new JPasswordField(PASSWORD_FIELD_LENGTH);
		passwdNeu = new JPasswordField(PASSWORD_FIELD_LENGTH);
		passwdBestaetigung = new JPasswordField(PASSWORD_FIELD_LENGTH);

		// Labels go in column 0 and fields in column 2 on rows 0, 2, 4 and 6. The odd rows and
		// column 1 are 7 pixel gaps.
		final double[][] sizes = {
				{ TableLayout.PREFERRED, 7, TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED, 7,                     // Rows
				  TableLayout.PREFERRED, 7,
				  TableLayout.PREFERRED, 7,
				  TableLayout.PREFERRED }
		};
		final JPanel formPane = new JPanel(new TableLayout(sizes));
		formPane.setBorder(BorderFactory.createEmptyBorder(17, 17, 17, 17));

		formPane.add(new JLabel("Benutzername:"), "0,0");
		formPane.add(name,                        "2,0");
		formPane.add(new JLabel("Altes Kennwort:"), "0,2");
		formPane.add(passwdAlt,                        "2,2");
		formPane.add(new JLabel("Neues Kennwort:"), "0,4");
		formPane.add(passwdNeu,                        "2,4");
		formPane.add(new JLabel("Kennwortbestätigung:"),   "0,6");
		formPane.add(passwdBestaetigung,                        "2,6");

		final JButton okButton = new JButton(BUTTON_LABEL_OK);
		okButton.addActionListener(event -> okClicked());

		final JButton cancelButton = new JButton(BUTTON_LABEL_CANCEL);
		cancelButton.addActionListener(event -> cancelClicked());

		final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);

		final JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(formPane,    BorderLayout.CENTER);
		contentPane.add(buttonPane,  BorderLayout.SOUTH);

		getContentPane().add(contentPane);
		pack();

		Utilities.centerDialogToReference(this, null);
		setResizable(false);

        // Enter in any field triggers okClicked.
        getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Blocks until the dialog is hidden because it is modal. Nothing is returned, so the caller
	 * cannot tell whether the password changed.
	 */
	public static void showPasswordChangeDialog(final int appId, final String user) {
		new XPasswordChangeDialog(appId, user).setVisible(true);
	}

	private void okClicked() {
		// Prüfe Eingaben
		final String userName = name.getText();
		// Only an exactly empty string is rejected here, so a name of blanks passes on to the
		// login.
		if ("".equals(userName)) {
			JOptionPane.showMessageDialog(null, "Bitte geben Sie Ihren Benutzernamen ein.");
			return;
		}
		if (passwdAlt.getPassword().length == 0) {
			JOptionPane.showMessageDialog(null, "Bitte geben Sie Ihr bisheriges Kennwort ein.");
			return;
		}
		if (passwdNeu.getPassword().length == 0) {
			JOptionPane.showMessageDialog(null, "Bitte geben Sie Ihr neues Kennwort ein.");
			return;
		}
		if (passwdBestaetigung.getPassword().length == 0) {
			JOptionPane.showMessageDialog(null, "Bitte geben Sie Ihre Kennwortbestätigung ein.");
			return;
		}
		// Compares the characters, for example "abc" and "abd" differ, so nothing is sent to the
		// server and all fields keep their contents.
		if (!Arrays.equals(passwdNeu.getPassword(), passwdBestaetigung.getPassword())) {
			JOptionPane.showMessageDialog(null, "Kennwortbestätigung ist nicht korrekt - Kennwort wurde nicht geändert.");
			return;
		}

		// Declared before the try so the finally block can release it.
		ViewContext oldLoginContext = null;
		try {
			// Login mit altem Passwort.
			oldLoginContext = XLogin.doLogin(appId, userName, String.valueOf(passwdAlt.getPassword()));
			// Altes PW korrekt eingegeben, dann Passwort ändern.
			if (null != oldLoginContext
					&& !Login.changePasswd(oldLoginContext, userName, String.valueOf(passwdAlt.getPassword()), String.valueOf(passwdNeu.getPassword()))) {
				// The only path that closes the dialog. All other branches leave it open for
				// correction.
				JOptionPane.showMessageDialog(null, "Kennwort des Benutzers " + userName + " wurde geändert.");
				setVisible(false);
				dispose();
			}
			// Login fehlgeschlagen oder Fehler beim Ändern des Kennworts.
			else {
				// Reached when the old password login returns no context, as well as when the
				// check above is not met.
				JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Ändern des Kennworts von Benutzer " + userName + " - Kennwort wurde nicht geändert.");
			}

		} catch (Exception exc) {
			// Any exception from the login or the change is logged and reported, and the finally
			// block still runs before the return.
			logger.error("", exc);
			JOptionPane.showMessageDialog(null, "Beim Ändern des Kennworts ist ein Fehler aufgetreten - Kennwort wurde nicht geändert.");
			return;
		}
		finally {
			// Null when the login failed or threw. Otherwise the context opened only for this
			// change is destroyed.
			if (null != oldLoginContext) {
				oldLoginContext.destroy();
			}
		}
	}

	/**
	 * Closes without contacting the server.
	 */
	private void cancelClicked() {
		setVisible(false);
		dispose();
	}
}
