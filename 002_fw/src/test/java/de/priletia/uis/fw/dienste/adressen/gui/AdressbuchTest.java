/*
 * Drives the address book end to end. The connection properties are set, main runs on its own
 * thread and the login is confirmed. An address is then created, found and changed through menus
 * and dialogs, with the stored rows checked over a plain JDBC connection to the same in-memory
 * database. Two smaller tests cover a search object's serialization round trip and pasting into a
 * TextInputField.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import static de.priletia.uis.fw.gui.SwingProbe.clickMenu;
import static de.priletia.uis.fw.gui.SwingProbe.dialog;
import static de.priletia.uis.fw.gui.SwingProbe.field;
import static de.priletia.uis.fw.gui.SwingProbe.find;
import static de.priletia.uis.fw.gui.SwingProbe.frame;
import static de.priletia.uis.fw.gui.SwingProbe.run;
import static de.priletia.uis.fw.gui.SwingProbe.waitFor;
import static de.priletia.uis.fw.gui.SwingProbe.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.LoginDialog;
import de.priletia.uis.fw.gui.TextInputField;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * Starts the address book against an H2 database through the Oracle driver, as its users start
 * it, and works with it through its menus and dialogs.
 */
class AdressbuchTest {

	/**
	 * Runs the schema script whenever a connection to the in-memory database opens, so a fresh
	 * database already holds the tables.
	 */
	private static final String SCRIPT = "INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'";

	@Test
	void findsAddsAndChangesAnAddress() throws Exception {
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:adressbuch;DB_CLOSE_DELAY=-1;" + SCRIPT);
		System.setProperty("USER", "fw");
		System.setProperty("PASSWD", "fw");
		// main runs on its own thread, so the test thread stays free to find and drive the windows
		// it opens.
		new Thread(() -> Adressbuch.main(new String[0])).start();

		LoginDialog login = window(LoginDialog.class);
		run(login::okClicked);
		JFrame frame = frame("Adressbuch");

		// neue Adresse
		clickMenu(frame, "Neu...");
		Dialog neu = dialog("Neue Adresse eingeben");
		run(() -> {
			field(neu, "Firma:").setText("Stadtwerke");
			field(neu, "Nachname:").setText("Muster");
			field(neu, "Ort:").setText("Karlsruhe");
			((AbstractInputDialog) neu).okClicked();
		});
		// Opens the same named in-memory database directly through H2. DB_CLOSE_DELAY=-1 in the
		// application's URL keeps that database alive, so rows written through the dialogs are
		// visible here.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:adressbuch", "fw", "fw");
		     Statement stmt = con.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("SELECT FIRMA, ORTSNAME, STAAT_NR, ANLAGEUSER_NAME, ANLAGEDATUM FROM ADR_ADRESSE WHERE NAME = 'Muster'")) {
				rs.next();
				assertEquals("Stadtwerke", rs.getString(1));
				assertEquals("Karlsruhe", rs.getString(2));
				// Staat aus der Voreinstellung defaultCountryKey
				assertEquals(0, rs.getInt(3));
				assertEquals("fw", rs.getString(4));
				assertNotNull(rs.getTimestamp(5));
			}

			// finden
			clickMenu(frame, "Suchen...");
			Dialog suche = dialog("Adressen suchen");
			run(() -> {
				field(suche, "Nachname:").setText("Muster");
				((AbstractInputDialog) suche).okClicked();
			});
			AdresseStandardTable table = find(frame.getContentPane(), AdresseStandardTable.class);
			// The result is polled for rather than read at once; the lambda yields the table only
			// once exactly one row is shown.
			waitFor("Suchergebnis", () -> table.getRowCount() == 1 ? table : null);
			assertEquals("Stadtwerke", table.getAdressen().get(0).getFirma());

			// ändern
			run(() -> table.setRowSelectionInterval(0, 0));
			clickMenu(frame, "\u00c4ndern...");
			Dialog aendern = dialog("Adresse \u00e4ndern");
			run(() -> {
				field(aendern, "Ort:").setText("Stuttgart");
				((AbstractInputDialog) aendern).okClicked();
			});
			// COUNT(*) OVER () repeats the total row count on every row, so a count of 1 shows
			// that the change updated the existing address instead of adding a second one.
			try (ResultSet rs = stmt.executeQuery("SELECT ORTSNAME, AENDERUNGSUSER_NAME, AENDERUNGSDATUM, COUNT(*) OVER () FROM ADR_ADRESSE")) {
				rs.next();
				assertEquals("Stuttgart", rs.getString(1));
				assertEquals("fw", rs.getString(2));
				assertNotNull(rs.getTimestamp(3));
				assertEquals(1, rs.getInt(4));
			}
		}
	}

	@Test
	void savedSearchWithoutSearchTermsReadsBack() throws Exception {
		// Serializes a search with only the surname set and reads it back; the surname must
		// survive the round trip.
		AdresseAttr suche = new AdresseAttr();
		suche.setNachname("Muster");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(suche);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertEquals("Muster", ((AdresseAttr) in.readObject()).getNachname());
		}
	}

	@Test
	void pasteIntoAFilledFieldKeepsTheEnteredText() throws Exception {
		TextInputField ort = new TextInputField(10);
		run(() -> {
			ort.setText("Karlsruhe");
			ort.setCaretPosition(0);
			ort.replaceSelection("Bad ");
		});
		// Inserting "Bad " before the nine characters of Karlsruhe is expected to add only its
		// first character. That gives ten characters, the number passed to the constructor, and
		// the entered text stays whole.
		assertEquals("BKarlsruhe", ort.getText());
	}
}
