/*
 * Shows stored import profiles and adds an export action that writes the profile of the selected
 * row to a .xip file. parseParams sets the master view name that export uses as the proposed file
 * name. recentProfileFile is shared with XcnfGenericImportProfileImporter, which reads and updates
 * it within the same package. Export writes a temporary file beside the target, deletes any
 * existing target, and then moves the temporary file into place.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Strings;

import ixrevel.ui.importwizard.Profile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.util.Loggers;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;

/**
 * Provides a panel that allows managing the import wizard's profiles.
 */
public final class XcnfGenericImportProfileViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(XcnfGenericImportProfileViewPanel.class);

    /**
     * Name of the master view whose profiles this panel manages; it is set only by parseParams.
     */
    String masterViewName;
    /**
     * Last profile file chosen for import or export, null until one is chosen; it sets the
     * starting directory of both dialogs.
     */
    File recentProfileFile;

    /**
     * A null or empty parameter raises NullPointerException with the message below.
     */
    @Override
    public void parseParams(final String params) {
        masterViewName = Objects.requireNonNull(
            Strings.emptyToNull(params),
            "Must provide the master's view name of of this view as parameter!");
    }

    @Override
    public void init() {
        super.init();
        // Adds the standard export action to the handler after the base setup.
        getActionHandler().add(
            getAction(StdFunc.ActionType.EXPORT),
            1040);
    }

    @Override
    protected void doExport() {
        // Example: master view ORDERS proposes ORDERS.xip, placed in the folder of the last used
        // file when there is one.
        final String proposedOutputFileName = masterViewName + ".xip";
        final File proposedOutputFile = recentProfileFile == null
            ? new File(proposedOutputFileName)
            : new File(recentProfileFile.getParent(), proposedOutputFileName);
        final JFileChooser saveDialog = provideSaveImportProfileDialog(proposedOutputFile);
        if (saveDialog.showSaveDialog(getComponent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        recentProfileFile = saveDialog.getSelectedFile();
        // A name typed without the extension gets .xip appended, so profile.txt becomes
        // profile.txt.xip.
        if (!recentProfileFile.getName().endsWith(".xip")) {
            recentProfileFile = new File(
                recentProfileFile.getParent(),
                recentProfileFile.getName() + ".xip");
        }
        // Any answer other than OK, including closing the dialog, stops the export.
        if (recentProfileFile.exists() &&
            JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(
                getComponent(),
                "Soll die bereits existierende Datei '" + recentProfileFile.getName()
                    + "'ersetzt werden?",
                "Warnung",
                JOptionPane.OK_CANCEL_OPTION)) {
            return;
        }
        // When no profile can be restored from the selected row, the export stops here, before any
        // old file is touched.
        final Profile restoredProfile = XcnfGenericImportProfiles.restoreProfileFromSelectedRowOf(this);
        if (restoredProfile == null) {
            return;
        }
        File savedProfileFile = null;
        try {
            // The temporary file is created in the target's folder so the final move stays in one
            // directory. If writing it fails, the partial file is removed and an error is
            // reported.
            savedProfileFile = File.createTempFile(
                "xip",
                ".tmp",
                recentProfileFile.getAbsoluteFile().getParentFile());
            XcnfGenericImportProfiles.saveProfileToFile(restoredProfile, savedProfileFile);
        } catch (IOException exc) {
            if (savedProfileFile != null) {
                savedProfileFile.delete();
            }
            Global.err(getViewContext(), "Importprofil konnte nicht gespeichert werden!", exc);
            return;
        }
        // The existing file is then deleted; if that fails, the usual cause is a file that is
        // still open, and the export stops.
        if (recentProfileFile.exists()) {
            try {
                Files.delete(recentProfileFile.toPath());
            } catch (final IOException exc) {
                // Removes the temporary copy so nothing is left behind when the old file cannot be
                // replaced.
                savedProfileFile.delete();
                Loggers.logMaskedThrowable(logger, exc);
                JOptionPane.showMessageDialog(
                    getComponent(),
                    "Die Datei ist geöffnet und kann nicht überschrieben werden!",
                    "Importprofil speichern",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        try {
            // Moves the written profile into the target path, which is now free.
            Files.move(savedProfileFile.toPath(), recentProfileFile.toPath());
        } catch (IOException exc) {
            Global.err(getViewContext(), "Importprofil konnte nicht gespeichert werden!", exc);
        }
    }

    private static JFileChooser provideSaveImportProfileDialog(final File selectedFile) {
        final JFileChooser saveDialog = new JFileChooser();
        saveDialog.setDialogTitle("Importprofil speichern");
        saveDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        saveDialog.setSelectedFile(selectedFile);
        saveDialog.setFileFilter(new FileFilter() {
            @Override
            public String getDescription() {
                return String.format(
                    "XCNF Import Profile (*%s)",
                    ".xip");
            }

            @Override
            public boolean accept(final File file) {
                return file.isDirectory() || file
                    .getName()
                    .endsWith(".xip");
            }
        });
        return saveDialog;
    }
}
