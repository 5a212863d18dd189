/*
 * Provides a Swing file chooser for choosing export and import files, plus a fixed set of
 * extension filters that each carry an int type code. The constructor sizes the dialog from the
 * main frame. One of the two filter-setup methods must run to fill the filter list before the
 * dialog is shown. getExportFilePath shows the dialog and appends the selected filter's extension
 * to the chosen name. It also reads and writes the context variable USER_DIR, so each export
 * dialog opens in the directory that was used last. Callers map the selected filter back to a
 * format with getType.
 */
package xcnf.core.view.export;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.util.Loggers;

public abstract class ExportFileDialog extends JFileChooser {
    private static final long serialVersionUID = 1;
    private static final Logger logger = LoggerFactory.getLogger(ExportFileDialog.class);

    /**
     * Type codes stored in each ExtensionFileFilter and read back through getType, which yields -1
     * for any filter that is not an ExtensionFileFilter.
     */
    static final int ALL = 0;
    static final int TEXT = 1;
    static final int CSV = 2;
    static final int XLSX = 8;
    static final int UBA = 10;
    static final int FIBS = 11;
    static final int PDF = 16;
    static final int XML = 64;
    static final int XCNF = 100;
    static final int GIS = 101;
    static final int JPEG = 200;
    static final int GIF = 201;
    static final int SQL = 202;
    static final int PNG = 203;
    static final int XDE = 300;
    static final int JAR = 400;
    static final int JSON = 500;

    public static final String ALL_EXTENSION = "*";
    public static final String TEXT_EXTENSION = ".txt";
    public static final String CSV_EXTENSION = ".csv";
    public static final String XML_EXTENSION = ".xml";
    public static final String PDF_EXTENSION = ".pdf";
    /**
     * UBA and TEXT share the ".txt" suffix, so only the filter's type code tells these two formats
     * apart.
     */
    public static final String UBA_EXTENSION = ".txt";
    public static final String XLSX_EXTENSION = ".xlsx";
    public static final String FIBS_EXTENSION = ".fibs";
    public static final String JPEG_EXTENSION = ".jpg";
    public static final String GIF_EXTENSION = ".gif";
    public static final String SQL_EXTENSION = ".sql";
    public static final String XDE_EXTENSION = ".xde";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String JAR_EXTENSION = ".jar";
    public static final String PNG_EXTENSION = ".png";
    public static final String JSON_EXTENSION = ".json";

    private static final String ALL_DESCRIPTION = "Alle Dateien (" + ALL_EXTENSION + ")";
    private static final String TEXT_DESCRIPTION = "Text (Tabs getrennt) (*" + TEXT_EXTENSION + ")";
    private static final String CSV_DESCRIPTION = "CSV (Trennzeichen getrennt) (*"+ CSV_EXTENSION + ")";
    private static final String XML_DESCRIPTION = "XML (Extensible Markup Language) (*" + XML_EXTENSION + ")";
    private static final String PDF_DESCRIPTION = "PDF (Portable Document Format) (*" + PDF_EXTENSION + ")";
    private static final String UBA_DESCRIPTION = "Text (UBA Format) (*" + UBA_EXTENSION + ")";
    private static final String XLSX_DESCRIPTION = "Excel (xlsx) (*" + XLSX_EXTENSION + ")";
    private static final String FIBS_DESCRIPTION = "CSV (Trennzeichen getrennt) (*" + FIBS_EXTENSION + ")";
    private static final String JPEG_DESCRIPTION = "JPEG (*" + JPEG_EXTENSION + ")";
    private static final String GIF_DESCRIPTION = "GIF (*" + GIF_EXTENSION + ")";
    private static final String SQL_DESCRIPTION = "SQL (*" + SQL_EXTENSION + ")";
    private static final String XDE_DESCRIPTION = "XDE (XCNF-Data-Exchange) (*" + XDE_EXTENSION + ")";
    private static final String ZIP_DESCRIPTION = "Zip (*" + ZIP_EXTENSION + ")";
    private static final String JAR_DESCRIPTION = "Jar (*" + JAR_EXTENSION + ")";
    private static final String PNG_DESCRIPTION = "PNG (*." + PNG_EXTENSION + ")";
    private static final String JSON_DESCRIPTION = "JSON (*." + JSON_EXTENSION + ")";

