/*
 * Drives a running application instance through its file and window menu items the way a user
 * would. It then checks the open frames, the contents of the written archive files and the rows of
 * the database behind the views. The application is started once for the whole class in a German
 * locale and shared through a static field; after every test, all frames are closed and any open
 * questions are answered. Menu clicks, view actions and dialog answers go to the Swing event
 * thread with invokeLater, so modal dialogs do not block the test thread. Reads of Swing state go
 * through onEdt, and waits go through await, which polls until a value is not null.
 */
package seldator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfReader;

import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;
import de.priletia.uis.gwdb.xcnfext.editor.GwEWSModel;
import de.priletia.uis.gwdb.xcnfext.editor.GwMoEWSModel;
import de.priletia.uis.gwdb.xcnfext.editor.GwMstModel;
import de.priletia.uis.gwdb.xcnfext.editor.GwMstUpdater;
import de.priletia.uis.gwdb.xcnfext.editor.GwMstValidator;
import de.priletia.uis.gwdb.xcnfext.editor.GwProbenahmeCmdPanel;
import de.priletia.uis.gwdb.xcnfext.editor.SeldatorBaseViewCmdPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.view.dialog.XViewDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;

/**
 * The jobs of the menus Datei and Fenster as a user runs them: SELDATOR is started by its main,
 * the menu items are clicked, and the questions and file dialogs they bring up are answered.
 */
class SELDATORJobsTest {

	/**
	 * Static, so the database created at start and all copied resources share one directory for
	 * the whole class.
	 */
	@TempDir
	static Path dir;

