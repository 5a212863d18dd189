/*
 * Manages one file-backed editor document, whose data is stored as a zip archive of view data,
 * through its creation, opening, saving and export. Opening first closes all windows. It then
 * empties the subclass's tables in a background transaction, optionally imports the archive into
 * them, and opens the editor root view bound to the file. Saving commits the editor panel and
 * exports a newly generated panel of the export root view into the zip. The file path is then
 * recorded in a persistent variable as the recent file. Subclasses supply the tables, view names,
 * zip folder, export configuration and the export permission check.
 */
package xcnf.editor.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Throwables;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.export.ExportFileDialog;
import xcnf.core.view.export.ExportOpenFileDialog;
import xcnf.core.view.export.ExportSaveFileDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.editor.app.EditorApplicationModel;
import xcnf.editor.view.panel.FileBasedViewPanel;

public abstract class DataHandler {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final ViewContext viewContext;

    protected DataHandler(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    protected ViewDescModifier getRootViewModifier() {
        return new SimpleViewDescModifier();
    }

    /**
     * This works on the base panel of the first desktop frame and returns false when there is
     * none. The file lock is released only for the write and taken again in finally, so the panel
     * ends up locked whether saveData succeeds, fails or throws.
     */
    public boolean save() {
        return findBasePanel()
                .map(viewPanel -> {
                    final File file = viewPanel.getFile();
                    viewPanel.unlockFile();
                    try {
                        return saveData(file, viewPanel);
                    } finally {
                        viewPanel.lockFile();
                    }
                }).orElse(false);
    }

    /**
     * This returns false without touching the panel when there is no panel, or when the user
     * dismisses or declines the file choice. The panel is rebound to the new file and the
     * recent-file variable updated only after a successful save, so a failed save leaves it on its
     * old file.
     */
    public boolean saveUnder() throws SQLException {
        final Optional<FileBasedViewPanel> optionalViewPanel = findBasePanel();
        if (!optionalViewPanel.isPresent()) {
            return false;
        }
        final Optional<File> optionalExportFile = selectExportFile();
        if (!optionalExportFile.isPresent()) {
            return false;
        }

        final FileBasedViewPanel viewPanel = optionalViewPanel.get();
        final File exportFile = optionalExportFile.get();
        viewPanel.unlockFile();
        try {
            if (!saveData(exportFile, viewPanel)) {
                return false;
            }

            viewPanel.setFile(exportFile);
            saveState(viewPanel);
            return true;
        } finally {
            viewPanel.lockFile();
        }
    }

    /**
     * This clears the tables, opens an empty editor window with no file, and then asks the user
     * where to store it. If no file is chosen or the save fails, all windows are closed again. A
     * cancellation returns early and leaves the windows as they are.
     */
    public void newEditorFile() {
        boolean fileSelected = false;
        try {
            prepareAndOpenData(null);
            fileSelected = saveUnder();
        } catch (final CancellationException exc) {
            logger.debug("import canceled", exc);
            return;
        } catch (final ExecutionException | SQLException exc) {
            Global.err(viewContext, "Erzeugen der neuen Datei fehlgeschlagen", exc);
        }
        if (!fileSelected) {
            closeAll();
        }
    }

    protected ViewContext getViewContext() {
        return viewContext;
    }

    protected abstract String getVariableRecentFile();

    /**
     * The variable is created on first use. A panel without a file stores an empty value instead
     * of a path.
     */
    public void saveState(final FileBasedViewPanel panel) throws SQLException {
        final VariableManager variables = viewContext.getInstance(VariableManager.class);
        if (!variables.containsVariable(getVariableRecentFile())) {
            variables.createVariable(getVariableRecentFile());
        }

        final File file = panel.getFile();
        variables.setValue(getVariableRecentFile(),
                file == null ? "" : file.getAbsolutePath());
    }

    /**
     * This returns false at once when the subclass forbids export. Otherwise the export runs as a
     * cancellable background task, which clears the export-required flag and updates the
     * recent-file variable only after the zip is written. A failure caused by an IOException gets
     * a message naming the file, and a cancellation is only logged; both return false.
     */
    public boolean exportData(final File exportFile, final FileBasedViewPanel viewPanel) {
        if (!isExportAllowed(viewPanel)) {
            return false;
        }

        try {
            SwingWorkers.doInBackgroundCancellable(Lambdas.uncheck(cancellable -> {
                final ExportConfig config = getExportConfig();
                exportFile(exportFile, viewPanel.getViewModel(), config);

                viewPanel.setExportRequired(false);
                saveState(viewPanel);
                return null;
            }));
            return true;
        } catch (final ExecutionException exc) {
            if (Throwables.isCausedBy(exc, IOException.class)) {
                Global.err(viewContext, "Fehler beim Zugriff auf die Datei: " + exportFile, exc);
            } else {
                Global.err(viewContext, exc);
            }
            return false;
        } catch (final CancellationException exc) {
            logger.debug("export canceled", exc);
            return false;
        }
    }

    protected abstract EditorApplicationModel getEdiorInstance();

    private boolean closeAll() {
        return getEdiorInstance().closeAll();
    }

    /**
     * A null importFile means starting empty: no panel matches the filter, the tables are only
     * cleared, and the new window has no file.
     */
    private void prepareAndOpenData(final File importFile) throws ExecutionException, SQLException {
        // The window of the file to open is closed without saving into that file, which would
        // replace the file's rows by the window's before they are imported.
        findBasePanel().filter(panel -> importFile != null && importFile.equals(panel.getFile()))
                .ifPresent(panel -> panel.setExportRequired(false));
        // Refusing to close a window aborts with a CancellationException before any table is
        // cleared, so the data shown in an open window is never wiped on this path.
        if (!closeAll()) {
            throw new CancellationException("closing the open window was refused");
        }
        SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(viewContext,
                (connection, cancellable) -> prepareData(importFile)));
        // The window opens with export-required false, because its content matches the file just
        // imported or the empty state.
        openData(importFile, false);
    }

