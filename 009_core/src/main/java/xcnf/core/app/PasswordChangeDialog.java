package xcnf.core.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Optional;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.awt.LabeledPairLayout;
import xcnf.core.swing.dialog.DefaultDialog;
import xcnf.core.util.Loggers;

/** Password change dialog */
public class PasswordChangeDialog extends DefaultDialog {

	private static final long serialVersionUID=1L;
	
	private static final Logger logger = LoggerFactory.getLogger(PasswordChangeDialog.class);
	
	/** border size */
	private final static int BORDER_SIZE = 10;
	
	// Konstruktor
	// nimmt Parameter: parent=Übergeordnetes Fenster, title=Titel des Fensters, jdbcUrl=JDBC-URL der DB, username=Benutzername,
	// editableUsername=Benutzername ist änderbar
	public PasswordChangeDialog(Window parent, String title, String jdbcUrl, String username, boolean editableUsername) {
		
		// Defaults setzen, modaler Dialog zum übergeordneten Fenster
				super(parent, title, true, (byte) 3, true);

		// Verbindungsdaten zwischenspeichern 
		this.jdbcUrl = jdbcUrl;
		// Reset so that getChangedPassword reports nothing until a change succeeds.
		success = false;				
		getRootPane().setDefaultButton(getOkButton());
		
// GUI Felder erzeugen
// Benutzername
	//	da username null sein kann:
				if (username != null) {
					username = username.trim();
				}
		//	username übergeben
				nameField = new JTextField(username, 28);
		//		Benutzername kann ggf. nicht geändert werden
				nameField.setEditable(editableUsername);

		//Altes Kennwort
				oldPasswordField = new JPasswordField(28);
				//Neues Kennwort
				newPasswordField = new JPasswordField(28);
				//Kennwortbestätigung
				newPasswordConfirmField = new JPasswordField(28);

				

				// JForm anlegen mit ihren Feldern
				JPanel inputPane = new JPanel(new LabeledPairLayout());
				

				inputPane.add(new JLabel("Benutzer:"), "label");
				inputPane.add(nameField, "field");
				inputPane.add(new JLabel("Altes Kennwort:"), "label");
				inputPane.add(oldPasswordField, "field");
				inputPane.add(new JLabel("Neues Kennwort:"), "label");
				inputPane.add(newPasswordField, "field");
				inputPane.add(new JLabel("Kennwortbestätigung:"), "label");
				inputPane.add(newPasswordConfirmField, "field");
				inputPane.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

				setContent(inputPane);

				pack();
				setResizable(false);
		 		final Dimension windowSize = getSize();
				final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
				// Centers the packed dialog on the primary screen, e.g. a 400x200 dialog on
				// 1920x1080 goes to (760, 440).
				setBounds((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2, windowSize.width, windowSize.height);

	}// Ende Konstruktor

	// Hilfsmethode um dieses Objekte vor überschreiben zu sichern
	public final JRootPane getRootPane() {
		return super.getRootPane();
	}
	
	// Hilfsmethode um dieses Objekte vor überschreiben zu sichern
	public final void pack() {
		super.pack();
	}
	
	// Hilfsmethode um dieses Objekte vor überschreiben zu sichern
	public final void setResizable(boolean resizable) {
		super.setResizable(resizable);
	}
	
	// Hilfsmethode um dieses Objekte vor überschreiben zu sichern
	public final Dimension getSize() {
		return super.getSize();
	}
	
	// Hilfsmethode um dieses Objekte vor überschreiben zu sichern
	public final void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}
	
	// GUI anzeigen
	@Override
	public void setVisible(boolean visible) {
		// Focus is requested only on the transition to visible and is queued with invokeLater,
		// because the request has no effect while the window is not yet showing; a modal
		// setVisible(true) blocks until the dialog closes.
		if (visible && !isVisible()) {
			// beim Anzeigen den Fokus setzen, nachdem der Dialog angezeigt wurde
			SwingUtilities.invokeLater(this::handleInitialFocus);
		}

		super.setVisible(visible);

	}

	// zum setzen des Fokus
	private void handleInitialFocus() {
		// Abfrage ob .isEmpty
		// getUserName liest den eingetragenen Namen
		String userName = getUserName();
		// Focus goes to the name field only when it is empty and can be edited; otherwise typing
		// starts at the old password.
		if (userName.isEmpty() && nameField.isEditable()) {
            nameField.requestFocus();
        }
        else {
        	oldPasswordField.requestFocus();
        }
	}	
	