	/**
	 * Captured before start switches the locale, and restored by stop.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	private static SELDATOR seldator;

	/** SELDATOR runs in the German locale, whose calendar its files and forms are written in. */
	@BeforeAll
	static void start() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		// The database goes to a subdirectory of the shared temporary directory.
		seldator = SELDATORStartTest.start(dir.resolve("db"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Stops the shared instance before the default locale is restored.
		SELDATORStartTest.stop(seldator);
		Locale.setDefault(LOCALE);
	}

	/** Fenster/Alle schließen after each job, changes left are discarded. */
	@AfterEach
	void closeAll() throws Exception {
		click("closeallitem");
		// Polls up to 20 times, 300 ms apart, about six seconds in all, answering any question
		// that shows while frames remain.
		for (int i = 0; i < 20 && onEdt(() -> desktop().getAllFrames().length) > 0; i++) {
			JOptionPane question = findOptionPane();
			if (question != null) {
				List<Object> options = question.getOptions() == null ? List.of() : Arrays.asList(question.getOptions());
				// A message with no options gets NO_OPTION; otherwise "Verwerfen" is chosen if
				// offered, else the last option.
				answer(question, options.isEmpty() ? Integer.valueOf(JOptionPane.NO_OPTION)
						: options.contains("Verwerfen") ? "Verwerfen" : options.get(options.size() - 1));
			}
			Thread.sleep(300);
		}
		// Fails the test if frames remain after the retries, so the next test starts with an empty
		// desktop.
		assertEquals(0, onEdt(() -> desktop().getAllFrames().length));
	}

	@Test
	void newMessstellenAreSavedUnderTheChosenFileInTheViewOfTheEditorClasses() throws Exception {
		// The .xde file is read as a ZIP archive by entry name, so it must hold the export entry
		// once the frame is up.
		File file = dir.resolve("neu.xde").toFile();
		click("newitem");
		chooseFile(file);
		// awaitFrame returns only once the frame is bound to its file, so the archive can be read
		// right after.
		ViewPanel panel = awaitFrame("neu.xde - Messstellen").getViewPanel();

		assertTrue(entry(file, "mstEditorExport/EXP_GW_MESSORT.xml").contains("viewName=\"EXP_GW_MESSORT\""));
		onEdt(() -> {
			assertInstanceOf(GwMstModel.class, panel.getViewModel());
			assertInstanceOf(GwMstValidator.class, panel.getViewModel().getValidator());
			assertInstanceOf(GwMstUpdater.class, panel.getUpdater());
			// Exactly one command panel of this type is found anywhere in the panel's component
			// tree.
			assertEquals(1, components(panel.getComponent(), SeldatorBaseViewCmdPanel.class).size());
			return null;
		});
	}

	@Test
	void aNewMessstelleIsAskedForAndGetsItsAufschlussMesspunktAndProbenahmestelle() throws Exception {
		click("newitem");
		chooseFile(dir.resolve("messstelle.xde").toFile());
		ViewPanel panel = awaitFrame("messstelle.xde - Messstellen").getViewPanel();
		act(panel, ActionType.INSERT);

		// Polls for the first showing window that is an XViewDialog, the question the INSERT
		// action opens.
		XViewDialog dialog = await(() -> onEdt(() -> (XViewDialog) Arrays.stream(Window.getWindows())
				.filter(window -> window.isShowing() && window instanceof XViewDialog).findFirst().orElse(null)));
		ViewPanel values = dialog.getViewPanel();
		assertEquals("Neue Messstelle", onEdt(dialog::getTitle));
		setValue(values, 0, "LANGNAME", "Quelle am Hang");
		setValue(values, 0, "RECHTSWERT", 412345.0);
		setValue(values, 0, "HOCHWERT", 5400123.0);
		setValue(values, 0, "MO_TOPOLOGIE_NR", 1);
		JButton ok = onEdt(() -> components(dialog, JButton.class).stream().filter(button -> "OK".equals(button.getText())).findFirst().orElseThrow());
		// Clicked later on the event thread, so the test can go on polling while the dialog closes
		// and stores.
		SwingUtilities.invokeLater(ok::doClick);

		// Waits until the new row exists in the database before checking its columns.
		await(() -> rows("select MO_NR from GW_MESSORT").isEmpty() ? null : Boolean.TRUE);
		// LANGNAME_EXTERN gets the same value as LANGNAME.
		assertEquals(List.of(List.of("Quelle am Hang", "Quelle am Hang", 412345.0)), rows("select LANGNAME, LANGNAME_EXTERN, RECHTSWERT from GW_MESSORT"));
		// Grouped by name, the count shows one Aufschluss row with the new name, and the
		// subqueries show one Messpunkt and one Probenahmestelle with that name each.
		assertEquals(List.of(List.of("Quelle am Hang", 1L, 1L, 1L)), rows("select max(LANGNAME), count(*),"
				+ " (select count(*) from GW_MESSPUNKT P where P.LANGNAME = A.LANGNAME),"
				+ " (select count(*) from GW_PROBENAHMESTELLE S where S.LANGNAME = A.LANGNAME) from GW_AUFSCHLUSS A group by A.LANGNAME"));
	}

	@Test
	void renamingAStandardMessstelleRenamesItsAufschlussMesspunktAndProbenahmestelle() throws Exception {
		click("openitem");
		chooseFile(resource("mst.xde"));
		ViewPanel panel = awaitFrame("mst.xde - Messstellen").getViewPanel();
		// Row 0 is the single Messstelle of the copied file.
		setValue(panel, 0, "LANGNAME", "Brunnen Au Nord");
		save(panel);
		// After the save, all four joined tables carry the new name.
		assertEquals(List.of(List.of("Brunnen Au Nord", "Brunnen Au Nord", "Brunnen Au Nord", "Brunnen Au Nord")),
				rows("select M.LANGNAME, A.LANGNAME, P.LANGNAME, S.LANGNAME from GW_MESSORT M join GW_AUFSCHLUSS A on A.AU_NR=1501"
						+ " join GW_MESSPUNKT P on P.MO_NR=M.MO_NR join GW_PROBENAHMESTELLE S on S.MO_NR=M.MO_NR"));
	}

	@Test
	void aDocumentOfTheMessortIsWrittenToItsTableAndAssignedAndDeletedTheOtherWayRound() throws Exception {
		click("openitem");
		chooseFile(resource("mst.xde"));
		ViewPanel panel = awaitFrame("mst.xde - Messstellen").getViewPanel();
		// The detail panel is shown and the first master row is selected, so the inserted document
		// belongs to that Messort.
		ViewPanel documents = onEdt(() -> {
			ViewPanel detail = panel.getDetailPanel("GW_ZUORD_DOK_MO");
			panel.showPanel(detail);
			panel.getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
			return detail;
		});
		act(documents, ActionType.INSERT);
		// the statements of the view take the values as SQL literals
		setValue(documents, "KURZNAME", "Lageplan 'Nord'");
		save(documents);

		String assigned = "select Z.MO_NR, D.KURZNAME from GW_ZUORD_DOK_MO Z join GW_DOKUMENT D on D.DOKUMENT_NR=Z.DOKUMENT_NR";
		// The quote in the name survives the round trip through the statements.
		assertEquals(List.of(List.of(1001L, "Lageplan 'Nord'")), rows(assigned));

		onEdt(() -> {
			// Deleted directly in the model; the following save removes the document and its
			// assignment.
			documents.getViewModel().deleteRow(0);
			return null;
		});
		save(documents);
		// Both tables are empty afterwards, since the union of their numbers yields no rows.
		assertEquals(List.of(), rows("select DOKUMENT_NR from GW_DOKUMENT union all select DOKUMENT_NR from GW_ZUORD_DOK_MO"));
	}

	@Test
	void newGeothermieOpensTheEwsViewWithItsSondenTab() throws Exception {
		File file = dir.resolve("ews.xde").toFile();
		click("newgeothermieitem");
		chooseFile(file);
		ViewPanel panel = awaitFrame("ews.xde - Geothermie").getViewPanel();

		// As with the Messstellen file, the new archive holds the export entry of its view.
		assertTrue(entry(file, "ewsEditorExport/EXP_GW_AUFSCHLUSS.xml").contains("viewName=\"EXP_GW_AUFSCHLUSS\""));
		onEdt(() -> {
			assertInstanceOf(GwMoEWSModel.class, panel.getViewModel());
			// The Sonden tab is the detail panel GW_EWS, with its own model type.
			assertInstanceOf(GwEWSModel.class, panel.getDetailPanel("GW_EWS").getViewModel());
			return null;
		});
	}

	@Test
	void aNewParamlistIsWrittenToItsFileBySave() throws Exception {
		File file = dir.resolve("listen.xde").toFile();
		click("newparamlistitem");
		chooseFile(file);
		ViewFrame frame = awaitFrame("listen.xde - Parameterlisten");
		ViewPanel panel = frame.getViewPanel();
		act(panel, ActionType.INSERT);
		setValue(panel, "NAME", "Vor-Ort-Parameter");

		// Saved through the menu rather than the view action, so the wait below checks the file
		// content, not the panel state.
		click("saveitem");
		// writtenEntry gives empty text while the archive is still being written, so polling
		// retries instead of failing.
		await(() -> writtenEntry(file, "paramEditorExport/EXP_GW_PARAMLISTE_EDITOR.xml").contains("Vor-Ort-Parameter") ? file : null);
		// After the save, the frame title no longer shows the changed mark.
		assertFalse(onEdt(frame::getTitle).contains("(geändert)"));
	}

	@Test
	void openShowsTheMessstellenOfTheFileInTheTable() throws Exception {
		click("openitem");
		chooseFile(resource("mst.xde"));
		ViewPanel panel = awaitFrame("mst.xde - Messstellen").getViewPanel();

		onEdt(() -> {
			ViewModel model = panel.getViewModel();
			assertEquals(1, model.getRowCount());
			assertEquals("Brunnen Au", model.getValueAt(0, model.findColumn("LANGNAME")));
			JTable table = panel.getOptionalJTable().orElseThrow();
			// every column but the state of imported rows
			assertEquals(model.getColumnCount() - 1, table.getColumnCount());
			return null;
		});
		// The Aufschluss linked to the Messort through the assignment table is imported with its
		// name and depth.
		assertEquals(List.of(List.of("Brunnen Au", 42.5)), rows("select A.LANGNAME, A.BOHRTIEFE from GW_AUFSCHLUSS A"
				+ " join GW_ZUORD_MESSORT_AUFSCHLUSS Z on Z.AU_NR=A.AU_NR where Z.MO_NR=1001"));
	}

	@Test
	void openingAParamlistFileAgainAddsItsListsToTheLoadedOnes() throws Exception {
		click("openitem");
		chooseFile(resource("param.xde"));
		ViewFrame frame = awaitFrame("param.xde - Parameterlisten");
		ViewPanel panel = frame.getViewPanel();
		// The inserted list has no counterpart in the file that is opened next.
		act(panel, ActionType.INSERT);
		setValue(panel, "NAME", "Eigene Liste");
		save(panel);

		click("openitem");
		// A second copy of the same resource under another name, opened while the first is loaded,
		// so its lists are offered for merging.
		chooseFile(resource("param.xde", "param-neu.xde"));
		// The first question asks whether the lists should be added, and the second reports that
		// they were.
		answer(awaitOptionPane("ergänzt werden?"), Integer.valueOf(JOptionPane.YES_OPTION));
		answer(awaitOptionPane("Die Parameterlisten wurden ergänzt."), Integer.valueOf(JOptionPane.OK_OPTION));

		// The frame of the first file is selected again after the merge.
		awaitFrame("param.xde - Parameterlisten");
		// Sorted by name: the list entered here and the one from the file, with no duplicate from
		// the second copy.
		assertEquals(List.of(List.of("Eigene Liste"), List.of("Grundprogramm")), rows("select NAME from GW_PARAMLISTE_EDITOR order by NAME"));
		assertEquals(2, rows("select PARAMETER_NR from GW_ZUORD_PL_PARAM_EDITOR where PARLISTE_NR=501").size());
	}

	@Test
	void openingAnOrderFileAgainReplacesTheOrdersOfItsMessort() throws Exception {
		click("openitem");
		chooseFile(resource("mw_auftrag.xde"));
		awaitFrame("mw_auftrag.xde - Messwerte und Aufträge");
		assertEquals(List.of(List.of(9001L)), rows("select AUFTRAG_NR from GW_AUFTRAG"));

		click("openitem");
		chooseFile(resource("mw_auftrag.xde", "mw_auftrag-neu.xde"));
		// Confirms replacing the ordered parameters; the next pane reports that the changes were
		// taken over.
		answer(awaitOptionPane("Die beauftragten Parameter werden ersetzt."), Integer.valueOf(JOptionPane.YES_OPTION));
		answer(awaitOptionPane("Die Auftragsänderungen wurden übernommen."), Integer.valueOf(JOptionPane.OK_OPTION));

		List<List<Object>> orders = rows("select AUFTRAG_NR, MO_NR_AUS, KENNUNG from GW_AUFTRAG");
		assertEquals(1, orders.size());
		// The replacing order gets a negative number, and the list is printed if it does not.
		assertTrue(((Long) orders.get(0).get(0)) < 0, orders.toString());
		// Its Messort and Kennung are still those of the file.
		assertEquals(List.of(1001L, "Herbst 2020"), orders.get(0).subList(1, 3));
	}

	@Test
	void saveUnderWritesTheSamplesWithTheOrdersOfTheirMessort() throws Exception {
		ViewPanel samples = newSampleOfTheOrderFile();
		// The sample view carries one command panel of the sampling type.
		assertEquals(1, onEdt(() -> components(samples.getComponent(), GwProbenahmeCmdPanel.class).size()));

		File file = dir.resolve("auftrag-neu.xde").toFile();
		click("saveunderitem");
		chooseFile(file);
		// the sample has no measured values yet: the problems are shown and may be corrected later
		answer(awaitOptionPane("Es sind Proben ohne Messwerte vorhanden."), "Später korrigieren");

		awaitFrame("auftrag-neu.xde - Messwerte und Aufträge");
		String sample = entry(file, "auftragEditorExport/EXP_GW_PROBENAHME.xml");
		// The date set by newSampleOfTheOrderFile is written as dd.MM.yyyy HH:mm:ss, giving
		// 14.10.2020 10:30:00.
		assertTrue(sample.contains("<column name=\"PROBENAHME_ZEITPUNKT\">14.10.2020 10:30:00</column>"), sample);
		assertTrue(sample.contains("<column name=\"BEPROBUNGSRUNDE\">Herbst 2020</column>"), sample);
		String order = entry(file, "auftragEditorExport/EXP_GW_AUFTRAG.xml");
		// The order the sample belongs to is written to the same archive with the same Kennung.
		assertTrue(order.contains("<column name=\"KENNUNG\">Herbst 2020</column>"), order);
	}

	@Test
	void theSamplingProtocolOfASampleIsTheFilledForm() throws Exception {
		ViewPanel samples = newSampleOfTheOrderFile();
		// These two values reappear as form fields of the protocol below.
		setValue(samples, "BEZUGSPUNKT", 2);
		setValue(samples, "PUMPE_DAUERBETRIEB", Boolean.TRUE);
		save(samples);
		// the Messort's number and name come with the saved sample
		act(samples, ActionType.REFRESH);

		onEdt(() -> {
			// Selects the saved sample before the protocol button is clicked later on the event
			// thread.
			samples.getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
			JButton protocol = components(samples.getComponent(), JButton.class).stream()
					.filter(button -> "Probenahmeprotokoll erzeugen".equals(button.getText())).findFirst().orElseThrow();
			SwingUtilities.invokeLater(protocol::doClick);
			return null;
		});
		// The file dialog gets protokoll.pdf, while the check below looks for files whose names
		// start with protokoll_0100-000-1.
		chooseFile(dir.resolve("protokoll.pdf").toFile());
		answer(awaitOptionPane("Die Aktion wurde erfolgreich beendet."), "OK");

		File[] written = dir.toFile().listFiles((folder, name) -> name.startsWith("protokoll_0100-000-1"));
		// On failure, the message lists all files in the directory.
		assertEquals(1, written.length, Arrays.toString(dir.toFile().list()));
		PdfReader reader = new PdfReader(written[0].getPath());
		try {
			AcroFields form = reader.getAcroFields();
			// Zeitpunkt packs the sample time as ddMMyyyyHHmm, so 14.10.2020 10:30 becomes
			// 141020201030; BEZUGSPUNKT 2 and the true pump flag give "2" and "Ja".
			assertEquals(List.of("0100/000-1", "Brunnen Au", "141020201030", "2", "Ja"), List.of(form.getField("GWNummer"),
					form.getField("MstBezeichnung"), form.getField("Zeitpunkt"), form.getField("Bezugspunkt_R"), form.getField("Dauerbetrieb")));
		} finally {
			// Closed in finally, so the PDF file is released even when an assertion fails.
			reader.close();
		}
	}

	@Test
	void aSavedMesswertKeepsItsDecimalsWhenItsCellIsOpenedAndLeftWithEnter() throws Exception {
		// The value has decimals, so any rounding on editing would show up in the check.
		ViewPanel values = saveWithAValue(newSampleOfTheOrderFile(), 7.25);
		onEdt(() -> {
			ViewModel model = values.getViewModel();
			JTable table = values.getOptionalJTable().orElseThrow();
			// a double click opens the cell
			table.editCellAt(0, table.convertColumnIndexToView(model.findColumn("MESSWERT")),
					new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 2, false));
			Component field = table.getEditorComponent();
			// Enter ends the edit; the model must still hold 7.25, with its decimals kept.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			assertEquals(7.25, model.getValueAt(0, model.findColumn("MESSWERT")));
			return null;
		});
	}

