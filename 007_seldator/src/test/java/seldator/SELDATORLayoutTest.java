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
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Labels;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.panel.CnfTableDialog;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;

/**
 * The layout of a view window as a user keeps it through Einstellungen: a column hidden and the
 * layout saved, then the personal layout deleted again.
 */
class SELDATORLayoutTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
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
		List<String> standard = onEdt(() -> columns(panel));
		assertTrue(standard.contains("LANGNAME"), standard.toString());

		hide(panel, "LANGNAME");
		act(panel, ActionType.SAVE_LAYOUT);
		String saved = "select COLUMN_LAYOUT from XCNF_VIEW_LAYOUT where VIEW_NAME='GW_MST_GESAMT' and PROFILE_NR<>0";
		await(() -> rows(saved).isEmpty() ? null : Boolean.TRUE);
		assertFalse(Arrays.asList(((String) rows(saved).get(0).get(0)).split(" ")).contains("LANGNAME"));

		act(panel, ActionType.DELETE_LAYOUT);
		answer(awaitOptionPane("persönliche Layout wirklich löschen?"), Integer.valueOf(JOptionPane.YES_OPTION));

		await(() -> rows(saved).isEmpty() ? Boolean.TRUE : null);
		assertEquals(standard, await(() -> onEdt(() -> columns(panel).equals(standard) ? columns(panel) : null)));
		// the table is configured on the standard layout from then on
		hide(panel, "GW_NR");
	}

	/** Unchecks the column in Einstellungen/Tabelle konfigurieren. */
	private static void hide(ViewPanel panel, String column) throws Exception {
		act(panel, ActionType.CONFIG_TABLE);
		CnfTableDialog dialog = await(() -> onEdt(() -> (CnfTableDialog) Arrays.stream(Window.getWindows())
				.filter(window -> window.isShowing() && window instanceof CnfTableDialog).findFirst().orElse(null)));
		onEdt(() -> {
			JTable grid = components(dialog, JTable.class).get(0);
			int row = IntStream.range(0, grid.getRowCount()).filter(r -> column.equals(grid.getModel().getValueAt(r, GridColumnModel.NAME)))
					.findFirst().orElseThrow();
			grid.getModel().setValueAt(Boolean.FALSE, row, GridColumnModel.PRESENT);
			JButton ok = components(dialog, JButton.class).stream().filter(button -> Labels.okLabel().equals(button.getText())).findFirst().orElseThrow();
			SwingUtilities.invokeLater(ok::doClick);
			return null;
		});
		await(() -> onEdt(() -> columns(panel).contains(column) ? null : Boolean.TRUE));
	}

	private static List<String> columns(ViewPanel panel) {
		JTable table = (JTable) panel.getOptionalJTable().orElseThrow();
		return Collections.list(table.getColumnModel().getColumns()).stream().map(column -> String.valueOf(column.getIdentifier())).toList();
	}
}
