package xcnf.core.swing.filechooser;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for the file types of the framework; directories are always shown.
 */
public class ExtensionFileFilter extends FileFilter {

	/**
	 * The file types with their description and extension.
	 */
	public enum FileType {
		/** XML files of the exchange of views */
		XML_EXCHANGE("XML-Austausch (*.xml)", ".xml");

		private final String description;
		private final String extension;

		FileType(String description, String extension) {
			// The extension is compared as a lowercase suffix that includes the dot.
			this.description = description;
			this.extension = extension;
		}
	}

	private final FileType fileType;

	/**
	 * @param fileType the file type accepted
	 */
	public ExtensionFileFilter(FileType fileType) {
		this.fileType = fileType;
	}

	@Override
	public boolean accept(File file) {
		// Directories pass so the user can navigate. Lowercasing with Locale.ROOT makes "DATA.XML"
		// match under any default locale.
		return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(fileType.extension);
	}

	@Override
	public String getDescription() {
		return fileType.description;
	}
}
