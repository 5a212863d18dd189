package de.priletia.uis.xfw.app;

import static de.priletia.uis.xfw.app.AppMainExampleTest.find;
import static de.priletia.uis.xfw.app.AppMainExampleTest.showing;
import static de.priletia.uis.xfw.app.AppMainExampleTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.xfw.gui.action.SearchAction;
import de.priletia.uis.xfw.gui.action.bs.ShowBsAction;
import de.priletia.uis.xfw.gui.action.bs.ShowGisAction;
import de.priletia.uis.xfw.gui.action.bs.ShowZuordnungenAction;
import de.priletia.uis.xfw.gui.window.AppMainFrame;
import de.priletia.uis.xfw.service.BsInterface;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.service.standin.GisStandIn;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.sql.DriverManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Starts the application through AppMainExample with PRELOAD_TOOLS at its default, so that the
 * GIS program is preloaded, and runs the GIS actions against the main window.
 */
class AppMainExampleGisTest {

	@Test
	void gisActionsRunThroughTheStandIn() throws Exception {
		DriverManager.getConnection("jdbc:h2:mem:gis;DB_CLOSE_DELAY=-1;MODE=Oracle", "fw", "geheim").close();
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:gis;INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'");
		System.setProperty("USER", "fw");
		System.setProperty("PASSWD", "geheim");
		Thread start = new Thread(() -> AppMainExample.main(new String[0]));
		start.start();
		// an error while preloading would hold the start in its message dialog
		start.join(60000);
		assertFalse(start.isAlive());

		AppMainFrame frame = waitFor(() -> showing(AppMainFrame.class));
		BsInterface gis = BsProvider.get();
		assertTrue(gis instanceof GisStandIn);
		ActionEvent event = new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null);

		SwingUtilities.invokeAndWait(() -> new ShowGisAction().actionPerformed(event));
		assertTrue(gis.isInitGis() && gis.isVisibleGis());
		SwingUtilities.invokeAndWait(() -> new SearchAction().actionPerformed(event));
		assertTrue(gis.isInitBs() && gis.isVisibleBs());
		gis.hideBs();
		SwingUtilities.invokeAndWait(() -> new ShowBsAction().actionPerformed(event));
		assertTrue(gis.isVisibleBs());

		// without a selection in the GIS program there are no assignments to show
		SwingUtilities.invokeLater(() -> new ShowZuordnungenAction().actionPerformed(event));
		JOptionPane message = waitFor(() -> {
			Dialog dialog = showing(Dialog.class);
			return dialog == null ? null : find(dialog, JOptionPane.class);
		});
		assertEquals("Bitte führen Sie zuerst eine Selektion mit dem Sachdatensystem durch.", message.getMessage());
	}
}