    /**
     * With extension "*", accept would match only names ending in "*"; the overridden
     * addChoosableFileFilter therefore swaps this constant for Swing's own accept-all filter.
     */
    public static final ExtensionFileFilter ALL_FILE_FILTER = new ExtensionFileFilter(ALL_DESCRIPTION, ALL_EXTENSION, ALL);
    public static final ExtensionFileFilter TEXT_FILE_FILTER = new ExtensionFileFilter(TEXT_DESCRIPTION, TEXT_EXTENSION, TEXT);
    public static final ExtensionFileFilter CSV_FILE_FILTER = new ExtensionFileFilter(CSV_DESCRIPTION, CSV_EXTENSION, CSV);
    public static final ExtensionFileFilter XML_FILE_FILTER = new ExtensionFileFilter(XML_DESCRIPTION, XML_EXTENSION, XML);
    public static final ExtensionFileFilter PDF_FILE_FILTER = new ExtensionFileFilter(PDF_DESCRIPTION, PDF_EXTENSION, PDF);
    public static final ExtensionFileFilter UBA_FILE_FILTER = new ExtensionFileFilter(UBA_DESCRIPTION, UBA_EXTENSION, UBA);
    public static final ExtensionFileFilter XLSX_FILE_FILTER = new ExtensionFileFilter(XLSX_DESCRIPTION, XLSX_EXTENSION, XLSX);
    public static final ExtensionFileFilter FIBS_FILE_FILTER = new ExtensionFileFilter(FIBS_DESCRIPTION, FIBS_EXTENSION, FIBS);
    public static final ExtensionFileFilter JPEG_FILE_FILTER = new ExtensionFileFilter(JPEG_DESCRIPTION, JPEG_EXTENSION, JPEG);
    public static final ExtensionFileFilter GIF_FILE_FILTER = new ExtensionFileFilter(GIF_DESCRIPTION, GIF_EXTENSION, GIF);
    public static final ExtensionFileFilter SQL_FILE_FILTER = new ExtensionFileFilter(SQL_DESCRIPTION, SQL_EXTENSION, SQL);
    public static final ExtensionFileFilter XDE_FILE_FILTER = new ExtensionFileFilter(XDE_DESCRIPTION, XDE_EXTENSION, XDE);
    public static final ExtensionFileFilter ZIP_FILE_FILTER = new ExtensionFileFilter(ZIP_DESCRIPTION, ZIP_EXTENSION, XDE);
    public static final ExtensionFileFilter JAR_FILE_FILTER = new ExtensionFileFilter(JAR_DESCRIPTION, JAR_EXTENSION, JAR);
    public static final ExtensionFileFilter PNG_FILE_FILTER = new ExtensionFileFilter(PNG_DESCRIPTION, PNG_EXTENSION, PNG);
    public static final ExtensionFileFilter JSON_FILE_FILTER = new ExtensionFileFilter(JSON_DESCRIPTION, JSON_EXTENSION, JSON);

    private final ViewContext context;

    /**
     * Each dimension becomes the larger of the chooser's preferred size and half the main frame.
     * For example, a 1600x900 frame and a preferred size of 500x326 give 800x450. Without a main
     * frame, the preferred size is left alone.
     */
    ExportFileDialog(ViewContext ctx) {
        context = ctx;
        Frame mainFrame = Global.getMainFrame();
        if (mainFrame != null) {
            int height = mainFrame.getSize().height / 2;
            int width = mainFrame.getSize().width / 2;

            Dimension preferredSize = getPreferredSize();
            height = (preferredSize.height > height) ? preferredSize.height : height;
            width = (preferredSize.width > width) ? preferredSize.width : width;

            setPreferredSize(new Dimension(width, height));
        }
    }

