/*
 * Collects a database user name and password, either from the system properties USER and PASSWD or
 * from a dialog that the constructor builds and shows itself. The dialog is used whenever either
 * property is missing or the user name is empty. Callers read the result through
 * getUserIdentification, which is null unless credentials came from the properties or OK was
 * pressed; dialogWasUsed tells which path was taken. An optional button opens
 * AppPasswordChangeDialog and copies its results back into the fields. A shared focus handler,
 * attached again at each showing, skips past fields that already hold text.
 */
package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardActionListener;
import de.priletia.uis.xfw.gui.window.AppFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog extends AbstractInputDialog {

  private static final long       serialVersionUID = 6928982185818837489L;

  private String                  mUsername;
  private String                  mPassword;
  private final boolean           mWithDialog;

  private final JTextField        mUsernameField;
  private final JPasswordField    mPasswordField;
  /**
   * Set to true on the property path and by okClicked, and to false by cancelClicked.
   */
  private boolean                 mHaveResult;

  /**
   * One instance serves both fields. It removes itself from a field the first time that field
   * gains focus, so it acts at most once per field for each showing.
   */
  private final FocusHandler mFocusHandler = new FocusHandler();

  public LoginDialog(final Window owner) {
    this(owner, "Anmelden");
  }

  public LoginDialog(final Window owner, final String title) {
    this(owner, title, true);
  }

  public LoginDialog(final Window owner, final String title, final boolean pwdAendern) {
    super(owner, title, true, (byte) 3, true);

    if (owner == null) {
      setIconImage(AppFrame.getDefaultIconImage());
    }
    // These are JVM system properties, not environment variables.
    mUsername = System.getProperty("USER");
    mPassword = System.getProperty("PASSWD");
    getRootPane().setDefaultButton(getOkButton());

    // An empty PASSWD still counts as supplied: -DUSER=app -DPASSWD= skips the dialog and logs in
    // with an empty password.
    mWithDialog = mPassword == null || mUsername == null || mUsername.isEmpty();
    if (mWithDialog) {
      mHaveResult = false;

      // An override replaces the USER value only when it returns a non-empty string; the default
      // "" keeps USER.
      final String initialUserName = getInitialUserName();
      if (initialUserName != null && !initialUserName.isEmpty()) {
        mUsername = initialUserName;
      }
      // In the dialog path any PASSWD value is discarded, so the password field never starts
      // filled.
      mPassword = "";

      mUsernameField = new JTextField(28);
      mUsernameField.setText(mUsername);
      mPasswordField = new JPasswordField(28);

      final JPanel contentPane = new JPanel(new BorderLayout());

      final JPanel inputPane = new JPanel(new LabeledPairLayout());
      inputPane.add(new JLabel("Benutzername:"), "label");
      inputPane.add(mUsernameField, "field");
      // Pressing Enter in the password field calls okClicked with the event, in addition to the
      // default OK button set on the root pane.
      mPasswordField.addActionListener(e -> okClicked(e));
      inputPane.add(new JLabel("Kennwort:"), "label");
      inputPane.add(mPasswordField, "field");

      if (pwdAendern) {
        final JButton kennwortButton = new JButton("Kennwort ändern");
        kennwortButton.addActionListener(StandardActionListener.of(e -> changePasswordClicked(Functions.getComponent(e))));
        addButton(kennwortButton);
      }

      contentPane.add(inputPane, BorderLayout.NORTH);
      contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      setContent(contentPane);
      pack();
      setResizable(false);
      final Dimension windowSize = getSize();
      final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres on the whole screen regardless of the owner; for example, a 400x150 dialog on a
      // 1920x1080 screen is placed at (760, 465).
      setBounds((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2, windowSize.width, windowSize.height);
      makeVisible();

    } else {
      // No fields exist on this path, so setUserName, setPassword and reopen may only be called
      // when dialogWasUsed() is true.
      mHaveResult = true;
      mUsernameField = null;
      mPasswordField = null;
    }
  }

  public void setUserName(final String user) {
    mUsername = user;
    mUsernameField.setText(mUsername);
  }

  public void setPassword(final String password) {
    mPassword = password;
    mPasswordField.setText(password);
  }

  public void reopen() {
    makeVisible();
  }

  private void makeVisible() {
    // Removing before adding keeps the handler from being attached twice when reopen is called
    // repeatedly. It also puts the handler back on fields where focusGained had already removed
    // it.
    mUsernameField.removeFocusListener(mFocusHandler);
    mPasswordField.removeFocusListener(mFocusHandler);
    mUsernameField.addFocusListener(mFocusHandler);
    mPasswordField.addFocusListener(mFocusHandler);
    getRootPane().setDefaultButton(getOkButton());
    setVisible(true);
  }

  /**
   * Gibt den Benutzernamen, der initial angezeigt werden soll, zurück. Diese Methode kann überschrieben werden, um einen
   * initialen Benutzernamen anzugeben.
   * Übernommen wird der Wert nur, wenn dieser nicht <code>null</code> ist und nicht der leere String.
   *
   * @return den Benutzernamen, der initial angezeigt werden soll
   */
  protected String getInitialUserName() {
    return "";
  }

  public void okClicked() {
    mUsername = mUsernameField.getText();
    // getPassword returns a char array, which String.valueOf turns into the stored string.
    mPassword = String.valueOf(mPasswordField.getPassword());
    mHaveResult = true;
    setVisible(false);
    dispose();
  }

  public void cancelClicked() {
    mHaveResult = false;
    setVisible(false);
    dispose();
  }

  private void changePasswordClicked(final Component comp) throws FWException {
    String loginUserName = mUsernameField.getText();
    // An empty login name makes the user name editable in the change dialog; the name chosen there
    // is then copied back into the login field.
    boolean emptyLoginUserName = (loginUserName == null || loginUserName.isEmpty());
    final AppPasswordChangeDialog dialog = new AppPasswordChangeDialog(Functions.getFrame(comp), AppSettings.getInstance().getDatabaseURL(), loginUserName, emptyLoginUserName);
    dialog.setVisible(true);
    final String userName = dialog.getUserName();
    if (emptyLoginUserName) {
      mUsernameField.setText(userName);
      mUsernameField.transferFocus();
      loginUserName = userName;
    }

    final Optional<String> changedPassword = dialog.getChangedPassword();
    // The new password is copied only if it was changed for the name now in the login field. For
    // example, with login "a" and a change made for "b", the password field stays as it was.
    if (changedPassword.isPresent() && userName.equals(loginUserName)) {
      mPasswordField.setText(changedPassword.get());
      mPasswordField.transferFocus();
    }
  }

  public boolean dialogWasUsed() {
    return mWithDialog;
  }

  public UserIdentification getUserIdentification() {
    // A null result lets callers tell a cancelled login from one with an empty password.
    if (!mHaveResult) {
      return null;
    }

    return new UserIdentification(mUsername, mPassword);
  }

  private class FocusHandler extends FocusAdapter {
    @Override
    public void focusGained(final FocusEvent event) {
      final Component comp = event.getComponent();

      if (comp != null) {
        comp.removeFocusListener(this);

        String text = null;
        if (comp == mUsernameField) {
          text = mUsernameField.getText();
        } else if (comp == mPasswordField) {
          text = String.valueOf(mPasswordField.getPassword());
        }

        if (text != null && !text.isEmpty()) {
          comp.transferFocus();
        }
      }
    }
  }

  /**
   * Holds the user name and password handed out by getUserIdentification, with no setters.
   */
  public static class UserIdentification {
    private final String user;
    private final String password;

    public UserIdentification(final String user, final String password) {
      this.user = user;
      this.password = password;
    }

    public String getUser() {
      return user;
    }

    public String getPassword() {
      return password;
    }

  }
}
