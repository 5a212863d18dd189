package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.fw.dbconnect.ConnectionFailedError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.SchemaError;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.dialog.AppPasswordChangeDialog;
import de.priletia.uis.xfw.gui.dialog.LoginDialog;
import de.priletia.uis.xfw.schluessel.ApplFunktion;
import de.priletia.uis.xfw.util.crypt.Password;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Funktionsgerüst zur Authentisierung und Autorisierung des Benutzers.
 * 
 * @see LoginDialog
 * @see AppPasswordChangeDialog
 */
public class AppUserAuth
{
  /** Einzige Instanz auf Programmebene */
  private static AppUserAuth instance = createInstance();

  /** Konstante für die Benutzung des Cache für Berechtigungen. */
  private static final boolean USE_PERMISSION_CACHE = true;

  /** Benutzerkennung */
  private String mUser;
  /** Password */
  private String mPassword;
  /**
   * Password (verschlüsselt); {@code null} nur, wenn kein Passwort gesetzt ist.
   */
  private String mEncodedPassword;

  /**
   * Hat der angemeldete Benutzer DB-Administrator-Rechte? {@code null}, solange dies noch nicht
   * geprüft wurde.
   */
  private Boolean mAdmin;

  /** Cache für Berechtigungsabfragen (ApplFunktion, Boolean für Berechtigung) */
  private final HashMap<ApplFunktion, Boolean> mPermissions = new HashMap<>();

  /**
   * Wird der Login-Dialog {@link LoginDialog} automatisch angezeigt (
   * {@code false}) oder nicht ( {@code true})?
   * 
   * @see AppUserAuth#setHideLoginDialog(boolean)
   */
  private boolean mHideLoginDialog;

  /////////////////////////////////////////////////////////////////
  // Messages
  ////////////////////////////////////////////////////////////////

  private static final String MSG_CHANGE_PASSWORD = "Bitte ändern Sie das Kennwort jetzt über den nachfolgenden Dialog.";

  private static final String MSG_CONTACT_ADMIN = "Bitte kontaktieren Sie Ihren System-Administrator.";

  private static final String KEY = "xcnf.columnPackage.ColumnDescPwd";

  /////////////////////////////////////////////////////////////////
  // Init
  ////////////////////////////////////////////////////////////////

  /** Erzeugung auf Programmebene */
  private static AppUserAuth createInstance()
  {
    // Subclasses registered with Environment.useSubclass before this class is loaded replace
    // AppUserAuth here; the replacement needs a public no-arg constructor.
    return Environment.getInstance().instantiate(AppUserAuth.class);
  }

  public AppUserAuth()
  {
    // Starts from the system properties "USER" and "PASSWD"; either may be null, which leaves user
    // or password null.
    initUser();
  }

  /** Initialisiere {@link #mUser} und {@link #mPassword}. */
  protected void initUser()
  {
    setUser(System.getProperty("USER")); //$NON-NLS-1$
    setPassword(System.getProperty("PASSWD")); //$NON-NLS-1$
  }

  /** Einzige Instanz auf Programmebene */
  public static AppUserAuth getInstance()
  {
    return instance;
  }

  /////////////////////////////////////////////////////////////////
  // Settings
  ////////////////////////////////////////////////////////////////

  /**
   * Wird der Login-Dialog {@link LoginDialog} automatisch angezeigt ({@code false}) oder nicht (
   * {@code true})?
   */
  public boolean hideLoginDialog()
  {
    return mHideLoginDialog;
  }

  /**
   * Setzt, ob der Login-Dialog {@link LoginDialog} angezeigt werden soll oder nicht.
   * 
   * @param hideIt
   *          Falls {@code true}, wird der Login-Dialog {@link LoginDialog} automatisch <b>nicht</b>
   *          angezeigt. (Default ist diese Einstellung ausgeschaltet!)
   * @see #login(String, Supplier)
   */
  public void setHideLoginDialog(boolean hideIt)
  {
    mHideLoginDialog = hideIt;
  }

  /////////////////////////////////////////////////////////////////
  // User
  ////////////////////////////////////////////////////////////////

  public final String getUser()
  {
    return mUser;
  }

