/*
 * Collects a user name and password in a modal, ownerless dialog and tries to log in through
 * XLogin.doLogin when OK is pressed or Enter is hit. On success the resulting ViewContext is kept
 * for getViewContext and the dialog hides and disposes itself. On failure a warning is shown and
 * the password is cleared so the user can retry. Cancel and closing the window both go to the
 * caller's cancelAction, which decides what happens to the dialog. A third button opens the
 * password change dialog for the name currently typed.
 */
package xcnf.core.app;

import com.google.common.base.Strings;

import info.clearthought.layout.TableLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

/**
 * Dialog zur Eingabe von Benutzername und Passwort.
 *
 */
public final class XLoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Anmelden";
	private static final String LABEL_USERNAME = "Benutzername";
	private static final String LABEL_PASSWORD = "Kennwort";
	private static final String BUTTON_LABEL_OK = Labels.okLabel();
	private static final String BUTTON_LABEL_CANCEL = Labels.cancelLabel();
	private static final String BUTTON_LABEL_CHANGE = "Kennwort ändern";
	private static final int BORDER_SIZE = 17;
	/**
	 * Column width shared by the user name and password fields.
	 */
	public static final int FILED_LENGTH = 28;

	/** ID der Applikation. */
	private final int appId;
	/** Benutzername */
	private final JTextField usernameField;
	/** Kennwort */
	private final JPasswordField passwordField;
	/** Kontext nach erfolgreicher Anmeldung. */
	private ViewContext loginViewContext;

	/**
	 * The username and password arguments prefill the fields. cancelAction receives the
	 * ActionEvent from Cancel or the WindowEvent from closing, and the dialog does not hide itself
	 * in either case.
	 */
	public XLoginDialog(final int appId, final String username, final String password, final Consumer<AWTEvent> cancelAction) {
		super((Frame) null, TITLE, true);
		this.appId = appId;
		usernameField = new JTextField(username, FILED_LENGTH);
		passwordField = new JPasswordField(password, FILED_LENGTH);

		// Label column, 7 pixel gap, then a field column that takes the remaining width. There are
		// two rows with a 7 pixel gap, so only cells 0,0, 2,0, 0,2 and 2,2 hold components.
		final double sizes[][] = {
				{ TableLayout.PREFERRED, 7, TableLayout.FILL }, // Columns
				{ TableLayout.PREFERRED, 7, TableLayout.PREFERRED }  // Rows
	    };
		final JPanel formPane = new JPanel(new TableLayout(sizes));
		formPane.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

		formPane.add(new JLabel(LABEL_USERNAME + ":"), "0,0");
		formPane.add(usernameField,             "2,0");
		formPane.add(new JLabel(LABEL_PASSWORD + ":"),   "0,2");
		formPane.add(passwordField,                     "2,2");

		// Enter in the password field starts the login directly, the same as OK.
		passwordField.addActionListener(event -> okClicked());

		final JButton okButton = new JButton(BUTTON_LABEL_OK);
		okButton.addActionListener(event -> okClicked());

		final JButton cancelButton = new JButton(BUTTON_LABEL_CANCEL);
		cancelButton.addActionListener(cancelAction::accept);

		final JButton kennwortButton = new JButton(BUTTON_LABEL_CHANGE);
		// getUser is read at click time, so the change dialog opens with whatever name is typed
		// now. That dialog is modal and blocks here until it closes.
		kennwortButton.addActionListener(event -> XPasswordChangeDialog.showPasswordChangeDialog(appId, getUser()));

		final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		buttonPane.add(kennwortButton);

		final JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(formPane, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);

		getContentPane().add(contentPane);
		pack();

		Utilities.centerDialogToReference(this, null);
		setResizable(false);

        // With OK as the default button, Enter in the user name field also starts the login.
        getRootPane().setDefaultButton(okButton);

        // Both focus listeners fire only once because they remove themselves, so later clicks back
        // into a field keep focus there. For example, with username "mueller" and an empty
        // password, the first focus on the name field moves on to the password field, which then
        // stays.
        usernameField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                usernameField.removeFocusListener(this);
                final String text = usernameField.getText();
                if (null != text && text.length() > 0)
                	usernameField.transferFocus();
            }
        });
        passwordField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent event) {
                passwordField.removeFocusListener(this);
                final char[] text = passwordField.getPassword();
                if (null != text && text.length > 0)
                	passwordField.transferFocus();
            }
        });
		toFront();

		// Schließen des Fensters wird wie Abbrechen behandelt
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Because of DO_NOTHING_ON_CLOSE, the window stays open unless cancelAction hides or
		// disposes it.
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent event) {
		    	cancelAction.accept(event);
		    }
		});
	}

	/**
	 * An empty user name puts focus on the name field. Otherwise focus goes to the password field,
	 * and moves past it if a password is also given.
	 */
	private void reset(final String user, final String password) {
		usernameField.setText(user);
		passwordField.setText(password);
		if (Strings.isNullOrEmpty(user)) {
			usernameField.requestFocus();
		} else {
			passwordField.requestFocus();
			if (Strings.isNullOrEmpty(password)) {
				return;
			}
			passwordField.transferFocus();
		}
	}

	/**
	 * Liefert den geöffneten <code>ViewContext</code>.
	 *
	 * @return Der <code>ViewContext</code> oder <code>null</code>, falls kein
	 *         Login stattfand.
	 */
	public final ViewContext getViewContext() {
		// Null until okClicked succeeds, and set back to null by any later failed login.
		return loginViewContext;
	}

	/**
	 * Liefert den Namen des Accounts, der eingegeben wurde.
	 *
	 * @return Benutzername.
	 */
	public final String getUser() {
		return usernameField.getText();
	}

	/**
	 * Liefert das password, das eingegeben wurde.
	 *
	 * @return Password.
	 */
	public final String getPassword() {
		// A new String on each call; it is empty when nothing was typed.
		return new String(passwordField.getPassword());
	}

	/**
	 * Thanks to short-circuiting, an empty name or password never reaches doLogin. The assignment
	 * inside the condition stores the result even when it is null.
	 */
	private void okClicked() {
		if (!Strings.isNullOrEmpty(getUser()) && !Strings.isNullOrEmpty(getPassword())
		 && (loginViewContext = XLogin.doLogin(appId, getUser(), getPassword())) != null) {
			hideAndDispose();
		}
		else {
			final String msg = "Möglicherweise ist der Benutzername oder das Kennwort falsch.\n"
			                 + "Geben Sie Benutzername und Kennwort noch einmal ein.";
			JOptionPane.showMessageDialog(null, msg, "Anmeldung", JOptionPane.WARNING_MESSAGE);
			// Passing null clears the password. Focus returns to the password field, or to the
			// name field if the name is empty.
			reset(getUser(), null);
		}
	}

	/**
	 * Hiding ends the blocking setVisible(true) call of whoever showed this modal dialog.
	 */
	private void hideAndDispose() {
		setVisible(false);
		dispose();
	}
}
