package xcnf.core.swing.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import xcnf.core.context.ViewContext;

/**
 * The file chooser of the framework: opening or saving, files only or files and directories,
 * starting in the directory chosen last in this application run.
 */
public class XJFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	/**
	 * This is static, so every chooser in the JVM starts where the last approved choice was made.
	 * While it is null, JFileChooser starts in the user's default directory.
	 */
	private static File lastDirectory;

	private final boolean save;

	/**
	 * @param context the context of the view the chooser belongs to
	 * @param save true for a save dialog, false for an open dialog
	 * @param directories true to let the user choose directories too
	 */
	public XJFileChooser(ViewContext context, boolean save, boolean directories) {
		// The context is not used.
		super(lastDirectory);
		this.save = save;
		setFileSelectionMode(directories ? FILES_AND_DIRECTORIES : FILES_ONLY);
	}

	/**
	 * Adds a filter and makes it the current one.
	 *
	 * @param filter the filter
	 */
	public void addFilter(FileFilter filter) {
		addChoosableFileFilter(filter);
		setFileFilter(filter);
	}

	/**
	 * Shows the chooser.
	 *
	 * @param locator the component the dialog is shown over
	 * @return the chosen path, {@code null} if the user cancels
	 */
	public String getSelectedPath(Component locator) {
		final int option = save ? showSaveDialog(locator) : showOpenDialog(locator);
		// Cancel, an error or no selected file give null and leave the last directory unchanged.
		if (option != APPROVE_OPTION || getSelectedFile() == null) {
			return null;
		}
		final File selected = getSelectedFile();
		// A chosen directory becomes the next start itself, and a chosen file gives its parent. A
		// file without a parent sets it to null again, which means the default directory.
		lastDirectory = selected.isDirectory() ? selected : selected.getParentFile();
		return selected.getPath();
	}
}