	@Test
	void arrangePutsTheWindowsSideBySide() throws Exception {
		click("openitem");
		chooseFile(resource("mst.xde"));
		awaitFrame("mst.xde - Messstellen");
		click("openitem");
		chooseFile(resource("param.xde"));
		awaitFrame("param.xde - Parameterlisten");

		click("arrangeitem");
		// Waits for the showing dialog with the arrange title among all windows.
		JDialog dialog = await(() -> onEdt(() -> (JDialog) Arrays.stream(Window.getWindows())
				.filter(window -> window.isShowing() && window instanceof JDialog d && "Fenster anordnen".equals(d.getTitle()))
				.findFirst().orElse(null)));
		JButton ok = onEdt(() -> components(dialog, JButton.class).stream().filter(button -> "OK".equals(button.getText())).findFirst().orElseThrow());
		SwingUtilities.invokeLater(ok::doClick);

		Rectangle desktop = onEdt(() -> new Rectangle(desktop().getSize()));
		// Polls until no two visible frames intersect, since arranging happens only after the
		// later OK click.
		List<Rectangle> bounds = await(() -> onEdt(() -> {
			List<Rectangle> frames = Arrays.stream(desktop().getAllFrames()).filter(JInternalFrame::isVisible).map(JInternalFrame::getBounds).toList();
			return frames.stream().noneMatch(a -> frames.stream().anyMatch(b -> a != b && a.intersects(b))) ? frames : null;
		}));
		// At least two frames, each lying inside the desktop's area.
		assertTrue(bounds.size() >= 2 && bounds.stream().allMatch(desktop::contains), bounds.toString());
	}

