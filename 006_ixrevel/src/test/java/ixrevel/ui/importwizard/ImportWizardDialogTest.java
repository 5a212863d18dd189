/*
 * Drives the real import wizard dialog on a CSV file written to a temporary directory. Every Swing
 * call goes through onEdt onto the event thread, and press clicks a wizard button and returns the
 * page shown afterwards. The settings preloaded into the properties decide what the pages do. The
 * dialog gets four target fields and an output factory whose format records each written row and
 * each commit, rollback and close call. After each test every window is disposed, including error
 * dialogs that are still open.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ixrevel.functors.IntegerTransformer;
import ixrevel.io.DataObject;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;

import java.awt.Dialog.ModalityType;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the import wizard on a CSV file (a display is needed, e.g. Xvfb), steps forward through all
 * pages and back again, and finishes: the rows reach the output data format.
 */
class ImportWizardDialogTest {

	@TempDir
	Path dir;

	private ImportWizardDialog dialog;

	/**
	 * The test thread reads these lists while the import fills them, possibly from another thread,
	 * so both lists are synchronized.
	 */
	private final List<List<Object>> written = Collections.synchronizedList(new ArrayList<>());

	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

	@AfterEach
	void closeWindows() throws Exception {
		// Disposes every window, not only the wizard, so no dialog carries over into the next
		// test.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
			return null;
		});
	}

	/**
	 * Runs on the event thread; a dialog that blocks it makes the call fail instead of hanging.
	 */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		// If a modal dialog blocks the event thread, get throws a TimeoutException after 20
		// seconds instead of hanging the test.
		return future.get(20, TimeUnit.SECONDS);
	}

	private Class<?> currentPage() throws Exception {
		return onEdt(() -> dialog.getWizardComponents().getCurrentPanel().getClass());
	}

	private Class<?> press(String button) throws Exception {
		onEdt(() -> {
			ImportWizardComponents components = dialog.getWizardComponents();
			switch (button) {
			case "next":
				// Checked first because doClick on a disabled button fires nothing, and the page
				// check would then fail with a less telling message.
				assertTrue(components.getNextButton().isEnabled(), "next on " + components.getCurrentPanel().getClass());
				components.getNextButton().doClick();
				break;
			case "back":
				assertTrue(components.getBackButton().isEnabled(), "back on " + components.getCurrentPanel().getClass());
				components.getBackButton().doClick();
				break;
			default:
				// Any other name presses finish.
				components.getFinishButton().doClick();
			}
			return null;
		});
		// Read in a separate event-thread task after the click has been handled.
		return currentPage();
	}

	private OutputDataFormat collectingOutput() {
		return new OutputDataFormat() {
			@Override
			public void write(DataObject dataobject) {
				List<Object> row = new ArrayList<>();
				for (int i = 0; i < dataobject.size(); i++) {
					row.add(dataobject.getObject(i));
				}
				written.add(row);
			}

			@Override
			public void commit() {
				calls.add("commit");
			}

			@Override
			public void rollback() {
				calls.add("rollback");
			}

			@Override
			public void close() {
				calls.add("close");
			}
		};
	}

	/** The pages after the profile chooser. */
	private static final List<Class<?>> PAGES = List.of(FileChooserWizardPanel.class, FormatChooserWizardPanel.class,
			CSVFormatWizardPanel.class, ExpandWizardPanel.class, TypeWizardPanel.class, TransformWizardPanel.class,
			MultiFieldAssignmentWizardPanel.class, ReadWizardPanel.class);

	/**
	 * Opens the wizard on a CSV file of the content with the settings of its properties, for the
	 * target fields NAME, NR (an Integer), QUELLE and BEMERKUNG.
	 */
	private Properties open(String content, String... settings) throws Exception {
		Path file = dir.resolve("messstellen.csv");
		Files.writeString(file, content, StandardCharsets.UTF_8);
		Properties properties = new Properties();
		properties.setProperty("file.name", file.toString());
		properties.setProperty("charenc", "UTF-8");
		properties.setProperty("format", "S");
		properties.setProperty("csv.delims", ";");
		properties.setProperty("header", "true");
		// Settings come as key and value pairs, so an odd count throws an
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}

		SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
		target.addAttributeMetaData("NAME");
		Transformer<Object, Integer> toInteger = IntegerTransformer.instance();
		// NR is the only typed target; its values go through the Integer conversion, which the
		// second test makes fail.
		target.addAttributeMetaData("NR", "Nummer", Integer.class, true, null, toInteger::transform);
		target.addAttributeMetaData("QUELLE");
		target.addAttributeMetaData("BEMERKUNG");

		dialog = onEdt(() -> {
			// Modeless, so setVisible returns at once and does not block the event thread.
			ImportWizardDialog wizard = new ImportWizardDialog(null, ModalityType.MODELESS, properties);
			wizard.setTargetMetaData(target);
			wizard.setOutputDataFormatFactory(this::collectingOutput);
			wizard.setVisible(true);
			return wizard;
		});
		return properties;
	}

	private TableModel preview() throws Exception {
		return onEdt(() -> dialog.getWizardComponents().getWizardPanel(ReadWizardPanel.class).previewTable.getModel());
	}

	@Test
	void stepsForwardAndBackThroughAllPagesAndImports() throws Exception {
		// expand1 adds a column QUELLE with the constant value Test. type0 reads column 0 (NR) as
		// a number with a decimal comma. transform0 multiplies it by 10 with the formula x * 10,
		// so NR 2 becomes 20.
		Properties properties = open("NR;NAME\n1;Nord\n2;S\u00fcd\n", "expand1.name", "QUELLE", "expand1.value", "Test",
				"type0", "N", "type0.N.decimal", ",", "transform0", "E", "transform0.E", "x * 10");

		assertEquals(ProfileChooserWizardPanel.class, currentPage());
		// Back is disabled on the first page.
		assertFalse(onEdt(() -> dialog.getWizardComponents().getBackButton().isEnabled()));
		for (Class<?> page : PAGES) {
			assertEquals(page, press("next"));
		}
		// Back from the last page starts at the page before it, index PAGES.size() - 2, and walks
		// down to FileChooserWizardPanel.
		for (int i = PAGES.size() - 2; i >= 0; i--) {
			assertEquals(PAGES.get(i), press("back"));
		}
		assertEquals(ProfileChooserWizardPanel.class, press("back"));
		for (Class<?> page : PAGES) {
			assertEquals(page, press("next"));
		}

		// The target fields were assigned by name; BEMERKUNG has no column of that name.
		assertEquals("NAME:1,NR:0,QUELLE:2,BEMERKUNG:-1", properties.getProperty("mappings1"));
		TableModel preview = preview();
		assertEquals(2, onEdt(preview::getRowCount));
		// Column 0 of the preview is the error-flag column, so the target fields NAME, NR and
		// QUELLE are columns 1 to 3; row 1 holds Süd, 2 * 10 = 20 and Test.
		assertEquals(List.of("S\u00fcd", 20, "Test"), onEdt(() -> List.of(preview.getValueAt(1, 1), preview.getValueAt(1, 2), preview.getValueAt(1, 3))));

		// Settings equal to the profile in use: finishing does not ask to save them.
		Profile profile = new SimpleProfile();
		// A copy, because SimpleProfile keeps the object it is given and the wizard keeps changing
		// the original.
		profile.setProperties((Properties) properties.clone());
		dialog.setDefaultProfile(profile);
		press("finish");
		// The dialog reports a status other than 0 once the import has ended; the loop polls for
		// it for at most 20 seconds.
		long deadline = System.currentTimeMillis() + 20_000;
		while (dialog.getStatus() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}

		assertEquals(ImportWizardDialog.FINISHED_OPTION, dialog.getStatus());
		assertFalse(onEdt(dialog::isVisible));
		// NR 1 and 2 become 10 and 20 after the formula.
		assertEquals(List.of(List.of("Nord", 10, "Test"), List.of("S\u00fcd", 20, "Test")),
				written.stream().map(row -> row.subList(0, 3)).toList());
		// BEMERKUNG has no source column, so its value is null in both rows.
		assertEquals(Arrays.asList(null, null), written.stream().map(row -> row.get(3)).toList());
		// One commit for the whole import, then close, and no rollback.
		assertEquals(List.of("commit", "close"), calls);
	}

	@Test
	void previewFlagsTheRowWhoseValueTheTargetRefuses() throws Exception {
		// NR of the second row is not a number, so it cannot be converted to the Integer the
		// target requires.
		open("NR;NAME\n1;Nord\nzw\u00f6lf;S\u00fcd\n");
		for (Class<?> page : PAGES) {
			assertEquals(page, press("next"));
		}

		TableModel preview = preview();
		assertEquals(List.of("Nord", 1), onEdt(() -> List.of(preview.getValueAt(0, 1), preview.getValueAt(0, 2))));
		String refused = onEdt(() -> String.valueOf(preview.getValueAt(1, 2)));
		// The refused value is shown as red HTML text instead of a number.
		assertTrue(refused.startsWith("<html><font color='#FF0000'>"), refused);
		// the error flag column in front of each row marks the failed row only
		assertEquals(Arrays.asList(null, "!"), onEdt(() -> Arrays.asList(preview.getValueAt(0, 0), preview.getValueAt(1, 0))));
		// The error dialog may show up after the preview, so the test polls for it.
		long deadline = System.currentTimeMillis() + 20_000;
		while (!errorShown() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		assertTrue(errorShown());
	}

	private static boolean errorShown() throws Exception {
		return onEdt(() -> Arrays.stream(Window.getWindows())
				.anyMatch(window -> window.isShowing() && window instanceof JDialog d && "Fehler".equals(d.getTitle())));
	}
}
