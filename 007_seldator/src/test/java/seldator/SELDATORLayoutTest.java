/*
 * Drives a started SELDATOR through the Einstellungen entries of a view window and checks what
 * reaches the database, the export file and the search dialog. The class shares SELDATORJobsTest's
 * start, stop and GUI helpers by handing it this class's temporary directory. Every dialog is
 * found by polling the showing windows until one of the wanted type appears. Its buttons are
 * clicked through a later EDT event, so the EDT task that finds them ends before the click runs.
 * The hide helper unchecks a column in the table configuration and returns only once the view's
 * table has dropped that column.
 */
package seldator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static seldator.SELDATORJobsTest.act;
import static seldator.SELDATORJobsTest.answer;
import static seldator.SELDATORJobsTest.await;
import static seldator.SELDATORJobsTest.awaitFrame;
import static seldator.SELDATORJobsTest.awaitOptionPane;
import static seldator.SELDATORJobsTest.chooseFile;
import static seldator.SELDATORJobsTest.click;
import static seldator.SELDATORJobsTest.components;
import static seldator.SELDATORJobsTest.onEdt;
import static seldator.SELDATORJobsTest.resource;
import static seldator.SELDATORJobsTest.rows;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Labels;
import xcnf.core.view.export.ExportDialog;
import xcnf.core.view.export.ExportDialog.GenericExportType;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.panel.CnfMaskDialog;
import xcnf.core.view.panel.CnfTableDialog;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.select.SelectDialog;

/**
 * The layout of a view window as a user keeps it through Einstellungen: a column hidden and the
 * layout saved, then the personal layout deleted again; the columns its export writes, and a tab
 * of the search added and removed again through Einstellungen.
 */
class SELDATORLayoutTest {

	/**
	 * Filled by JUnit once for the class and handed to SELDATORJobsTest before its start.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		// Set before the shared start is called, so that start runs with this class's temporary
		// directory.
		SELDATORJobsTest.dir = dir;
		SELDATORJobsTest.start();
	}

	@AfterAll
	static void stop() throws Exception {
		SELDATORJobsTest.stop();
	}

	@Test
	void deletingTheUserLayoutShowsTheColumnsOfTheStandardLayout() throws Exception {
		click("openitem");
		chooseFile(resource("mst.xde"));
		ViewPanel panel = awaitFrame("mst.xde - Messstellen").getViewPanel();
		// The columns of the standard layout, read on the EDT before anything is changed; the end
		// of the test compares against them.
		List<String> standard = onEdt(() -> columns(panel));
		assertTrue(standard.contains("LANGNAME"), standard.toString());

		hide(panel, "LANGNAME");
		// Only personal layouts have a PROFILE_NR other than 0, so the query finds the row that
		// this save writes.
		act(panel, ActionType.SAVE_LAYOUT);
		String saved = "select COLUMN_LAYOUT from XCNF_VIEW_LAYOUT where VIEW_NAME='GW_MST_GESAMT' and PROFILE_NR<>0";
		// Polls until the saved row appears, because the save is not awaited by act.
		await(() -> rows(saved).isEmpty() ? null : Boolean.TRUE);
		// COLUMN_LAYOUT holds the column names separated by spaces, so splitting on " " gives the
		// visible columns of the saved layout.
		assertFalse(Arrays.asList(((String) rows(saved).get(0).get(0)).split(" ")).contains("LANGNAME"));

		act(panel, ActionType.DELETE_LAYOUT);
		// The delete asks first and is confirmed with YES_OPTION.
		answer(awaitOptionPane("persönliche Layout wirklich löschen?"), Integer.valueOf(JOptionPane.YES_OPTION));

		await(() -> rows(saved).isEmpty() ? Boolean.TRUE : null);
		// Each poll reads the table on the EDT and returns null until the columns equal the
		// standard list again, so a table that is still being rebuilt is not compared.
		assertEquals(standard, await(() -> onEdt(() -> columns(panel).equals(standard) ? columns(panel) : null)));
		// the table is configured on the standard layout from then on
		hide(panel, "GW_NR");
	}

	@Test
	void aCsvExportOfTheMessstellenHoldsTheColumnsOfTheViewWithoutTheImportState() throws Exception {
		click("newitem");
		chooseFile(dir.resolve("export.xde").toFile());
		ViewPanel panel = awaitFrame("export.xde - Messstellen").getViewPanel();
		act(panel, ActionType.EXPORT);
		// The export opens a dialog rather than writing at once, so the test polls for it.
		ExportDialog dialog = await(() -> onEdt(() -> (ExportDialog) showing(ExportDialog.class)));
		onEdt(() -> {
			// The format box is found as the one whose first item is a GenericExportType, which
			// sets it apart from the dialog's other combo boxes.
			components(dialog, JComboBox.class).stream().filter(box -> box.getItemAt(0) instanceof GenericExportType)
					.findFirst().orElseThrow().setSelectedItem(GenericExportType.CSV);
			return pressLater(dialog, "Exportieren");
		});
		Path csv = dir.resolve("messstellen.csv");
		// Pressing Exportieren asks for the target file, and the test answers with messstellen.csv
		// in the temporary directory.
		chooseFile(csv.toFile());
		// Polls until the file exists and has content, then takes only its first line, the header.
		String header = await(() -> Files.exists(csv) && !Files.readString(csv).isEmpty() ? Files.readString(csv).lines().findFirst().orElseThrow() : null);
		// The expected header is every column label of the view model in order, except the column
		// named IMPORT_ZUSTAND.
		List<String> labels = onEdt(() -> Arrays.stream(panel.getViewModel().getAllColumnDescs())
				.filter(column -> !"IMPORT_ZUSTAND".equals(column.columnName)).map(column -> column.columnLabel).toList());
		// The header fields are quoted and separated by semicolons. For example, "A";"B" becomes
		// [A, B] once the quotes are removed and the line is split.
		assertEquals(labels, Arrays.asList(header.replace("\"", "").split(";")));
	}

	@Test
	void aTabRemovedInSucheKonfigurierenIsGoneFromTheNextSearch() throws Exception {
		click("newitem");
		chooseFile(dir.resolve("suche.xde").toFile());
		ViewPanel panel = awaitFrame("suche.xde - Messstellen").getViewPanel();
		act(panel, ActionType.CONFIG_SELECT);
		CnfMaskDialog config = await(() -> onEdt(() -> (CnfMaskDialog) showing(CnfMaskDialog.class)));
		// New adds a tab titled <new>, and OK closes the dialog and keeps the change.
		onEdt(() -> pressLater(config, "New"));
		onEdt(() -> pressLater(config, Labels.okLabel()));
		// searchTabs waits for the configuration dialog to close before it opens the search, so
		// the search is read with the changed configuration.
		assertTrue(searchTabs(panel).contains("<new>"));

		act(panel, ActionType.CONFIG_SELECT);
		await(() -> onEdt(() -> showing(CnfMaskDialog.class)));
		onEdt(() -> {
			JTabbedPane tabs = components(config, JTabbedPane.class).get(0);
			// The <new> tab is selected first because Remove acts on the selected tab.
			tabs.setSelectedIndex(tabs.indexOfTab("<new>"));
			return pressLater(config, "Remove");
		});
		// The removal asks for confirmation, which is answered with the OK label.
		answer(awaitOptionPane("Tab <new> wirklich löschen?"), Labels.okLabel());
		onEdt(() -> pressLater(config, Labels.okLabel()));
		assertFalse(searchTabs(panel).contains("<new>"));
	}

	/** @return the tabs of the Suchen dialog, which is closed again */
	private static List<String> searchTabs(ViewPanel panel) throws Exception {
		// Waits until no configuration dialog is showing, so the search is not opened while the
		// change is still being applied.
		await(() -> onEdt(() -> showing(CnfMaskDialog.class) == null ? Boolean.TRUE : null));
		act(panel, ActionType.SELECT);
		SelectDialog search = await(() -> onEdt(() -> (SelectDialog) showing(SelectDialog.class)));
		return onEdt(() -> {
			// The titles are collected from every tabbed pane in the search dialog, in component
			// order.
			List<String> titles = components(search, JTabbedPane.class).stream()
					.flatMap(tabs -> IntStream.range(0, tabs.getTabCount()).mapToObj(tabs::getTitleAt)).toList();
			// Cancel closes the search without running it, so the next call can open it afresh.
			pressLater(search, Labels.cancelLabel());
			return titles;
		});
	}