	@Test
	void closeAllClosesTheWindowsAfterAskingForTheChanges() throws Exception {
		click("newparamlistitem");
		chooseFile(dir.resolve("verworfen.xde").toFile());
		ViewPanel panel = awaitFrame("verworfen.xde - Parameterlisten").getViewPanel();
		act(panel, ActionType.INSERT);

		click("closeallitem");
		// The unsaved insertion brings up the question, and discarding it leaves the table empty.
		answer(awaitOptionPane("wurden noch nicht gespeichert"), "Verwerfen");
		await(() -> onEdt(() -> desktop().getAllFrames().length == 0 ? Boolean.TRUE : null));
		assertEquals(List.of(), rows("select NAME from GW_PARAMLISTE_EDITOR"));
	}

	@Test
	void closeAsksAndEndsTheProgram(@TempDir Path runDir, @TempDir Path logDir) throws Exception {
		// runToEnd gets a log file, the value 0 and the main class, with system properties
		// pointing at a fresh run directory and the test database. Its output must contain the
		// exit question.
		String output = SELDATORStartTest.runToEnd(logDir.resolve("close.log"), 0, CloseStart.class.getName(),
				"-Dseldator.db.rundir=" + runDir, "-Dxcnf.jdbc.url=" + SELDATORStartTest.JDBC_URL,
				"-Dxcnf.jdbc.driver=org.h2.Driver");
		assertTrue(output.contains("DIALOG: Möchten Sie die Anwendung wirklich beenden?"), output);
	}

