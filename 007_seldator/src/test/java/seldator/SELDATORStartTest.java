package seldator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.seldator.h2.H2DatabaseResources;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SELDATOR started as a user starts it ({@link SELDATOR#main}): the database is unpacked into the
 * run directory, the login is checked and the main window is built from seldator.xml.
 */
class SELDATORStartTest {

	static final String JDBC_URL = "jdbc:h2:@DBDIR@/SELDATOR;NON_KEYWORDS=VALUE";

	/** The menu items of seldator.xml and the public actions of SELDATOR they call. */
	private static final Map<String, String> MENU_ITEMS = Map.of("newitem", "doNew", "newgeothermieitem", "doNewGeothermie",
			"newparamlistitem", "doNewParamlist", "openitem", "doOpen", "saveitem", "doSave", "saveunderitem", "doSaveUnder",
			"closeallitem", "closeAll", "arrangeitem", "arrange", "closeitem", "close");

	@Test
	void startReplacesAnOlderDatabaseLogsInAndShowsTheMainWindow(@TempDir Path runDir) throws Exception {
		// A build date at the epoch makes the run directory older than the packed database, so
		// start must replace the dummy database file.
		Files.writeString(runDir.resolve("builddate.txt"), "01.01.1970 00:00");
		Files.writeString(runDir.resolve("SELDATOR.mv.db"), "older database");

		SELDATOR seldator = start(runDir);

		assertTrue(H2DatabaseResources.checkBuilddates(runDir));
		// The dummy file is 14 bytes; more than 1000 bytes shows it was overwritten by the real
		// database.
		assertTrue(Files.size(runDir.resolve("SELDATOR.mv.db")) > 1000);
		assertEquals("jdbc:h2:" + runDir.toFile().getCanonicalPath() + "/SELDATOR;NON_KEYWORDS=VALUE", System.getProperty("xcnf.jdbc.url"));

		assertNotNull(seldator.getViewContext());
		try {
			assertMainWindow(seldator);
		} finally {
			stop(seldator);
		}
	}

	/** Starts SELDATOR by its main, with its database in the run directory. */
	static SELDATOR start(Path runDir) {
		// main reads these properties, so they are set before it is called.
		System.setProperty("seldator.db.rundir", runDir.toString());
		System.setProperty("xcnf.jdbc.url", JDBC_URL);
		System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
		SELDATOR.main(new String[0]);
		return SELDATOR.getSingleton();
	}

	/** Closes the main window and the database, before the run directory is removed. */
	static void stop(SELDATOR seldator) throws Exception {
		// The frame is disposed on the event thread and awaited; destroying the view context then
		// releases the database files before the temporary directory is removed.
		SwingUtilities.invokeAndWait(() -> ((JFrame) seldator.widgetAt("main")).dispose());
		seldator.getViewContext().destroy();
	}

	private static void assertMainWindow(SELDATOR seldator) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = assertInstanceOf(JFrame.class, seldator.widgetAt("main"));
			assertTrue(frame.isVisible());
			assertEquals("GWDB-Editor", frame.getTitle());
			JDesktopPane desktop = assertInstanceOf(JDesktopPane.class, seldator.widgetAt("desktop"));
			assertEquals(List.of("Hinweis"), Arrays.stream(desktop.getAllFrames()).map(JInternalFrame::getTitle).toList());

			List<String> menus = new ArrayList<>();
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				menus.add(frame.getJMenuBar().getMenu(i).getText());
			}
			assertEquals(List.of("Datei", "Fenster"), menus);
			for (String item : MENU_ITEMS.keySet()) {
				assertTrue(assertInstanceOf(JMenuItem.class, seldator.widgetAt(item)).isEnabled(), item + " calls " + MENU_ITEMS.get(item));
			}
			// the windows menu lists the open frames after its own items
			JMenu windowsMenu = assertInstanceOf(JMenu.class, seldator.widgetAt("windowsmenu"));
			JMenuItem last = assertInstanceOf(JMenuItem.class, windowsMenu.getMenuComponent(windowsMenu.getMenuComponentCount() - 1));
			assertEquals("Hinweis", last.getText());
		});
	}

	@Test
	void aWrongLoginEndsInTheStartErrorAndKeepsTheUnpackedDatabase(@TempDir Path runDir, @TempDir Path logDir) throws Exception {
		// The database is unpacked first, so the checks after the run show that the failed start
		// left it in place.
		H2DatabaseResources.unpackToDir(runDir);
		Path kept = Files.writeString(runDir.resolve("kept.txt"), "");

		// The failed start ends its program with exit value 1, so it runs in its own JVM rather
		// than in the test JVM.
		String output = runToEnd(logDir.resolve("start.log"), 1, WrongLoginStart.class.getName(),
				"-Dseldator.db.rundir=" + runDir, "-Dxcnf.jdbc.url=" + JDBC_URL, "-Dxcnf.jdbc.driver=org.h2.Driver",
				"-Dxcnf.password=falsch");

		assertTrue(output.contains("DIALOG: Es ist ein schwerwiegender Fehler beim Start aufgetreten."), output);
		assertTrue(output.contains("Login failed"), output);
		assertTrue(Files.exists(kept));
		assertTrue(H2DatabaseResources.checkBuilddates(runDir));
	}

	/**
	 * Starts SELDATOR like its main, and answers the error dialogs it shows with OK after printing
	 * their message, so that start() goes on to end the program.
	 */
	public static final class WrongLoginStart {

		public static void main(String[] args) {
			// Every opened dialog is inspected, because the option pane may sit nested inside it.
			Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
				if (event.getID() == WindowEvent.WINDOW_OPENED && event.getSource() instanceof JDialog dialog) {
					JOptionPane pane = findOptionPane(dialog);
					if (pane != null) {
						System.out.println("DIALOG: " + messageOf(pane.getMessage()));
						// Flushed so the line reaches the log even when the process exits right
						// after.
						System.out.flush();
						Object[] options = pane.getOptions();
						// Null options mean the standard buttons, answered with OK_OPTION;
						// otherwise the first option is chosen. The answer is queued until the
						// dialog has finished opening.
						SwingUtilities.invokeLater(() -> pane.setValue(options == null ? Integer.valueOf(JOptionPane.OK_OPTION) : options[0]));
					}
				}
			}, AWTEvent.WINDOW_EVENT_MASK);
			SELDATOR.main(args);
		}

		private static JOptionPane findOptionPane(Container container) {
			for (Component child : container.getComponents()) {
				if (child instanceof JOptionPane pane) {
					return pane;
				}
				if (child instanceof Container inner) {
					JOptionPane pane = findOptionPane(inner);
					if (pane != null) {
						return pane;
					}
				}
			}
			return null;
		}
	}

	/** The message of an option pane as text, its parts one per line. */
	static String messageOf(Object message) {
		// An array message, for example {"a", 2}, gives "a\n2".
		return message instanceof Object[] parts
				? Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining("\n"))
				: String.valueOf(message);
	}

	/**
	 * Runs a main class of the test classpath in a new JVM, waiting at most two minutes for it to
	 * end with the expected exit value.
	 *
	 * @return what it wrote to standard output and error, kept in the log file
	 */
	static String runToEnd(Path log, int exitValue, String mainClass, String... properties) throws Exception {
		// Error output is merged into the log file, so the child can never block on a full pipe.
		Process process = new ProcessBuilder(javaCommand(mainClass, properties))
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		boolean ended = process.waitFor(2, TimeUnit.MINUTES);
		if (!ended) {
			// The killed process is awaited so its log is complete before it is read.
			process.destroyForcibly().waitFor();
		}
		String output = Files.readString(log, StandardCharsets.UTF_8);
		// The output is read before the asserts, so every failure shows it.
		assertTrue(ended, output);
		assertEquals(exitValue, process.exitValue(), output);
		return output;
	}

	/** The command that runs a main class of the test classpath in a new JVM. */
	private static List<String> javaCommand(String mainClass, String... properties) {
		// A LinkedHashSet keeps the order of the entries and drops those listed twice; the URLs of
		// URL class loaders are added in case java.class.path lacks them.
		Set<String> classPath = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
		for (ClassLoader loader = SELDATORStartTest.class.getClassLoader(); loader != null; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader urlLoader) {
				for (URL url : urlLoader.getURLs()) {
					classPath.add(url.getPath());
				}
			}
		}
		List<String> command = new ArrayList<>();
		// The child runs on the same Java installation as the test.
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(String.join(File.pathSeparator, classPath));
		command.addAll(Arrays.asList(properties));
		command.add(mainClass);
		return command;
	}
}