  public final String getPassword()
  {
    return mPassword;
  }

  /**
   * Jdbc-Benutzerkennung. Default: {@link #getUser()}. <br/>
   * Kann überschrieben werden, falls man z.B. Windows-Authentisierung verwenden will.
   */
  public String getJdbcUser()
  {
    return mUser;
  }

  /** Jdbc-Passwort */
  public String getJdbcPassword()
  {
    return mPassword;
  }

  /**
   * Jdbc-Passwort (verschlüsselt); {@code null} nur, wenn kein Passwort gesetzt ist.
   */
  public String getJdbcPasswordEncoded()
  {
    return mEncodedPassword;
  }

  public final void setUser(final String user)
  {
    // The user is stored trimmed and upper-cased, so "  abc " becomes "ABC"; a new user drops all
    // cached admin and permission results.
    mUser = user == null ? null : user.toUpperCase().trim();
    clearCache();
  }

  public void setJdbcUser(String jdbcUser)
  {
    setUser(jdbcUser);
  }

  /** Setze Passwort im Klartext. */
  public final void setPassword(final String password)
  {
    setPassword(password, null);
  }

  /**
   * Setze Passwort. Das Passwort muss nicht im Klartext vorliegen, sondern kann bereits die durch
   * {@link Password#encValue(java.lang.String, java.lang.String)} verschlüsselte Form haben.
   * 
   * @param password Passwort; darf {@code null} oder leer sein.
   * @param codec Codec für das Passwort. Falls der String mit "CIPHER" beginnt, wird {@code
   *    password} als verschlüsselter String angesehen und parallel zum Klartext gespeichert.
   */
  public final void setPassword(final String password, String codec)
  {
    // Without a codec the value is taken as plain text; the encoded copy is null only for a null
    // password, and stays empty for an empty one.
    if (password == null || password.isEmpty() || codec == null || codec.isEmpty()) {
      mPassword = password;
      mEncodedPassword = password == null ? null : encValue(password);
      return;
    }

    // A codec starting with "CIPHER" marks the input as already encoded: it is decoded for plain
    // use and kept unchanged as the encoded form.
    if (codec.startsWith("CIPHER")) {
      mPassword = decValue(password);
      mEncodedPassword = password;
    } else {
      mPassword = password;
      mEncodedPassword = encValue(password);
    }
  }

  public void setJdbcPassword(String jdbcPassword)
  {
    setPassword(jdbcPassword);
  }

  /////////////////////////////////////////////////////////////////
  // User-Rechte - Admin
  ////////////////////////////////////////////////////////////////

  /** Hat der angemeldete Benutzer DB-Administrator-Rechte? */
  public final synchronized boolean isAdmin()
      throws FWException
  {
    // The admin check runs once per user; setUser or clearCache resets it to null so it is checked
    // again.
    if (mAdmin == null) {
      try {
        mAdmin = checkAdmin();
      } catch (FWException ex) {
        // After a failed check the result is cached as false, so later calls return false instead
        // of throwing again until the cache is cleared.
        mAdmin = Boolean.FALSE;
        throw ex;
      }
    }
    return mAdmin;
  }

  /**
   * Detail-Meldung, warum Admin-Rechte benötigt werden. Wird nur verwendet, wenn {@link #checkAdmin()} <b>nicht</b>
   * erfüllt ist.
   *
   * @return Immer {@code nicht-null}.
   */
  public String getAdminDetails()
  {
    return "Es werden DB-Admin-Rechte benötigt.";
  }

  /**
   * Beauftrage den Admin: Bitte kontaktieren Sie Ihren System-Administrator.
   *
   * @return Immer {@code nicht-null}.
   */
  public String getContactAdminMessage()
  {
    return MSG_CONTACT_ADMIN;
  }

  /**
   * Hat der angemeldete Benutzer DB-Administrator-Rechte?
   * 
   * @throws FWException
   *           Wenn nicht ausreichend Rechte vorliegt.
   */
  public final synchronized void checkAdminPermission()
      throws FWException
  {
    if (!isAdmin()) {
      String msg = getAdminDetails() + "\n" + getContactAdminMessage();
      throw new FWException(msg);
    }
  }

