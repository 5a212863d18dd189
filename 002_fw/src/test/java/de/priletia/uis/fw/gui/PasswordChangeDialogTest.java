/*
 * Drives the password dialog end to end. An in-memory H2 database in Oracle mode gets a user BOB,
 * and the HOST property names the same memory database by a thin-driver URL. enter starts the
 * dialog, fills its four fields and presses OK on the event thread. The test then reads the modal
 * message through SwingProbe, checks the password the dialog reports, and proves the change by
 * logging in to H2 with the new and the old password.
 */
package de.priletia.uis.fw.gui;

import static de.priletia.uis.fw.gui.SwingProbe.closeMessage;
import static de.priletia.uis.fw.gui.SwingProbe.field;
import static de.priletia.uis.fw.gui.SwingProbe.later;
import static de.priletia.uis.fw.gui.SwingProbe.run;
import static de.priletia.uis.fw.gui.SwingProbe.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the password dialog with the Oracle driver against an H2 database and changes the
 * password of a database user.
 */
class PasswordChangeDialogTest {

	// wie der Oracle-Treiber die Datenbank öffnet: im Oracle-Modus
	private static final String H2 = "jdbc:h2:mem:kennwort;MODE=Oracle";

	@BeforeAll
	static void createUser() throws SQLException {
		// DB_CLOSE_DELAY=-1 keeps the named memory database alive after this admin connection
		// closes, so BOB still exists when the dialog and the later connections open it by the
		// same name without the option.
		try (Connection admin = DriverManager.getConnection(H2 + ";DB_CLOSE_DELAY=-1", "fw", "fw")) {
			admin.createStatement().execute("CREATE USER BOB PASSWORD 'alt'");
		}
		// Set once for the whole class, after the user exists and before any test starts a dialog.
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:kennwort");
	}

	private static PasswordChangeDialog enter(String user, String oldPassword, String newPassword) throws InterruptedException {
		PasswordChangeDialog.main(new String[0]);
		PasswordChangeDialog dialog = window(PasswordChangeDialog.class);
		run(() -> {
			field(dialog, "Benutzer:").setText(user);
			field(dialog, "Altes Kennwort:").setText(oldPassword);
			field(dialog, "Neues Kennwort:").setText(newPassword);
			field(dialog, "Kennwortbestätigung:").setText(newPassword);
		});
		// OK zeigt eine modale Meldung
		later(dialog::okClicked);
		return dialog;
	}

	@Test
	void changeReachesTheDatabaseUser() throws Exception {
		PasswordChangeDialog dialog = enter("bob", "alt", "neu");
		assertEquals("Das Kennwort des Benutzers bob wurde geändert.", closeMessage("Kennwort ändern"));
		assertEquals("neu", dialog.getChangedPassword().get());

		// Opening and closing a connection is the check itself: getConnection throws SQLException
		// if the new password does not log in.
		DriverManager.getConnection(H2, "bob", "neu").close();
		assertThrows(SQLException.class, () -> DriverManager.getConnection(H2, "bob", "alt"));

		// falsches altes Kennwort: Meldung des Oracle-Fehlers 1017, das Kennwort bleibt
		PasswordChangeDialog wrong = enter("bob", "alt", "anders");
		String message = closeMessage("Kennwort ändern");
		assertTrue(message.contains("Der Benutzername oder das alte Kennwort ist falsch."), message);
		// An empty result marks the refused change; the dialog stays open, so it is disposed on
		// the event thread before the new password is tried again.
		assertTrue(wrong.getChangedPassword().isEmpty());
		run(wrong::dispose);
		DriverManager.getConnection(H2, "bob", "neu").close();
	}
}
