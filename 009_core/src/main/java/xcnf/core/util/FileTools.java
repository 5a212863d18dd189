package xcnf.core.util;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * Helpers for files: zip file systems (the XDE exchange files) and the choice of export files.
 */
public final class FileTools {

	/** The extension of the XDE exchange files. */
	private static final String XDE_EXTENSION = "xde";

	/**
	 * Writes into a zip file system.
	 */
	@FunctionalInterface
	public interface ZipFileSystemWriter {
		/**
		 * @param zipFS the zip file system
		 * @throws IOException if writing fails
		 */
		void write(FileSystem zipFS) throws IOException;
	}

	private FileTools() {
		// hidden
	}

	private static URI zipUriOf(Path path) {
		// The zip file system provider takes a jar: URI of the file. The path is made absolute and
		// normalized, so one file always gives the same URI.
		return URI.create("jar:" + path.toAbsolutePath().normalize().toUri());
	}

	/**
	 * @param path an existing zip file
	 * @return its contents as file system, to be closed by the caller
	 * @throws IOException if the file isn't a readable zip file
	 */
	public static FileSystem newZipFileSystem(Path path) throws IOException {
		// Throws FileSystemAlreadyExistsException if this file is already open as a file system.
		return FileSystems.newFileSystem(zipUriOf(path), Map.of());
	}

	/**
	 * Creates a new zip file (replacing an existing one) and lets the writer fill it; the zip file
	 * is complete when this returns.
	 *
	 * @param path the zip file
	 * @param writer fills the zip file system
	 * @throws IOException if creating or writing fails
	 */
	public static void writeToNewZipFileSystem(Path path, ZipFileSystemWriter writer) throws IOException {
		// The file is deleted first, so create starts an empty zip instead of opening the old
		// entries.
		Files.deleteIfExists(path);
		// The zip is written out when the file system closes, which is why it is complete on
		// return.
		try (FileSystem zipFS = FileSystems.newFileSystem(zipUriOf(path), Map.of("create", "true"))) {
			writer.write(zipFS);
		}
	}

	/**
	 * Asks the user for the file an XDE export is written to.
	 *
	 * @param ctx the context of the exporting view
	 * @param name the proposed file name (without extension)
	 * @return the chosen path (with the XDE extension), {@code null} if the user cancels
	 */
	public static String retrieveXDEExportFileName(ViewContext ctx, String name) {
		// No dialog is possible here, so this is treated like a cancel.
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		final JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("XDE-Export");
		chooser.setFileFilter(new FileNameExtensionFilter("XDE (XCNF-Data-Exchange) (*." + XDE_EXTENSION + ")", XDE_EXTENSION));
		chooser.setSelectedFile(new File(name + '.' + XDE_EXTENSION));
		// The dialog shows again when the user declines to overwrite. Only a cancel ends the loop
		// with null.
		while (chooser.showSaveDialog(Global.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Case is ignored, so A.XDE keeps its extension. The extension is added before the
			// existence check, so the check hits the file really written.
			if (!file.getName().toLowerCase().endsWith('.' + XDE_EXTENSION)) {
				file = new File(file.getParentFile(), file.getName() + '.' + XDE_EXTENSION);
			}
			if (!file.exists() || JOptionPane.showConfirmDialog(Global.getMainFrame(),
					"Die Datei " + file.getName() + " existiert bereits. Überschreiben?", "XDE-Export",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}
}