	/**
	 * Starts SELDATOR like its main, answering its questions with the first option, and chooses
	 * Datei/Beenden.
	 */
	public static final class CloseStart {

		public static void main(String[] args) throws Exception {
			SELDATORStartTest.WrongLoginStart.main(args);
			// Clicked on the event thread after start returns, which brings up the exit question.
			SwingUtilities.invokeLater(() -> ((JMenuItem) SELDATOR.getSingleton().widgetAt("closeitem")).doClick());
		}
	}

	// ---- the user's hand

	/**
	 * Saves the sample and gives it a saved measured value of parameter 99, with no parameter list open.
	 * @return the panel of the sample's Messwerte
	 */
	static ViewPanel saveWithAValue(ViewPanel samples, double value) throws Exception {
		// The sample is saved first, so its Messwerte detail panel can take a row.
		save(samples);
		ViewPanel values = onEdt(() -> samples.getDetailPanel("GW_MESSWERT_GUETE"));
		act(values, ActionType.INSERT);
		setValue(values, "PARAMETER_NR", 99);
		// With no parameter list open, entering parameter 99 brings up a notice that must be
		// confirmed before the value is set.
		answer(awaitOptionPane("Es ist keine Parameterliste geöffnet."), Integer.valueOf(JOptionPane.OK_OPTION));
		setValue(values, "MESSWERT", value);
		save(values);
		return values;
	}

