/*
 * Starts the address book on its own thread against an in-memory H2 database reached through an
 * Oracle-style URL, then confirms the login dialog. It then checks the help set title, help ID and
 * page that the help viewer shows after the menu entry is chosen.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import static de.priletia.uis.fw.gui.SwingProbe.clickMenu;
import static de.priletia.uis.fw.gui.SwingProbe.find;
import static de.priletia.uis.fw.gui.SwingProbe.frame;
import static de.priletia.uis.fw.gui.SwingProbe.run;
import static de.priletia.uis.fw.gui.SwingProbe.waitFor;
import static de.priletia.uis.fw.gui.SwingProbe.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.fw.gui.LoginDialog;

import java.awt.Container;
import java.awt.Window;

import javax.help.JHelp;
import javax.help.TextHelpModel;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * Starts the address book and opens its help through the Hilfe menu.
 */
class AdressbuchHilfeTest {

	@Test
	void helpMenuShowsTheAddressBookPage() throws Exception {
		// The connection settings go in as system properties before main starts. DB_CLOSE_DELAY=-1
		// keeps the named in-memory database alive between connections, and INIT runs the schema
		// script when a connection opens.
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:hilfe;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'");
		System.setProperty("USER", "fw");
		System.setProperty("PASSWD", "fw");
		new Thread(() -> Adressbuch.main(new String[0])).start();

		LoginDialog login = window(LoginDialog.class);
		run(login::okClicked);
		JFrame frame = frame("Adressbuch");

		clickMenu(frame, "Hilfe zum Adressbuch...");
		// Scans every window, since the help viewer opens in a window of its own; the lambda
		// returns null until a showing window contains a JHelp.
		JHelp help = waitFor("Hilfefenster", () -> {
			for (Window w : Window.getWindows()) {
				JHelp found = w.isShowing() && w instanceof Container ? find((Container) w, JHelp.class) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		});
		TextHelpModel model = help.getModel();
		assertEquals("Hilfe zum Adressbuch", model.getHelpSet().getTitle());
		assertEquals("Adressbuch", model.getCurrentID().id);
		assertTrue(model.getCurrentURL().toString().endsWith("/dienste/adressen/help/adressbuch.html"), model.getCurrentURL().toString());
	}
}