    public void selectAndOpenFile() throws ExecutionException, SQLException {
        // Only the XDE filter is offered. A null path means the dialog was dismissed, and then
        // nothing is closed or changed.
        final ExportOpenFileDialog fileDialog = new ExportOpenFileDialog(viewContext);
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        fileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);
        final String importFileName = fileDialog.getImportFilePath();
        if (importFileName == null) {
            return;
        }
        prepareAndOpenData(new File(importFileName));
    }

    protected abstract Table[] getTablesToTruncate();

    private void cleanData() throws Exception {
        ViewContexts.applyInTransaction(viewContext, connection -> {
            return deleteData(getTablesToTruncate());
        });
    }

    private Void prepareData(final File importFile) throws Exception {
        // The tables are always emptied before importing, so rows from an earlier document never
        // mix with the imported ones.
        cleanData();
        if (importFile != null) {
            importData(importFile);
        }
        return null;
    }

    /**
     * Rows are deleted table by table in the given order, with no parameters; an empty array
     * deletes nothing.
     */
    private Void deleteData(final Table... tables) throws SQLException {
        for (Table table : tables) {
            SqlExecutor.executeCmd(viewContext, Queries.deleteQueryOf(table), new Object[0]);
        }
        return null;
    }

    protected abstract String getXdeRootViewName();

    /**
     * @return true if links to other entities should be resolved later
     */
    protected boolean deferLinks() {
        return false;
    }

    /**
     * This mirrors exportFile: the archive is opened as a zip file system and read from the folder
     * named by getZipFolderName, starting at the export root view. The try-with-resources closes
     * the zip file system even when reading fails.
     */
    protected Void importData(final File importFile) throws IOException {
        final Path importPath = importFile.toPath();
        try (final FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
            final Path inDirectory = zipFS.getPath("/", getZipFolderName());

            final ViewDataImport viewDataImport = new ViewDataImport(
                    new ViewModelFiller(viewContext, deferLinks()));
            viewDataImport.read(inDirectory, getXdeRootViewName());
        }
        return null;
    }

    protected abstract String getEditorRootViewName();

    /**
     * The editor root view is built with getRootViewModifier. If the new frame has no file-based
     * base panel, no file is bound, no lock is taken and the recent-file variable is left
     * unchanged.
     */
    private void openData(final File file, final boolean exportRequired) throws SQLException {
        final ViewFrame viewFrame = ViewFrameGenerator.generator(viewContext)
                .viewName(getEditorRootViewName())
                .viewModifier(getRootViewModifier())
                .generateViewFrame();
        viewFrame.setVisible(true);

        final FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
        if (panel != null) {
            panel.setFile(file);
            panel.setExportRequired(exportRequired);
            panel.lockFile();

            saveState(panel);
        }
    }

    /**
     * The edited panel is committed before anything is exported. The export then runs over a
     * separate panel generated for the export root view, not over the editor panel itself. Only a
     * successful export clears the editor panel's export-required flag.
     */
    private boolean saveData(final File exportFile, final ViewPanel viewPanel) {
        viewPanel.doCommit();

        final FileBasedViewPanel xdePanel =
                (FileBasedViewPanel) ViewPanelGenerators.generateViewPanel(viewContext, getXdeRootViewName());
        xdePanel.setFile(exportFile);
        final boolean exported = exportData(exportFile, xdePanel);
        if (exported && viewPanel instanceof FileBasedViewPanel) {
            ((FileBasedViewPanel) viewPanel).setExportRequired(false);
        }
        return exported;
    }

    private Optional<File> selectExportFile() {
        final ExportFileDialog fileDialog = new ExportSaveFileDialog(viewContext);
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        fileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);
        final String exportFileName = fileDialog.getExportFilePath();
        if (exportFileName == null) {
            return Optional.empty();
        }

        final File exportFile = new File(exportFileName);
        // An existing file is overwritten only when the user confirms. Any other answer, including
        // closing the dialog, returns empty as if no file had been chosen.
        if (exportFile.exists()) {
            int res = JOptionPane.showConfirmDialog(Global.getMainFrame(),
                    "Die Datei " + exportFile + " existiert bereits.\nSoll sie überschrieben werden?",
                    "Datei speichern unter", JOptionPane.OK_CANCEL_OPTION);
            if (res != JOptionPane.YES_OPTION) {
                return Optional.empty();
            }
        }
        return Optional.of(exportFile);
    }

    /**
     * Only the first frame returned by the desktop is examined. The result is empty when the
     * desktop has no frames or when that frame has no file-based base panel.
     */
    private static Optional<FileBasedViewPanel> findBasePanel() {
        final JInternalFrame[] allFrames = XcnfInternalFrame.getDesktop().getAllFrames();
        if (allFrames.length == 0) {
            return Optional.empty();
        }
        return Optional.ofNullable(FileBasedViewPanel.findBase(allFrames[0]));
    }

    protected abstract ExportConfig getExportConfig();

    protected abstract String getZipFolderName();

    private void exportFile(final File file, final ViewModel viewModel, final ExportConfig exportConfig) throws IOException {
        // This writes a new zip whose layout matches what importData reads. The data goes into the
        // folder named by getZipFolderName under the archive root, and that folder is created
        // before the export writes into it.
        FileTools.writeToNewZipFileSystem(file.toPath(), zipFS -> {
            final Path dataOutDirectory = zipFS.getPath("/", getZipFolderName());
            Files.createDirectories(dataOutDirectory);

            ViewDataExport.export(viewModel, null, exportConfig, dataOutDirectory);
        });
    }

    /**
     * This is checked at the start of exportData; returning false makes save and save under fail
     * without writing anything.
     */
    protected abstract boolean isExportAllowed(ViewPanel viewPanel);
}