	/** Speichern of the view, waited for until its changes are stored. */
	static void save(ViewPanel panel) throws Exception {
		act(panel, ActionType.SAVE);
		// Waits until the panel reports no changes left, up to the 30-second limit of await.
		await(() -> onEdt(() -> panel.isModified() ? null : Boolean.TRUE));
	}

	static void click(String item) {
		// invokeLater returns at once, so a modal dialog opened by the item does not block the
		// test thread.
		SwingUtilities.invokeLater(() -> ((JMenuItem) seldator.widgetAt(item)).doClick());
	}

	/** Runs an action of a view like its button. */
	static void act(ViewPanel panel, ActionType type) throws Exception {
		// The event source is the panel's component, with a null command string.
		SwingUtilities.invokeLater(() -> panel.getAction(type).actionPerformed(
				new ActionEvent(panel.getComponent(), ActionEvent.ACTION_PERFORMED, null)));
	}

	/** Enters a value into the row just inserted. */
	/** Opens the file of orders and enters a new sample of its Messort, taken on 14.10.2020 10:30. */
	static ViewPanel newSampleOfTheOrderFile() throws Exception {
		click("openitem");
		chooseFile(resource("mw_auftrag.xde"));
		ViewPanel panel = awaitFrame("mw_auftrag.xde - Messwerte und Aufträge").getViewPanel();
		ViewPanel samples = onEdt(() -> {
			ViewPanel detail = panel.getDetailPanel("GW_PROBENAHME");
			panel.showPanel(detail);
			// The first order row is selected, so the new sample belongs to it.
			panel.getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
			return detail;
		});
		act(samples, ActionType.INSERT);
		// Date(120, 9, 14, 10, 30) counts years from 1900 and months from 0, which gives 14
		// October 2020, 10:30 local time.
		setValue(samples, "PROBENAHME_ZEITPUNKT", new Date(120, 9, 14, 10, 30));
		return samples;
	}