    /**
     * The accept-all filter is removed first so that only export filters remain. distinct() lets
     * export types that share a filter add it once. The first filter in the list becomes the
     * active one.
     */
    void setDefaultChoosableFileFilters() {
        removeChoosableFileFilter(getAcceptAllFileFilter());
        Arrays.stream(ExportDialog.GenericExportType.enabledValues())
            .map(ExportDialog.GenericExportType::getExtensionFilter)
            .distinct()
            .forEach(this::addChoosableFileFilter);
        setFileFilter(getChoosableFileFilters()[0]);
    }

    /**
     * ff holds whitespace-separated tokens from xlsx, csv, txt and xml, and unknown tokens are
     * skipped. count grows for every token, so only a recognized first token picks the initial
     * filter. "csv xlsx" adds both filters and selects CSV, while "pdf csv" adds CSV and leaves
     * the initial filter at XLSX.
     */
    void setCnfChoosableFileFilters(String ff) {
        removeChoosableFileFilter(getAcceptAllFileFilter());
        int count = 0;
        ExtensionFileFilter initFilter = XLSX_FILE_FILTER;
        StringTokenizer tokenizer = new StringTokenizer(ff);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            switch (token) {
                case "xlsx" -> {
                    addChoosableFileFilter(XLSX_FILE_FILTER);
                    if (count == 0) {
                        initFilter = XLSX_FILE_FILTER;
                    }
                }
                case "csv" -> {
                    addChoosableFileFilter(CSV_FILE_FILTER);
                    if (count == 0) {
                        initFilter = CSV_FILE_FILTER;
                    }
                }
                case "txt" -> {
                    addChoosableFileFilter(TEXT_FILE_FILTER);
                    if (count == 0) {
                        initFilter = TEXT_FILE_FILTER;
                    }
                }
                case "xml" -> {
                    addChoosableFileFilter(XML_FILE_FILTER);
                    if (count == 0) {
                        initFilter = XML_FILE_FILTER;
                    }
                }
            }
            ++count;
        }
        setFileFilter(initFilter);
    }

    @Override
    public void addChoosableFileFilter(FileFilter filter) {
        // This is a reference comparison, so only the shared ALL_FILE_FILTER constant is replaced
        // by the chooser's accept-all filter.
        if (filter == ALL_FILE_FILTER) {
            addChoosableFileFilter(getAcceptAllFileFilter());
        } else {
            super.addChoosableFileFilter(filter);
        }
    }

    @Override
    public File getSelectedFile() {
        // A name typed without a directory has no parent, so it is resolved against the chooser's
        // current directory.
        File selectedFile = super.getSelectedFile();
        if (null != selectedFile && selectedFile.getParent() == null) {
            selectedFile = new File(getCurrentDirectory(), selectedFile.getName());
        }
        return selectedFile;
    }

    @Override
    public void setSelectedFile(File file) {
        // Preselected files receive the active filter's extension, so "report" shows as
        // "report.csv" while the CSV filter is active.
        super.setSelectedFile(adjustFileExtension(file, getFileFilter()));
    }

    /**
     * Shows the dialog starting from USER_DIR and returns the chosen absolute path, or null when
     * it is not approved. The remembered directory is the chosen path itself in directories-only
     * mode when that path is a directory, and otherwise the chooser's current directory. It is
     * written back only when it differs from the stored value.
     */
    public String getExportFilePath() {
        String exportDir = ViewContexts.getVariableValueFor(context, "USER_DIR");
        Path selectedFile = getExportFilePath(exportDir == null ? null : Path.of(exportDir));
        if (selectedFile == null) {
            return null;
        }

        File exportDirFile = getCurrentDirectory();
        String exportDirName = getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY && Files.isDirectory(selectedFile)
            ? selectedFile.toAbsolutePath().toString()
            : exportDirFile.getAbsolutePath();

        // If creating the missing variable fails, exportDirName is reset to exportDir. Both are
        // then null, so the equality check below skips setValue.
        if (exportDir == null) {
            try {
                context.getInstance(VariableManager.class).createVariable("USER_DIR");
            } catch (SQLException exc) {
                logger.debug("exportDirName set to null", exc);
                exportDirName = exportDir;
            }
        }
        if (!Objects.equals(exportDir, exportDirName)) {
            try {
                context.getInstance(VariableManager.class).setValue("USER_DIR", exportDirName);
            } catch (SQLException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            }
        }
        return selectedFile.toAbsolutePath().toString();
    }

    /**
     * Shows the file dialog, starting at the proposed path if given. Returns {@code null} if the user does not
     * approve the dialog.
     */
    public final Path getExportFilePath(Path proposedExportPath) {
        if (proposedExportPath != null) {
            // Only an existing, readable directory becomes the starting directory. Any other path
            // is preselected as a file and gets the filter extension through setSelectedFile.
            if (Files.exists(proposedExportPath) && Files.isReadable(proposedExportPath) && Files.isDirectory(proposedExportPath)) {
                setCurrentDirectory(proposedExportPath.toFile());
            } else {
                setSelectedFile(proposedExportPath.toFile());
            }
        }
        // The dialog type decides between a save and an open dialog, and both are parented to the
        // main frame.
        int option = getDialogType() == JFileChooser.SAVE_DIALOG ? showSaveDialog(Global.getMainFrame()) : showOpenDialog(Global.getMainFrame());
        if (option != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        // The user may type a name without a suffix after choosing a filter, so the extension is
        // applied again to the approved file.
        File selectedFile = adjustFileExtension(getSelectedFile(), getFileFilter());
        return selectedFile == null ? null : selectedFile.toPath();
    }

    /** Shows an open dialog and returns the selected file paths, or {@code null} if it was not approved. */
    public String[] getFilePath() {
        // An open dialog is shown whatever the dialog type, and USER_DIR is neither read nor
        // updated here.
        return showOpenDialog(Global.getMainFrame()) != JFileChooser.APPROVE_OPTION ? null : getSelectedFilePaths();
    }

    /** Returns the absolute paths of the selected files. */
    public String[] getSelectedFilePaths() {
        File[] selectedFile = getSelectedFiles();
        String[] result = new String[selectedFile.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = selectedFile[i].getAbsolutePath();
        }
        return result;
    }

    /**
     * Import goes through the export flow, so it also honours and updates USER_DIR.
     */
    public String getImportFilePath() {
        return getExportFilePath();
    }

    /**
     * Both callers pass getFileFilter(). The suffix check is case-sensitive, so "a.CSV" under the
     * CSV filter becomes "a.CSV.csv". The parent directory is kept, and a null file or a filter
     * that is not an ExtensionFileFilter leaves the file unchanged.
     */
    private File adjustFileExtension(File file, FileFilter fileFilter) {
        File selectedFile = file;
        if (getFileFilter() instanceof ExtensionFileFilter && selectedFile != null) {
            ExtensionFileFilter eff = (ExtensionFileFilter) fileFilter;
            String name = selectedFile.getName();
            if (!name.endsWith(eff.getExtension())) {
                name = name + eff.getExtension();
                selectedFile = new File(selectedFile.getParentFile(), name);
            }
        }
        return selectedFile;
    }

    static int getType(FileFilter fileFilter) {
        return fileFilter instanceof ExtensionFileFilter ? ((ExtensionFileFilter) fileFilter).getType() : -1;
    }

    public static final class ExtensionFileFilter extends FileFilter {
        private final String description;
        private final String extension;
        private final int type;

        ExtensionFileFilter(String description, String extension, int type) {
            this.description = description;
            this.extension = extension;
            this.type = type;
        }

        @Override
        public boolean accept(File file) {
            // Directories are always accepted so the user can browse into them, and files must end
            // with the extension exactly, with case counted.
            return file != null && (file.isDirectory() || file.getName().endsWith(getExtension()));
        }

        @Override
        public final String getDescription() {
            return description;
        }

        public final String getExtension() {
            return extension;
        }

        final int getType() {
            return type;
        }
    }

}
