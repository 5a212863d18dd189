/*
 * Uses entries of SELDATOR's view windows the way a user does: sample buttons that add or delete
 * measured values against an order's parameters, defaults a new value takes from a parameter list,
 * and the import wizard for a CSV file. Each test checks the outcome in the database through
 * SELDATORJobsTest's rows, and it shares that class's start, stop and GUI helpers. Buttons that
 * open a dialog are clicked through a later EDT event, so the test thread can then wait for the
 * option pane and answer it. Open windows are closed after each test, so every test begins with an
 * empty desktop.
 */
package seldator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static seldator.SELDATORJobsTest.act;
import static seldator.SELDATORJobsTest.answer;
import static seldator.SELDATORJobsTest.await;
import static seldator.SELDATORJobsTest.awaitFrame;
import static seldator.SELDATORJobsTest.awaitOptionPane;
import static seldator.SELDATORJobsTest.chooseFile;
import static seldator.SELDATORJobsTest.click;
import static seldator.SELDATORJobsTest.components;
import static seldator.SELDATORJobsTest.newSampleOfTheOrderFile;
import static seldator.SELDATORJobsTest.onEdt;
import static seldator.SELDATORJobsTest.resource;
import static seldator.SELDATORJobsTest.rows;
import static seldator.SELDATORJobsTest.save;
import static seldator.SELDATORJobsTest.saveWithAValue;
import static seldator.SELDATORJobsTest.setValue;

import ixrevel.ui.importwizard.ImportWizardDialog;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;

/**
 * The entries of the view windows that the view descriptions switch on, used like the jobs of
 * {@link SELDATORJobsTest}, whose start and hand they share: the buttons of a sample that work on
 * the parameters of its orders, and the import of a file.
 */
class SELDATORViewEntriesTest {

	/**
	 * Handed to SELDATORJobsTest before its start, so the shared start works with this class's
	 * temporary directory.
	 */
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

	@AfterEach
	void closeAll() throws Exception {
		// closeAll is an instance method of SELDATORJobsTest, so a new instance is made just to
		// call it.
		new SELDATORJobsTest().closeAll();
	}

	@Test
	void aSampleGetsTheMissingCommissionedParametersAndLosesItsUncommissionedValues() throws Exception {
		ViewPanel samples = newSampleOfTheOrderFile();
		// a value of parameter 99, which the parameter list of the order (4 and 15) lacks
		ViewPanel values = saveWithAValue(samples, 1.5);

		press(samples, "Fehlende Messwerte ergänzen");
		// The order's parameters are added even though the sample has no parameter list, once the
		// question is answered with OK.
		answer(awaitOptionPane("Soll die Aktion ohne Parameterliste fortgesetzt werden?"), Integer.valueOf(JOptionPane.OK_OPTION));
		// Three rows are the existing value of parameter 99 plus the added parameters 4 and 15.
		await(() -> onEdt(() -> values.getViewModel().getRowCount() == 3 ? Boolean.TRUE : null));
		// the measured values are typed with decimals, checked and parsed as the cell editor does
		onEdt(() -> {
			ViewModel model = values.getViewModel();
			AbstractColumnDesc messwert = model.getColumnDesc(model.findColumn("MESSWERT"));
			// Only rows 1 and 2 get a value; row 0 keeps the value saved before.
			for (int row = 1; row < 3; row++) {
				// The decimal comma of "7,5" goes through checkValue and then parseValue before it
				// is stored in the model.
				model.setValueAt(messwert.parseValue(messwert.checkValue("7,5")), row, model.findColumn("MESSWERT"));
			}
			return null;
		});
		save(values);
		// Each of the parameters 4, 15 and 99 has a value joined to a series header of measuring
		// point 1001, ordered by parameter.
		assertEquals(List.of(List.of(4, 1001L), List.of(15, 1001L), List.of(99, 1001L)), rows("select W.PARAMETER_NR, R.MESSORT_NR"
				+ " from GW_MESSWERT_GUETE W join GW_MESSREIHENKOPF R on R.MESSREIHEN_ID=W.MESSREIHEN_ID and R.MESSGROESSE_NR=W.PARAMETER_NR order by 1"));

		press(samples, "Nicht-beauftragte Messwerte löschen");
		answer(awaitOptionPane("Sollen alle nicht-beauftragten Messwerte"), Integer.valueOf(JOptionPane.OK_OPTION));
		// Polls until the value of parameter 99 is gone, because the delete runs after the
		// confirmation.
		await(() -> rows("select PARAMETER_NR from GW_MESSWERT_GUETE where PARAMETER_NR=99").isEmpty() ? Boolean.TRUE : null);
		assertEquals(List.of(List.of(4), List.of(15)), rows("select PARAMETER_NR from GW_MESSWERT_GUETE order by 1"));
	}