	static void setValue(ViewPanel panel, String column, Object value) throws Exception {
		// Precondition: a new row exists, such as one made by act with INSERT; the first one from
		// index 0 is taken.
		int row = onEdt(() -> {
			int newRow = 0;
			while (!panel.getViewModel().isNew(newRow)) {
				newRow++;
			}
			return newRow;
		});
		setValue(panel, row, column, value);
	}

	static void setValue(ViewPanel panel, int row, String column, Object value) throws Exception {
		onEdt(() -> {
			ViewModel model = panel.getViewModel();
			// The column is found by name, so the order of the model's columns does not matter.
			model.setValueAt(value, row, model.findColumn(column));
			return null;
		});
	}

	static void chooseFile(File file) throws Exception {
		// Takes the first showing window that holds a file chooser at any depth.
		JFileChooser chooser = await(() -> onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
				.flatMap(window -> components(window, JFileChooser.class).stream()).findFirst().orElse(null)));
		SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			// approveSelection closes the chooser as if its approve button were pressed.
			chooser.approveSelection();
		});
	}

	static JOptionPane awaitOptionPane(String text) throws Exception {
		return await(() -> {
			JOptionPane pane = findOptionPane();
			// Matches on a substring of the message text as messageOf renders it.
			return pane != null && SELDATORStartTest.messageOf(pane.getMessage()).contains(text) ? pane : null;
		});
	}

	static void answer(JOptionPane pane, Object option) {
		// Setting the pane's value closes the dialog built around it and is posted to the event
		// thread.
		SwingUtilities.invokeLater(() -> pane.setValue(option));
	}

	static ViewFrame awaitFrame(String title) throws Exception {
		// A frame counts only when it is selected, its title contains the text and it has a file
		// base with a file set.
		return await(() -> onEdt(() -> (ViewFrame) Arrays.stream(desktop().getAllFrames())
				.filter(frame -> frame instanceof ViewFrame && frame.isSelected() && frame.getTitle().contains(title)
						&& FileBasedViewPanel.findBase(frame) != null && FileBasedViewPanel.findBase(frame).getFile() != null)
				.findFirst().orElse(null)));
	}

	// ---- what the user sees

	private static JDesktopPane desktop() {
		return (JDesktopPane) seldator.widgetAt("desktop");
	}

	/** @return the question of a showing dialog, the one opened last */
	private static JOptionPane findOptionPane() throws Exception {
		return onEdt(() -> {
			// Each showing dialog overwrites found with its first pane, so the last one in
			// Window.getWindows order wins; the result is null when none shows.
			JOptionPane found = null;
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					List<JOptionPane> panes = components(window, JOptionPane.class);
					found = panes.isEmpty() ? found : panes.get(0);
				}
			}
			return found;
		});
	}

	static <T extends Component> List<T> components(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Pre-order: the root comes before its descendants, and all levels are searched.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container container) {
			for (Component child : container.getComponents()) {
				found.addAll(components(child, type));
			}
		}
		return found;
	}

	/** @return the entry of the file, empty while the file is written or lacks it */
	private static String writtenEntry(File xde, String name) {
		// Any read failure while the archive is incomplete gives empty text.
		try (ZipFile zip = new ZipFile(xde)) {
			if (zip.getEntry(name) == null) {
				return "";
			}
			try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException writing) {
			return "";
		}
	}

	private static String entry(File xde, String name) throws Exception {
		try (ZipFile zip = new ZipFile(xde)) {
			// Unlike writtenEntry, a missing entry fails the test at once.
			assertNotNull(zip.getEntry(name), name);
			try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
	}

	static List<List<Object>> rows(String sql) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		// The connection and result set are closed after reading; JDBC columns count from 1.
		try (var connection = seldator.getViewContext().getDataSource().getConnection();
				var result = connection.createStatement().executeQuery(sql)) {
			while (result.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					row.add(result.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	static File resource(String name) throws Exception {
		// The copy keeps the resource's own name.
		return resource(name, name);
	}

	/** @return a copy of a file of the test resources, as a user has it */
	private static File resource(String name, String copyName) throws Exception {
		// Copies go to a files subdirectory; REPLACE_EXISTING lets several tests copy the same
		// resource again.
		Path copy = dir.resolve("files").resolve(copyName);
		Files.createDirectories(copy.getParent());
		try (InputStream in = SELDATORJobsTest.class.getResourceAsStream(name)) {
			Files.copy(in, copy, StandardCopyOption.REPLACE_EXISTING);
		}
		return copy.toFile();
	}

	static <T> T onEdt(Callable<T> callable) throws Exception {
		// The result and any failure pass from the event thread to the caller through these
		// references.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable thrown) {
				failure.set(thrown);
			}
		});
		// Errors, including assertion failures, are rethrown unchanged, so they fail the test with
		// their own message.
		if (failure.get() instanceof Error error) {
			throw error;
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}

	static <T> T await(Callable<T> condition) throws Exception {
		// Polls every 100 ms for at most 30 seconds; a null result means the condition is not met
		// yet.
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end) {
			T value = condition.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		// On timeout, the message of a showing dialog is added, so a question that held up the
		// flow appears in the failure.
		JOptionPane pane = findOptionPane();
		// fail always throws; its generic return only satisfies the method's return type.
		return fail("timed out" + (pane == null ? "" : ", a dialog shows: " + SELDATORStartTest.messageOf(pane.getMessage())));
	}
}