	// OK wurde gedrückt
	@Override
	public void okClicked(ActionEvent event) {
		// Cleared on every attempt, so an earlier result never stays set after a failed retry.
		success = false;
		// Inhalte der jForm abfragen
		// Benutzername
		String userName = getUserName();
		if (userName.length()==0) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihren Benutzernamen ein.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Altes Kennwort
		String passWordAlt = String.valueOf(oldPasswordField.getPassword());
		if (passWordAlt.length() == 0) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihr bisheriges Kennwort ein.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Neues Kennwort
		String passWordNeu = String.valueOf(newPasswordField.getPassword());
		if (passWordNeu.length() == 0) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihr neues Kennwort ein.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// zweites neues Kennwort == Kennwortbestätigung
		String passWordNeu2 = String.valueOf(newPasswordConfirmField.getPassword());
		if (passWordNeu2.length() == 0) {
			JOptionPane.showMessageDialog(this, "Bitte geben Sie die Kennwortbestätigung ein.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Neue Kennwort und Bestätigung gleich?
		if (!passWordNeu.equals(passWordNeu2)) {
			JOptionPane.showMessageDialog(this, "Kennwortbestätigung ist nicht korrekt - Kennwort wurde nicht geändert.", getTitle(), JOptionPane.OK_OPTION);
			return;
		}
	
		// A double quote in the new password is rejected before any connection is attempted.
		if (passWordNeu.indexOf('\"') >= 0) {
			JOptionPane.showMessageDialog(this, "Das neue Kennwort darf das Zeichen \" nicht enthalten.", getTitle(), JOptionPane.OK_OPTION);
			return;
		}

		// Cursor auf wait setzen
		// Eigentliche Kennwortänderung
		Component caller = xcnf.core.swing.SwingUtilities.getComponent(event);
		// The finally block restores the cursor even if changePwd throws a runtime exception.
		xcnf.core.swing.SwingUtilities.mouseWait(caller);
		try {
			success = changePwd(userName, passWordAlt, passWordNeu);
		} finally {
			xcnf.core.swing.SwingUtilities.mouseDefault(caller);
		}

		// Wenn Passwort geändert wurde
		if (success) {
			JOptionPane.showMessageDialog(this, "Das Kennwort des Benutzers " + userName + " wurde geändert.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
			setVisible(false);
			dispose();
		}
		
	}

	@Override
	public void cancelClicked(ActionEvent event) {
	
		success = false;
		setVisible(false);
		// Fenster und Resourcen freigeben
		dispose();
	}

	/**
	 * Get  password 
	 * @return <code>Optional.of(password)</code> or <code>Optional.empty()</code> if the password wasn't changed
	 */
	public final Optional<String> getChangedPassword() {
		// Reads the field again instead of storing the password; it is valid only while the field
		// still holds the value that was submitted.
		return success ? Optional.of(String.valueOf(newPasswordField.getPassword())) : Optional.empty();
	}

	// Liest den eingetragenen Benutzernamen
	public final String getUserName() {
		return nameField.getText().trim();
	}

	// Liefert die JDBC-URL
	public final String getDBURL() {
		return jdbcUrl;
	}

	// DB verbindung Passwort Änderungen
	private boolean changePwd(String userName, String pwdAlt, String pwdNeu) {
		// The old password authenticates the login, and the Oracle JDBC property carries the new
		// one; opening the connection performs the change. Other drivers may ignore the property
		// and just log in, which still returns true.
		Properties connInfo = new Properties();
		connInfo.setProperty("user", userName);
		connInfo.setProperty("password", pwdAlt);
		// neues Passwort
		connInfo.setProperty("oracle.jdbc.newPassword", pwdNeu);

		// Versuch, eine Verbindung aufzubauen und dann zu
		// schliessen.
		// Bei einem Oracle-Server wird wegen des gesetzten Properties ein
		// change_password-Kommando an den DB-Server geschickt.

		try (Connection con = DriverManager.getConnection(jdbcUrl, connInfo)) {
			// The connection is only needed for the change itself and is closed again by
			// try-with-resources.
			return true;
		} catch (SQLException exc) {
			Loggers.logHandledThrowable(logger, exc);
			final String reason;
			// Oracle error codes: 1017 means invalid credentials, 28000 a locked account, 28003 a
			// failed password verification. Every other code falls back to a generic reason.
			switch (exc.getErrorCode()) {
			case 1017:
				reason = "Der Benutzername oder das alte Kennwort ist falsch.";
				break;
			case 28000:
				reason = "Das Benutzerkonto ist gesperrt. Bitte kontaktieren Sie Ihren System-Administrator.";
				break;
			case 28003:
				reason = "Das neue Kennwort ist ungültig. Bitte beachten Sie die Vorgaben zur Passwort-Sicherheit.";
				break;
			default:
				reason = "Keine Berechtigung zum Ändern des Kennworts oder ungültiges neues Kennwort.";
				break;
			}
			final String message = "Das Kennwort des Benutzers " + userName + " kann nicht geändert werden.\n" + reason;
			// The technical exception text is added below the user-facing reason.
			final String fullMessage = message + "\n\nGrund:\n" + exc.toString(); // Techn. Fehlerinfo
			xcnf.core.swing.SwingUtilities.showMessageDialogC(this, fullMessage, getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	
	/** Username */
	private final JTextField nameField;
	/** Alte Kennwort */
	private final JPasswordField oldPasswordField;
	/** Neue Kennwort */
	private final JPasswordField newPasswordField;
	/** Kennwort bestätigung */
	private final JPasswordField newPasswordConfirmField;
	
	// Kontrolle ob Kennwort schon geändert wurde
	private boolean success;
	
	// JDBC-URL der DB
	private final String jdbcUrl;

} //Ende Klasse
