/*
 * Drives the whole application from the test thread against an in-memory H2 database in Oracle
 * mode, which is created first and then named through system properties. The program's main runs
 * on its own thread, while the test finds and operates its Swing windows by polling on the event
 * dispatch thread. The helpers work as a chain: waitFor repeats a lookup until it yields non-null,
 * showing finds a visible window by type, and find walks the component tree depth first. A second
 * test saves a text file through FileEditor.
 */
package de.priletia.uis.xfw.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.gui.dialog.FileEditor;
import de.priletia.uis.xfw.gui.dialog.LoginDialog;
import de.priletia.uis.xfw.gui.window.AppMainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the application through AppMainExample against an H2 database with the Oracle driver and
 * logs in through the login dialog, first with a wrong password, then with the right one.
 */
class AppMainExampleTest {

	@Test
	void loginWithWrongThenRightPassword() throws Exception {
		// Opening and closing one connection creates the named database, and DB_CLOSE_DELAY=-1
		// keeps it alive after that connection closes, so the program later finds the same
		// database.
		DriverManager.getConnection("jdbc:h2:mem:app;DB_CLOSE_DELAY=-1;MODE=Oracle", "fw", "geheim").close();
		System.setProperty("HOST", "jdbc:oracle:thin:@mem:app;INIT=RUNSCRIPT FROM 'classpath:de/priletia/uis/fw/sql/fw.sql'");
		System.setProperty("USER", "fw");
		System.setProperty("PRELOAD_TOOLS", "0");
		// main gets its own thread so the test thread stays free to poll for and operate the
		// dialogs while the program starts.
		new Thread(() -> AppMainExample.main(new String[0])).start();

		login("falsch");
		JOptionPane meldung = waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof Dialog && "Datenbank nicht verbunden".equals(((Dialog) w).getTitle())) {
					return find((Container) w, JOptionPane.class);
				}
			}
			return null;
		});
		String text = String.valueOf(meldung.getMessage());
		assertTrue(text.startsWith("Der Benutzername oder das Kennwort ist falsch."), text);
		// Disposing the message's window ends the wait that OK started, so the program can bring
		// up the login dialog for the second try.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(meldung).dispose());

		login("geheim");
		waitFor(() -> showing(AppMainFrame.class));
		assertTrue(AppInstance.getInstance().isOpen());
		assertEquals("FW", AppUserAuth.getInstance().getUser());
		assertEquals("FW", Context.current().connection.getMetaData().getUserName());
	}

	@Test
	void fileEditorSavesBlankLines(@TempDir Path dir) throws Exception {
		File file = Files.writeString(dir.resolve("notiz.txt"), "eins\n\nzwei\n").toFile();
		SwingUtilities.invokeAndWait(() -> new FileEditor(null, file).save(file));
		assertEquals(List.of("eins", "", "zwei"), Files.readAllLines(file.toPath()));
	}

	/** Gibt im Anmeldedialog das Kennwort ein und bestätigt. */
	private static void login(String password) throws Exception {
		LoginDialog dialog = waitFor(() -> showing(LoginDialog.class));
		SwingUtilities.invokeAndWait(() -> passwordField(dialog).setText(password));
		// OK blockiert im Programm, bis die Meldung geschlossen ist
		SwingUtilities.invokeLater(dialog::okClicked);
		// Returning the dialog only once it is hidden turns "no longer showing" into the non-null
		// result that waitFor waits for.
		waitFor(() -> dialog.isShowing() ? null : dialog);
	}

	private static JTextField passwordField(Container dialog) {
		// The field has no name to look it up by, so it is taken as the component placed right
		// after the "Kennwort:" label in the same parent.
		JLabel label = (JLabel) find(dialog, c -> c instanceof JLabel && "Kennwort:".equals(((JLabel) c).getText()));
		Component[] siblings = label.getParent().getComponents();
		for (int i = 0; i < siblings.length - 1; i++) {
			if (siblings[i] == label) {
				return (JTextField) siblings[i + 1];
			}
		}
		throw new AssertionError("kein Kennwortfeld");
	}

	static <W extends Window> W showing(Class<W> type) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && type.isInstance(w)) {
				return type.cast(w);
			}
		}
		return null;
	}

	static <C extends Component> C find(Container container, Class<C> type) {
		return type.cast(find(container, type::isInstance));
	}

	private static Component find(Container container, java.util.function.Predicate<Component> test) {
		for (Component child : container.getComponents()) {
			if (test.test(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Each lookup runs on the event dispatch thread through invokeAndWait, and the one-element
	 * array carries its result out of the lambda; null means sleep 100 ms and retry, so the wait
	 * fails after about 20 seconds.
	 */
	static <T> T waitFor(Supplier<T> supplier) throws Exception {
		for (int i = 0; i < 200; i++) {
			Object[] result = new Object[1];
			SwingUtilities.invokeAndWait(() -> result[0] = supplier.get());
			if (result[0] != null) {
				@SuppressWarnings("unchecked")
				T value = (T) result[0];
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Zeit abgelaufen");
	}
}
