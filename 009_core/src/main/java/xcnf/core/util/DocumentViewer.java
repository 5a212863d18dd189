package xcnf.core.util;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import xcnf.core.Global;

/**
 * Opens documents with the application the desktop has for them.
 */
public final class DocumentViewer {

	private DocumentViewer() {
		// hidden
	}

	/**
	 * @param file the document
	 * @return true if the desktop opened it, false if it can't (no desktop, no application)
	 * @throws IOException if the document doesn't exist or the application fails to start
	 */
	public static boolean showDocument(File file) throws IOException {
		if (file == null) {
			return false;
		}
		// Checked first, so a missing file is an error rather than a false result.
		if (!file.exists()) {
			throw new IOException("no such file: " + file);
		}
		// Headless is checked before getDesktop, which throws in a headless environment.
		if (GraphicsEnvironment.isHeadless() || !Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			return false;
		}
		Desktop.getDesktop().open(file);
		return true;
	}

	/**
	 * Opens the document; if that fails, offers the user to save a copy of it elsewhere.
	 *
	 * @param file the document
	 * @throws IOException if the copy can't be written
	 */
	public static void showDocumentOrAskToSaveOnFailure(File file) throws IOException {
		String reason;
		try {
			if (showDocument(file)) {
				return;
			}
			reason = "Für diesen Dateityp ist keine Anwendung verfügbar.";
		} catch (IOException exc) {
			reason = exc.getMessage();
		}
		// Without a screen no dialog can ask, so the reason goes into the exception instead.
		if (GraphicsEnvironment.isHeadless()) {
			throw new IOException("can't show " + file + ": " + reason);
		}
		final int answer = JOptionPane.showConfirmDialog(Global.getMainFrame(),
				"Das Dokument kann nicht geöffnet werden (" + reason + ").\nSoll es gespeichert werden?",
				"Dokument", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		final JFileChooser chooser = new JFileChooser();
		// Proposes the document's own name in the chooser's current directory.
		chooser.setSelectedFile(new File(file.getName()));
		if (chooser.showSaveDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			// An existing file at the chosen place is overwritten without asking.
			Files.copy(file.toPath(), chooser.getSelectedFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