  /////////////////////////////////////////////////////////////////
  // User-Rechte - Funktionen
  ////////////////////////////////////////////////////////////////

  /**
   * Prüfe Berechtigung zur Ausführung einer Applikationsfunktion.
   * 
   * @throws FWException
   *           Wenn nicht ausreichend Rechte vorliegt.
   */
  public synchronized void checkPermission(ApplFunktion f)
      throws FWException
  {
    // A null function always counts as permitted.
    if (f == null) {
      return;
    }
    Boolean b = mPermissions.get(f);
    if (null == b) {
      b = hasPermission(f);
      mPermissions.put(f, b);
    }
    // Because USE_PERMISSION_CACHE is true, the cached value decides; the hasPermission branch is
    // never taken.
    final boolean granted = USE_PERMISSION_CACHE ? b : hasPermission(f);
    if (!granted) {
      String msg = "Sie haben keine Berechtigung zur Ausführung des Funktionsblocks\n\""+ f + "\"\n"
          + getContactAdminMessage();
      throw new FWException(msg);
    }
  }

  /** Lösche alle Berechtigungen - z.B. nach einem Neulogin des Benutzers. */
  public synchronized void clearCache()
  {
    // Resetting mAdmin to null forces isAdmin to call checkAdmin again.
    mPermissions.clear();
    mAdmin = null;
  }

  /////////////////////////////////////////////////////////////////
  // Autorisierung
  ////////////////////////////////////////////////////////////////

  /**
   * Hat der angemeldete Benutzer DB-Administrator-Rechte? Default-Implementierung: Liefert
   * {@code false}.
   * <p>
   * Muss durch Ableitung an die Erfordernisse der jeweiligen Datenbank angepasst werden.
   * 
   * @throws FWException
   */
  protected boolean checkAdmin()
      throws FWException
  {
    // Default denies admin rights, so checkAdminPermission always throws unless a subclass
    // overrides this.
    return false;
  }

  /**
   * Hat der angemeldete Benutzer die Berechtigung zur Ausführung dieser Applikationsfunktion?
   * Default-Implementierung: Liefert immer {@code false}.
   * <p>
   * Muss durch Ableitung an die Erfordernisse der jeweiligen Datenbank angepasst werden.
   *
   * @throws FWException
   */
  protected boolean hasPermission(ApplFunktion f)
      throws FWException
  {
    // Default denies everything, so checkPermission throws for every non-null function unless a
    // subclass overrides this.
    return false;
  }

  /////////////////////////////////////////////////////////////////
  // Login
  ////////////////////////////////////////////////////////////////

