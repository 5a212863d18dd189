/*
 * Seeds two addresses, both assigned to one municipality, into a named in-memory H2 database. It
 * then starts the assignment browser on a second thread and drives its windows through the
 * SwingProbe helpers: it confirms the login, opens the object search, picks kind, attribute and
 * value, and reads the first row of the ZuordnungenBrowser table. A second test loads a browser
 * twice in asynchronous mode and checks that only the rows of the later load remain.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import static de.priletia.uis.fw.gui.SwingProbe.clickMenu;
import static de.priletia.uis.fw.gui.SwingProbe.dialog;
import static de.priletia.uis.fw.gui.SwingProbe.find;
import static de.priletia.uis.fw.gui.SwingProbe.frame;
import static de.priletia.uis.fw.gui.SwingProbe.run;
import static de.priletia.uis.fw.gui.SwingProbe.waitFor;
import static de.priletia.uis.fw.gui.SwingProbe.window;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.LoginDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * Starts the object assignment browser against an H2 database through the Oracle driver, looks up
 * an address through its object search and reads the listed assignments.
 */
class OZBrowserTest {

	private static final String SCRIPT = "INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'";

	@Test
	void listsTheAssignmentsOfAnObject() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database oz alive after this connection closes at
		// the end of the try block. Without it the rows inserted here would be gone before the
		// browser logs in.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:oz;DB_CLOSE_DELAY=-1;MODE=Oracle;" + SCRIPT, "fw", "fw");
		     Statement stmt = con.createStatement()) {
			// The two addresses differ in NAME and only 41 is named Muster, so the name search
			// below must pick exactly one of them.
			stmt.execute("INSERT INTO ADR_ADRESSE (ADRESS_NR, FIRMA, NAME, ORTSNAME) VALUES (41, 'Stadtwerke', 'Muster', 'Karlsruhe')");
			stmt.execute("INSERT INTO ADR_ADRESSE (ADRESS_NR, FIRMA, NAME, ORTSNAME) VALUES (42, 'Labor', 'Probe', 'Karlsruhe')");
			// Both addresses get the same municipality, so the single expected row shows that the
			// search filtered by name and not by assignment.
			stmt.execute("INSERT INTO ADR_ZUORD_GEMEINDE (ADRESS_NR, GEMEINDE_NR, KOMMENTAR) VALUES (41, 8212000, 'Sitz')");
			stmt.execute("INSERT INTO ADR_ZUORD_GEMEINDE (ADRESS_NR, GEMEINDE_NR, KOMMENTAR) VALUES (42, 8212000, 'Sitz')");
		}
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:oz;" + SCRIPT);
		System.setProperty("USER", "fw");
		System.setProperty("PASSWD", "fw");
		// main runs on its own thread so that this test thread stays free to wait for and drive
		// the windows main opens.
		new Thread(() -> OZBrowser.main(new String[0])).start();

		LoginDialog login = window(LoginDialog.class);
		run(login::okClicked);
		JFrame frame = frame("Objektzuordnung");

		// Objektsuche: Adressen mit dem Namen "Muster"
		clickMenu(frame, "Fachobjekte suchen...");
		// The dialog nests its combo boxes in panels, and collect gathers them depth-first. The
		// indexes below rely on that order: 0 is the object kind, 1 the attribute and 2 the value.
		Dialog auswahl = dialog("Objekt-Auswahl");
		List<JComboBox<?>> boxes = new ArrayList<>();
		run(() -> collect(auswahl, boxes));
		run(() -> {
			JComboBox<?> art = boxes.get(0);
			for (int i = 0; i < art.getItemCount(); i++) {
				if ("Adresse".equals(String.valueOf(art.getItemAt(i)))) {
					art.setSelectedIndex(i);
				}
			}
		});
		run(() -> {
			assertEquals("Name", String.valueOf(boxes.get(1).getSelectedItem()));
			boxes.get(2).setSelectedItem("Muster");
			((AbstractInputDialog) auswahl).okClicked();
		});

		ZuordnungenBrowser browser = find(frame.getContentPane(), ZuordnungenBrowser.class);
		// waitFor repeats the check until it returns non-null. One row is expected, the assignment
		// of address 41 (Muster), because address 42 (Probe) is left out by the name search.
		waitFor("Zuordnungen", () -> browser.getRowCount() == 1 ? browser : null);
		run(() -> {
			assertEquals("Muster", cell(browser, "Objekt1"));
			assertEquals("Adresse-Gemeinde", cell(browser, "Zuordnungsart"));
			assertEquals("Karlsruhe, Stadt", cell(browser, "Objekt2"));
		});
	}

	@Test
	void aSecondLoadReplacesAFirstOneJustStarted() throws Exception {
		ZuordnungenBrowser browser = new ZuordnungenBrowser();
		browser.setLoadAsynchronously(true);
		List<ZuordnungenGeladenEvent> ends = new ArrayList<>();
		browser.addZuordnungenGeladenListener(e -> {
			if (!e.isStarted()) {
				ends.add(e);
			}
		});
		// Three entries are loaded and then one; the second call can arrive while the first load
		// is still running.
		browser.ladeZuordnungen(List.of(zuordnung(), zuordnung(), zuordnung()));
		browser.ladeZuordnungen(List.of(zuordnung()));
		// Start events are filtered out by the listener, so two end events mean both loads have
		// finished. The single remaining row is the entry of the second load, not three or four
		// rows.
		waitFor("Ende beider Ladevorgänge", () -> ends.size() == 2 ? ends : null);
		run(() -> assertEquals(1, browser.getBrowerModell().getRowCount()));
	}

	/**
	 * Builds an assignment with identity equals and hashCode, so each call yields a distinct
	 * entry; every other method returns null.
	 */
	private static Zuordnung zuordnung() {
		return (Zuordnung) Proxy.newProxyInstance(Zuordnung.class.getClassLoader(), new Class<?>[] { Zuordnung.class },
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null);
	}

	private static String cell(ZuordnungenBrowser browser, String column) {
		// getColumnIndex finds the column by its header identifier and gives a view index, which
		// is what getValueAt of the table expects. An unknown name makes getColumnIndex throw
		// IllegalArgumentException.
		return String.valueOf(browser.getValueAt(0, browser.getColumnModel().getColumnIndex(column)));
	}

	/**
	 * Walks the child components in order, depth-first. A combo box is added but not searched
	 * further, because only other containers are descended into.
	 */
	private static void collect(Container container, List<JComboBox<?>> boxes) {
		for (Component child : container.getComponents()) {
			if (child instanceof JComboBox) {
				boxes.add((JComboBox<?>) child);
			} else if (child instanceof Container) {
				collect((Container) child, boxes);
			}
		}
	}
}
