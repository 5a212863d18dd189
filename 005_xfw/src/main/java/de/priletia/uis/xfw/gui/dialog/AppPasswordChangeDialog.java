package de.priletia.uis.xfw.gui.dialog;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.gui.PasswordChangeDialog;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.window.AppFrame;

import java.awt.Window;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JOptionPane;

/**
 * Dialog zum Ändern des Datenbankkennworts für eine Applikation.
 */
public class AppPasswordChangeDialog extends PasswordChangeDialog {
  private static final long       serialVersionUID = 2433047477902133095L;

  private static final String     TITLE            = "Kennwort ändern";

  /**
   * @param parent
   *          eine eventuelle Elternkomponente
   * @param dbURL
   *          die Datenbank-URL
   * @param username
   *          der gegenwärtige Benutzername (DB-User), kann leer sein
   * @param editableUsername
   *          bearbeitbarer Benutzername, wenn wahr. Wird benötigt, wenn im Login-Fenster kein Benutzername gefüllt ist.
   */
  public AppPasswordChangeDialog(final Window parent, final String dbURL, final String username, final boolean editableUsername) {
    super(parent, TITLE, dbURL, username, editableUsername);
    // Without a parent window the dialog would have no icon of its own, so the application default
    // icon is set.
    if (parent == null) {
      setIconImage(AppFrame.getDefaultIconImage());
    }
  }

  /**
   * Ändert das Kennwort mit Hilfe von gespeicherten Prozeduren. Die angegebene
   * gespeicherte Prozedur muss 3 Parameter besitzen: Den Rückgabewert (int), den Benutzernamen und das neue Kennwort. Sie wird
   * über einen JDBC-Aufruf gerufen. Das alte Kennwort wird dabei als Passwort verwendet.
   * Der Rückgabewert der Prozedur ist 0 wenn der Aufruf erfolgreich war.
   *
   * @param storedProc
   *          der Aufruf der Prozedur
   * @param userName
   *          der Benutzername
   * @param pwdAlt
   *          das alte Kennwort
   * @param pwdNeu
   *          das neue Kennwort
   * @return wahr, wenn es geklappt hat
   */
  private boolean changePwdByStoredProc(final String storedProc, final String userName, final String pwdAlt, final String pwdNeu) {
    // JDBC parameter indexes: 1 is the registered int OUT result, 2 the user name, 3 the new
    // password, so the call string must place its placeholders in that order.
    final int resultPar = 1;
    final int userPar   = 2;
    final int pwdPar    = 3;
    ResultSet rs        = null;
    CallableStatement cstmt = null;
    Connection connection;
    try {
      // The connection is opened as the user with the old password, so a wrong old password fails
      // here and the dialog reports a connection error rather than a refused change.
      connection = DriverManager.getConnection(getDBURL(), userName, pwdAlt );
    } catch (final Throwable ex) {
      getErrorHandler().doShowError("Beim Verbinden zur Datenbank ist ein Fehler aufgetreten.\n", ex, this);
      return false;
    }
    try {
      cstmt = connection.prepareCall( storedProc );
      cstmt.registerOutParameter( resultPar, java.sql.Types.INTEGER );
      cstmt.setString( userPar, userName );
      cstmt.setString( pwdPar, pwdNeu );
      // The OUT value is read from the statement, not from the result set; any non-zero value
      // counts as refused.
      rs = cstmt.execute() ? cstmt.getResultSet() : null;
      // Index 1 is the same slot registered as resultPar above.
      final int res = cstmt.getInt( 1 );
      if (rs != null) {
        rs.close();
      }
      cstmt.close();
      if (res != 0) {
        String message = "Das Kennwort des Benutzers "+userName+" kann nicht geändert werden.";
        message += "\nKeine Berechtigung zum Ändern des Kennworts oder ungültiges neues Kennwort.";
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    } catch (final Throwable ex) {
      getErrorHandler().doShowError("Beim Ändern des Kennworts ist ein Fehler aufgetreten.\n", ex, this);
      return false;
    } finally {
      try {
        connection.close();
      } catch (final Exception e) {
        // nichts ausführen
      }
    }
    return true;
  }

  /**
   * Subclasses may override this to route errors to a different handler.
   */
  protected FWErrorHandler getErrorHandler() {
    return ErrorHandler.getInstance();
  }
}