	/**
	 * Returns the first showing window of the type, or null; the null lets await keep polling
	 * until the window appears.
	 */
	private static Window showing(Class<? extends Window> type) {
		return Arrays.stream(Window.getWindows()).filter(window -> window.isShowing() && type.isInstance(window)).findFirst().orElse(null);
	}

	/**
	 * Returns Void so it can be the result of an onEdt call. It throws if no button's trimmed text
	 * matches.
	 */
	private static Void pressLater(Window window, String text) {
		JButton button = components(window, JButton.class).stream().filter(candidate -> text.equals(candidate.getText().trim())).findFirst().orElseThrow();
		SwingUtilities.invokeLater(button::doClick);
		return null;
	}

	/** Unchecks the column in Einstellungen/Tabelle konfigurieren. */
	private static void hide(ViewPanel panel, String column) throws Exception {
		act(panel, ActionType.CONFIG_TABLE);
		CnfTableDialog dialog = await(() -> onEdt(() -> (CnfTableDialog) showing(CnfTableDialog.class)));
		onEdt(() -> {
			JTable grid = components(dialog, JTable.class).get(0);
			// Finds the model row whose NAME cell is the column name, and throws if the column is
			// not listed.
			int row = IntStream.range(0, grid.getRowCount()).filter(r -> column.equals(grid.getModel().getValueAt(r, GridColumnModel.NAME)))
					.findFirst().orElseThrow();
			// Clearing PRESENT is the same as unchecking the column in the dialog; OK then applies
			// it.
			grid.getModel().setValueAt(Boolean.FALSE, row, GridColumnModel.PRESENT);
			return pressLater(dialog, Labels.okLabel());
		});
		// Waits until the view's table no longer shows the column, so callers can count on the
		// change having been applied.
		await(() -> onEdt(() -> columns(panel).contains(column) ? null : Boolean.TRUE));
	}

	private static List<String> columns(ViewPanel panel) {
		// Throws if the panel shows no table; the identifiers come back as strings in the order of
		// the table's column model.
		JTable table = panel.getOptionalJTable().orElseThrow();
		return Collections.list(table.getColumnModel().getColumns()).stream().map(column -> String.valueOf(column.getIdentifier())).toList();
	}
}