  /**
   * Verbinde zur Datenbank. Zeige dazu ggf. einen Anmeldedialog {@link LoginDialog} an.
   * 
   * @param loginTitle
   *          Title für Anmeldedialog.
   * @param contextSupplier
   *          Liefer-Funktion für Context.
   * @return Verbundener Context.
   * @throws FWLoginAbortedException Wenn der Benutzer auf 'Abbruch' im Anmelde-Dialog klickt.
   * @throws FWException Wenn es einen Fehler beim Login gegeben hat.
   */
  public Context login(String loginTitle, Supplier<Context> contextSupplier)
      throws FWLoginAbortedException,
      FWException
  {
    final JFrame frame = Functions.getFrame(Functions.getMainComponent());

    final String dbURL = AppSettings.getInstance().getDatabaseURL();

    // Der Context wird erst beim ersten Verbindungsversuch über den Supplier erzeugt.
    Context context = null;
    boolean connected = false;
    // With the dialog hidden, the credentials already held (from system properties or setters) are
    // used, and a missing user aborts the login.
    final LoginDialog loginDialog =
        hideLoginDialog()
                          ? null
                          : new LoginDialog(frame, loginTitle);
    // Repeats until a connection succeeds; each failure either throws or reopens the dialog for
    // another try.
    while (!connected) {
      LoginDialog.UserIdentification userIdent =
          loginDialog == null
                              ? getUserIdentification()
                              : loginDialog.getUserIdentification();
      // A null identification means the dialog was cancelled or, without a dialog, no user is set.
      if (userIdent == null) {
        throw new FWLoginAbortedException();
      }

      setUser(userIdent.getUser());
      setPassword(userIdent.getPassword());

      try {
        // The context is created once and reused for every retry.
        if (context == null) {
          context = contextSupplier.get();
        }
        // Wenn beim Verbinden kein Fehler aufgetreten ist, dann
        // ist der Login erfolgreich.
        context.connect(dbURL, getJdbcUser(), getJdbcPassword());
        connected = true;

        SQLWarning warning = getSQLWarning(context.connection);
        // Only warnings with codes 28011 or 28002 trigger the password-change offer; others are
        // skipped, and at most one is handled.
        while (warning != null) {
          // Kennwort läuft demnächst ab - wechseln
          final int errorCode = warning.getErrorCode();
          String MSG_H2 = null;
          if (errorCode == 28011 || errorCode == 28002) {
            MSG_H2 = MSG_CHANGE_PASSWORD;
          } else {
            warning = warning.getNextWarning();
            continue;
          }
          String text = "Das Kennwort wird bald ablaufen.\n" + MSG_H2;
          text = buildFailedMessage(text, warning);
          Functions.showMessageDialogC(frame, text, "Warnung", JOptionPane.WARNING_MESSAGE);

          AppPasswordChangeDialog changeDialog =
              new AppPasswordChangeDialog(frame, dbURL, getJdbcUser(), false);
          changeDialog.setVisible(true);
          Optional<String> changedPassword = changeDialog.getChangedPassword();
          if (changedPassword.isPresent()) {
            setJdbcPassword(changedPassword.get());

            // Erneut verbinden
            context.disconnect();
            // If the reconnect fails, connected stays false and the catch below handles it like a
            // failed login.
            connected = false;
            context.connect(dbURL, getJdbcUser(), getJdbcPassword());
            connected = true;
          }

          // Warnungsschleife verlassen
          break;
        }

      } catch (ConnectionFailedError err) {
        final SQLException sqlEx = getSQLException(err);
        // Without a dialog, or if the dialog was never shown, there is no one to retry, so the
        // first failure ends the login.
        if (loginDialog == null || !loginDialog.dialogWasUsed()) {
          String msg = "Fehler beim Verbinden zur Datenbank.\nPrüfen Sie Benutzername und Kennwort.";
          msg = buildFailedMessage(msg, sqlEx);
          throw new FWException(msg, err);
        }

        // Passwort zurücksetzen, damit bei einem 2. Öffnen des Dialogs das
        // eigentlich falsche Passwort nicht mehr verwendet wird.
        loginDialog.setPassword("");

        String message = null;
        boolean showChangePasswordDialog = false;
        if (sqlEx != null) {
          final int errorCode = sqlEx.getErrorCode();
          // Error codes 1017, 28001, 28003 and 28000 get their own messages; any other code, or no
          // SQLException, gets the generic text below.
          if (errorCode == 1017) {
            message = "Der Benutzername oder das Kennwort ist falsch.\nBitte geben Sie Benutzername und Kennwort nochmals ein.";
          } else if (errorCode == 28001) {
            message = "Das Kennwort ist abgelaufen.\n" + MSG_CHANGE_PASSWORD;
            showChangePasswordDialog = true;
          } else if (errorCode == 28003) {
            message = "Das Kennwort ist ungültig.\n" + MSG_CHANGE_PASSWORD;
            showChangePasswordDialog = true;
          } else if (errorCode == 28000) {
            message = "Das Benutzerkonto ist gesperrt.\n" + getContactAdminMessage();
            showChangePasswordDialog = false;
          }
        }
        if (message == null) {
          message =
              "Möglicherweise ist der Benutzername oder das Kennwort falsch.\nBitte geben Sie Benutzername und Kennwort nochmals ein.";
        }
        message = buildFailedMessage(message, sqlEx);
        Functions.showMessageDialogC(frame, message, "Datenbank nicht verbunden",
            JOptionPane.WARNING_MESSAGE);

        if (showChangePasswordDialog) {
          AppPasswordChangeDialog changeDialog =
              new AppPasswordChangeDialog(frame, dbURL, getJdbcUser(), false);
          changeDialog.setVisible(true);

          Optional<String> changedPassword = changeDialog.getChangedPassword();
          if (changedPassword.isPresent()) {
            // The new password is put into the dialog so the next attempt after reopen uses it.
            loginDialog.setPassword(changedPassword.get());
          }
        }
      } catch (SchemaError err) {
        throw new FWException("Das Schema Mapping ist fehlerhaft.", err);
      }

      // The dialog is reopened only after a failure; on success the loop ends.
      if (!connected && loginDialog != null) {
        loginDialog.reopen();
      }
    }

    return context;
  }

