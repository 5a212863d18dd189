/*
 * A dialog that changes a database user's password by opening a JDBC connection with the old
 * password and passing the new one as the driver's newPassword property. OK checks the entries in
 * a fixed order; at the first problem it shows a message and focuses the field at fault, otherwise
 * it connects. A connection that opens counts as a changed password: it sets mSuccess and closes
 * the dialog. Driver errors become messages chosen by error code. The caller then reads
 * getChangedPassword, and a main method can start the dialog on its own from system properties.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWErrorHandler;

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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PasswordChangeDialog extends DefaultDialog {

    private static final long serialVersionUID = -3303674196671236884L;

    private final FWErrorHandler mErrorHandler = new FWErrorHandler("Fehler");
    private final JTextField mNameField;
    private final JPasswordField mOldPasswordField;
    private final JPasswordField mNewPasswordField;
    private final JPasswordField mNewPasswordConfirmField;
    /**
     * True only when the latest OK led to a successful connection; each OK attempt and each cancel
     * reset it.
     */
    private boolean mSuccess;
    private final String mDBURL;

    public PasswordChangeDialog(Window parent, String title, String dbURL, String userName, boolean enableUserName) {
        
        super(parent, title, true, (byte) 3, true);
        
        mDBURL = dbURL;
        mSuccess = false;
        getRootPane().setDefaultButton(getOkButton());

        if (userName != null)
            userName = userName.trim();
        
        // The name field may be locked so that only the passwords can be entered;
        // handleInitialFocus takes this into account.
        mNameField = new JTextField(userName, 28);
        mNameField.setEditable(enableUserName);
        mOldPasswordField = new JPasswordField(28);
        mNewPasswordField = new JPasswordField(28);
        mNewPasswordConfirmField = new JPasswordField(28);


        JPanel inputPane = new JPanel(new LabeledPairLayout());
        inputPane.add(new JLabel("Benutzer:"), "label");
        inputPane.add(mNameField, "field");
        inputPane.add(new JLabel("Altes Kennwort:"), "label");
        inputPane.add(mOldPasswordField, "field");
        inputPane.add(new JLabel("Neues Kennwort:"), "label");
        inputPane.add(mNewPasswordField, "field");
        inputPane.add(new JLabel("Kennwortbestätigung:"), "label");
        inputPane.add(mNewPasswordConfirmField, "field");
        inputPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        setContent(inputPane);        
        pack();

        setResizable(false);  
        // Centers the packed, fixed-size dialog on the screen.
        Dimension windowSize = this.getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - windowSize.width) / 2,
                (screenSize.height - windowSize.height) / 2, windowSize.width, windowSize.height);
    }
    
    @Override
    public void setVisible(boolean aFlag) {
      if (aFlag == true && !isVisible()) {
        // Queued with invokeLater so the focus request runs after the dialog is shown, when its
        // fields can take focus; it is queued only when the dialog goes from hidden to shown.
        SwingUtilities.invokeLater(this::handleInitialFocus);      
      }      
      super.setVisible(aFlag);
    }

    private void handleInitialFocus() {
        String userName = getUserName();
        // Focus goes to the name only when it is empty and editable; otherwise the user starts
        // with the old password.
        if (userName.isEmpty() && mNameField.isEditable())
            mNameField.requestFocus();
        else
            mOldPasswordField.requestFocus();
    }

    @Override
    public void okClicked() {
        okClicked(getOkEvent());
    }
    
    @Override
    public void okClicked(ActionEvent event) {
        
        // Cleared first so that a failed attempt cannot leave an earlier success flag standing.
        mSuccess = false;
        String userName = getUserName();
        String passwordAlt = new String(mOldPasswordField.getPassword());
        String passwordNeu = new String(mNewPasswordField.getPassword());
        String passwordNeu2 = new String(mNewPasswordConfirmField.getPassword());
        
        // prüfen
        if (userName.length() == 0) {
            mNameField.requestFocus();
            JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihren Benutzernamen ein.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (passwordAlt.length() == 0) {
            mOldPasswordField.requestFocus();
            JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihr bisheriges Kennwort ein.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (passwordNeu.length() == 0) {
            mNewPasswordField.requestFocus();
            JOptionPane.showMessageDialog(this, "Bitte geben Sie Ihr neues Kennwort ein.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Focus moves to the new password before the quote check, so it is already there if that
        // check fails; later failing checks move it again.
        mNewPasswordField.requestFocus();
        if (passwordNeu.indexOf('"') >= 0) {
        	JOptionPane.showMessageDialog(this,
					"Das neue Kennwort darf das Zeichen \" nicht enthalten.",
					getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (passwordNeu2.length() == 0) {
            mNewPasswordConfirmField.requestFocus();
            JOptionPane.showMessageDialog(this, "Bitte geben Sie die Kennwortbestätigung ein.",
                    getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        if (!passwordNeu.equals(passwordNeu2)) {
            mNewPasswordConfirmField.requestFocus();
            JOptionPane.showMessageDialog(this,
                    "Die Kennwortbestätigung ist nicht korrekt. Das Kennwort wurde nicht geändert.",
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        
        // Oracle
        Component caller = Functions.getComponent(event);
        // mouseDefault sits in finally, so what mouseWait set on the caller is undone even if
        // changePassword throws.
        Functions.mouseWait(caller);
        try {
			mSuccess = changePassword(userName, passwordAlt, passwordNeu);
		} finally {
			Functions.mouseDefault(caller);
		}
        
        if (mSuccess) {
            JOptionPane.showMessageDialog(this, "Das Kennwort des Benutzers " + userName
                    + " wurde geändert.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
            // The dialog closes only on success; after a failure it stays open with the entries
            // for another try. dispose does not clear the fields, so getChangedPassword can still
            // read the new password.
            setVisible(false);
            dispose();
        }
    }

    @Override
    public void cancelClicked() {
        // Clearing the flag makes getChangedPassword return empty after a cancel.
        mSuccess = false;
        setVisible(false);
        dispose();
    }

    /**
	 * Liefert das neue Kennwort, wenn das Dialogfeld mit der erfolgreichen Kennwortänderung des Nutzers verlassen wurde.
	 * 
	 * @return the password or Optional#empty, wenn der Dialog noch geöffnet ist oder mit Abbrechen
	 *         verlassen wurde.
	 */
	public Optional<String> getChangedPassword() {
        // getPassword returns a fresh copy of the field's characters on each call.
        if(mSuccess)
            return Optional.of(new String(mNewPasswordField.getPassword()));                    
        else
            return Optional.empty();
    }

    public String getUserName() {
        return mNameField.getText().trim();
    }

    public final String getDBURL() {
        return mDBURL;
    }

    /**
     * No statement is run: the change goes with the login that carries the newPassword property.
     * So a connection that opens is taken as success, and the try block closes it at once.
     */
    private boolean changePassword(String userName, String pwdAlt, String pwdNeu) {
        Properties connInfo = new Properties();
        connInfo.setProperty("user", userName);
        connInfo.setProperty("password", pwdAlt);
        connInfo.setProperty("oracle.jdbc.newPassword", pwdNeu);
        try (Connection con = DriverManager.getConnection(mDBURL, connInfo)) {
            return true;
        } catch (SQLException ex) {
            // Any code other than the three handled below gets the generic reason, including the 0
            // that DriverManager reports when no driver accepts the URL.
            int errorCode = ex.getErrorCode();
            String reason;
            if (errorCode == 1017) {
                // invalid username/password; logon denied
                reason = "Der Benutzername oder das alte Kennwort ist falsch.";
            } else if (errorCode == 28003) {
                // ORA-28003: password verification for the specified password failed
                reason = "Das neue Kennwort ist ungültig. Bitte beachten Sie die Vorgaben zur Passwort-Sicherheit.";
            } else if (errorCode == 28000) {
            	// the account is locked
            	reason = "Das Benutzerkonto ist gesperrt. Bitte kontaktieren Sie Ihren System-Administrator.";
            } else {
                reason = "Keine Berechtigung zum Ändern des Kennworts oder ungültiges neues Kennwort.";
            }
            String message = "Das Kennwort des Benutzers " + userName
                    + " kann nicht geändert werden.\n" + reason;
            // The raw exception text follows the readable reason, so the driver's own message
            // stays visible.
            String fullMessage = message + "\n\nGrund:\n" + ex.toString();
            Functions.showMessageDialogC(this, fullMessage, getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        catch (Throwable ex) {
            // Failures that are not SQLExceptions go to the dialog's error handler and also count
            // as a failed change.
            getErrorHandler().doShowError("Beim Verbinden zur Datenbank ist ein Fehler aufgetreten.\n", ex,
                    this);
            return false;
        }
    }
    
    protected FWErrorHandler getErrorHandler() {
        return mErrorHandler;
    }    

    private static void showDialog(String title, String dbURL) {
        PasswordChangeDialog dialog = new PasswordChangeDialog(null, title, dbURL, null, true);
        dialog.setVisible(true);
    }
    
    /**
     * Standalone start: DRIVER names the JDBC driver class, with the Oracle driver as the default,
     * and HOST must hold the database URL. Class.forName loads the driver so DriverManager can
     * find it, and the dialog is built on the event thread. Any failure before that, including a
     * missing HOST, goes to FWErrorHandler.handle.
     */
    public static void main(String[] args) {

        final String title = "Kennwort ändern";
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            String driver=System.getProperty("DRIVER", "oracle.jdbc.driver.OracleDriver");
            String dbURL = System.getProperty("HOST");            
            if (dbURL == null) {
                throw new IllegalArgumentException("System Property HOST muss als DB-URL gesetzt sein."); 
            }
            Class.forName(driver);
            SwingUtilities.invokeLater(() -> showDialog(title, dbURL));            
            } catch (Throwable t) {
            	FWErrorHandler.handle(title + ": Fehler beim Start", t, null);
            }
    }
}
