package de.priletia.uis.xfw.app;

import static de.priletia.uis.xfw.app.AppMainExampleTest.find;
import static de.priletia.uis.xfw.app.AppMainExampleTest.showing;
import static de.priletia.uis.xfw.app.AppMainExampleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.xfw.gui.window.AppMainFrame;
import de.priletia.uis.xfw.service.BsInterface;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;
import de.priletia.uis.xfw.service.standin.GisStandIn;

import java.awt.Dialog;
import java.sql.DriverManager;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Starts the application through AppMainExample with PRELOAD_TOOLS at its default, so that the
 * GIS program is preloaded, and runs the GIS actions through the menu GIS that the start builds.
 */
class AppMainExampleGisTest {

	@Test
	void gisActionsRunThroughTheStandIn() throws Exception {
		// Opening and closing a connection creates the in-memory database "gis" with user fw and
		// password geheim; DB_CLOSE_DELAY=-1 keeps it after the close, so the application later
		// finds it.
		DriverManager.getConnection("jdbc:h2:mem:gis;DB_CLOSE_DELAY=-1;MODE=Oracle", "fw", "geheim").close();
		// HOST names the same in-memory database; the INIT clause runs fw.sql from the classpath
		// when connecting.
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:gis;INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'");
		System.setProperty("USER", "fw");
		System.setProperty("PASSWD", "geheim");
		// main runs on its own thread so that a dialog it shows cannot block the test thread.
		Thread start = new Thread(() -> AppMainExample.main(new String[0]));
		start.start();
		// an error while preloading would hold the start in its message dialog
		start.join(60000);
		// The start must have ended within the 60 seconds, otherwise it is still waiting on a
		// dialog.
		assertFalse(start.isAlive());

		// waitFor polls on the event thread, up to 200 times 100 ms, until the main frame shows.
		AppMainFrame frame = waitFor(() -> showing(AppMainFrame.class));
		BsInterface gis = BsProvider.get();
		assertTrue(gis instanceof GisStandIn);
		JMenuBar menubar = frame.getJMenuBar();

		click(menubar, "GIS", "Karte");
		assertTrue(gis.isInitGis() && gis.isVisibleGis());
		click(menubar, "GIS", "Suchen");
		assertTrue(gis.isInitBs() && gis.isVisibleBs());
		// Hiding first shows that the next menu action makes the window visible again.
		gis.hideBs();
		click(menubar, "GIS", "Sachdatensystem");
		assertTrue(gis.isVisibleBs());

		// the first button of the Objektzuordnung carries the image and hint of that action
		click(menubar, "Fenster", "Objektzuordnung");
		// Component 0 is the first button of the toolbar.
		JButton button = (JButton) ExtOZBrowserInternalFrame.getInstance().getToolbar().getComponent(0);
		assertTrue(button.getIcon() != null);
		assertEquals("Sachdatensystem anzeigen", button.getToolTipText());

		// without a selection in the GIS program there are no assignments to show
		SwingUtilities.invokeLater(() -> item(menubar, "GIS", "Zuordnungen").doClick());
		JOptionPane message = waitFor(() -> {
			Dialog dialog = showing(Dialog.class);
			return dialog == null ? null : find(dialog, JOptionPane.class);
		});
		assertEquals("Bitte führen Sie zuerst eine Selektion mit dem Sachdatensystem durch.", message.getMessage());
	}

	/**
	 * Runs the menu item on the event thread and waits for its action; only for actions that open
	 * no modal dialog.
	 */
	private static void click(JMenuBar menubar, String menu, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> item(menubar, menu, text).doClick());
	}

	/**
	 * Searches every menu with the given text; getItem gives null for entries that are not menu
	 * items, such as separators. Throws AssertionError when no item matches.
	 */
	private static JMenuItem item(JMenuBar menubar, String menu, String text) {
		for (int i = 0; i < menubar.getMenuCount(); i++) {
			JMenu m = menubar.getMenu(i);
			for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++) {
				if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
					return m.getItem(j);
				}
			}
		}
		throw new AssertionError("kein Menüeintrag " + menu + "/" + text);
	}
}