  private LoginDialog.UserIdentification getUserIdentification()
  {
    // Without a user name there is nothing to log in with, so null is returned and login aborts.
    if (this.mUser == null || this.mUser.isEmpty()) {
      return null;
    }
    return new LoginDialog.UserIdentification(mUser, mPassword);
  }

  /**
   * Führe den Vorgang <i>Login</i> durch. Verwende die Informationen zum verbundenen Benutzer.
   * <i>Kein</i> Anmelde-Dialog wird angezeigt.
   * 
   * @param contextSupplier
   *          Liefer-Funktion für Context.
   * @return Verbundener Context.
   */
  public Context loginSilent(Supplier<Context> contextSupplier)
      throws FWException
  {
    // Uses the credentials already held with no retry; any connection failure is turned straight
    // into an FWException.
    final String dbURL = AppSettings.getInstance().getDatabaseURL();
    try {
      Context context = contextSupplier.get();
      context.connect(dbURL, getJdbcUser(), getJdbcPassword());
      return context;

    } catch (ConnectionFailedError err) {
      throw new FWException("Fehler beim Verbinden zur Datenbank.", err);
    } catch (SchemaError err) {
      throw new FWException("Das Schema Mapping ist fehlerhaft.", err);
    }
  }

  /////////////////////////////////////////////////////////////////
  // encrypt/decrypt
  ////////////////////////////////////////////////////////////////

  /**
   * Verschlüssle einen Text mit {@link Password#encValue(java.lang.String, java.lang.String)}.
   * 
   * @param plaintext
   *          im Klartext (darf leer sein).
   * @return verschlüsselter String; leer, falls {@code plaintext} leer war.
   */
  public String encValue(String plaintext)
  {
    // An empty value is returned as is, so encoding and decoding empty strings never reaches
    // Password; a null argument throws NullPointerException.
    if (plaintext.isEmpty()) {
      return plaintext;
    }
    return Password.encValue(KEY, plaintext);
  }

  /**
   * Entschlüssle einen Text mit {@link Password#decValue(java.lang.String, java.lang.String)}.
   * 
   * @param encrypted
   *          Verschlüsselter String (darf leer sein).
   * @return Klartext; leer, falls {@code encrypted} leer war.
   */
  public String decValue(String encrypted)
  {
    if (encrypted.isEmpty()) {
      return encrypted;
    }
    return Password.decValue(KEY, encrypted);
  }

  /////////////////////////////////////////////////////////////////
  // Main
  ////////////////////////////////////////////////////////////////

  public static void main(String[] args)
  {
    // Exactly two arguments are required; only "-encode" (any case) does anything, printing the
    // encoded value without a newline.
    if (args.length != 2) {
      throw new IllegalArgumentException("wrong number of args");
    }
    if ("-encode".equalsIgnoreCase(args[0])) {
      String res = getInstance().encValue(args[1]);
      System.out.print(res);
    }
  }

  private static String buildFailedMessage(String msg, Throwable t)
  {
    if (t != null) {
      msg += "\n\nGrund:\n" + t.toString();
    }
    return msg;
  }

  private static SQLException getSQLException(Throwable err)
  {
    // Finds an SQLException only in the error itself or its direct cause, not deeper in the chain;
    // otherwise null.
    if (err instanceof SQLException) {
      return (SQLException) err;
    }

    final Throwable cause = err.getCause();
    return (cause instanceof SQLException) ? (SQLException) cause : null;
  }

  private static SQLWarning getSQLWarning(Connection connection)
  {
    try {
      // A failure while reading warnings is treated as no warnings, so the login still succeeds.
      return connection.getWarnings();
    } catch (SQLException ex) {
      return null; // ignore
    }
  }
}