	@Test
	void aNewMesswertTakesDimensionAndMethodOfItsParameterInTheSelectedList() throws Exception {
		click("openitem");
		chooseFile(resource("param.xde"));
		ViewPanel lists = awaitFrame("param.xde - Parameterlisten").getViewPanel();
		ViewPanel parameters = onEdt(() -> {
			// The PAR detail panel is shown, and the first list is selected so the detail loads
			// that list's parameters.
			ViewPanel detail = lists.getDetailPanel("PAR");
			lists.showPanel(detail);
			lists.getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
			return detail;
		});
		// parameter 4 of the list has dimension 185 and gets method 45
		await(() -> onEdt(() -> parameters.getViewModel().getRowCount() == 2 ? Boolean.TRUE : null));
		// Row 0 is parameter 4, per the comment above; it gets method 45 before saving.
		setValue(parameters, 0, "VERFAHREN_NR", 45);
		save(parameters);

		ViewPanel samples = newSampleOfTheOrderFile();
		save(samples);
		ViewPanel values = onEdt(() -> samples.getDetailPanel("GW_MESSWERT_GUETE"));
		// Inserting a value and entering parameter 4 fills DIMENSION_NR and VERFAHREN_NR from that
		// parameter's row in the list, giving 185 and 45.
		act(values, ActionType.INSERT);
		setValue(values, "PARAMETER_NR", 4);
		ViewModel model = values.getViewModel();
		assertEquals(Arrays.asList(185, 45), onEdt(() -> Arrays.asList(model.getValueAt(0, model.findColumn("DIMENSION_NR")),
				model.getValueAt(0, model.findColumn("VERFAHREN_NR")))));
	}

	@Test
	void aCsvFileImportedIntoTheMessstellenIsSavedWithThem() throws Exception {
		// One header line and one data row. The easting 412345,5 uses a decimal comma and is
		// expected back as 412345.5.
		Path csv = Files.writeString(dir.resolve("messstellen.csv"),
				"LANGNAME;GW_NR_TEXT;RECHTSWERT;HOCHWERT;MO_TOPOLOGIE_NR\nQuelle Ost;0100/002-3;412345,5;5400123;1\n");
		click("newitem");
		chooseFile(dir.resolve("import.xde").toFile());
		ViewPanel panel = awaitFrame("import.xde - Messstellen").getViewPanel();
		act(panel, ActionType.IMPORT);

		// The wizard opens as its own window, so the test polls the showing windows for it.
		ImportWizardDialog wizard = await(() -> onEdt(() -> (ImportWizardDialog) Arrays.stream(Window.getWindows())
				.filter(window -> window.isShowing() && window instanceof ImportWizardDialog).findFirst().orElse(null)));
		// The pages are filled in order: the file path, then delimited format, then semicolon and
		// field names in the first line.
		next(wizard);
		onEdt(() -> {
			components(wizard.getWizardComponents().getCurrentPanel(), JTextField.class).get(0).setText(csv.toString());
			return null;
		});
		next(wizard);
		onEdt(() -> {
			components(wizard.getWizardComponents().getCurrentPanel(), JRadioButton.class).stream()
					.filter(button -> button.getText().startsWith("Getrennt")).findFirst().orElseThrow().doClick();
			return null;
		});
		next(wizard);
		check(wizard, "Semikolon");
		check(wizard, "Erste Zeile enthält Feldnamen");
		// Clicks Next until the read page is current, however many pages come between.
		while (!"ReadWizardPanel".equals(onEdt(() -> wizard.getWizardComponents().getCurrentPanel().getClass().getSimpleName()))) {
			next(wizard);
		}
		// Finish is clicked later on the EDT because it raises a modal question, which the test
		// thread then answers with No.
		SwingUtilities.invokeLater(() -> wizard.getWizardComponents().getFinishButton().doClick());
		answer(awaitOptionPane("Wollen Sie diese Änderungen abspeichern?"), Integer.valueOf(JOptionPane.NO_OPTION));

		// the wizard closes once the rows are read
		await(() -> onEdt(() -> !wizard.isShowing() && panel.getViewModel().getRowCount() == 1 ? Boolean.TRUE : null));
		// The imported row exists only in the view until it is saved, which the query after the
		// save then checks.
		save(panel);
		assertEquals(List.of(List.of("Quelle Ost", "0100/002-3", 412345.5, 1)),
				rows("select LANGNAME, GW_NR_TEXT, RECHTSWERT, MO_TOPOLOGIE_NR from GW_MESSORT"));
	}

	/** Selects the first row of the view and clicks the button of its command panel. */
	private static void press(ViewPanel panel, String button) throws Exception {
		// The first row is selected so that the command button acts on it.
		onEdt(() -> {
			panel.getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
			JButton found = components(panel.getComponent(), JButton.class).stream()
					.filter(candidate -> button.equals(candidate.getText())).findFirst().orElseThrow();
			// Clicked later, so the EDT task ends before a confirmation dialog from the button can
			// block it.
			SwingUtilities.invokeLater(found::doClick);
			return null;
		});
	}

	private static void next(ImportWizardDialog wizard) throws Exception {
		onEdt(() -> {
			wizard.getWizardComponents().getNextButton().doClick();
			return null;
		});
	}

	/** Clicks the check box in front of its label on the page of the wizard. */
	private static void check(ImportWizardDialog wizard, String label) throws Exception {
		// On these wizard pages each check box comes directly before its label in the parent, so
		// the component just before the label is clicked; anything else there makes the cast fail.
		onEdt(() -> {
			JLabel found = components(wizard.getWizardComponents().getCurrentPanel(), JLabel.class).stream()
					.filter(candidate -> label.equals(candidate.getText())).findFirst().orElseThrow();
			List<Component> neighbours = Arrays.asList(found.getParent().getComponents());
			((JCheckBox) neighbours.get(neighbours.indexOf(found) - 1)).doClick();
			return null;
		});
	}
}
