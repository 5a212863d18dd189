/*
 * Imports a profile file chosen by the user into the database configuration of a master view. The
 * constructor takes the profile panel from the runtime context. doImport opens a file dialog at
 * that panel's recent file and stores the chosen file back on it. It then restores the profile
 * from the file, saves it under the panel's master view name, and refreshes the panel passed in.
 */
package xcnf.core.view.importer.wizard;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import ixrevel.ui.importwizard.Profile;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.view.importer.Importer;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Provides an importer that imports an XCNF import profile into the DB configuration.
 */
@Internal
public final class XcnfGenericImportProfileImporter
    implements Importer, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    /**
     * Supplies the last used profile file and the master view name, and receives the newly chosen
     * file.
     */
    private final XcnfGenericImportProfileViewPanel viewPanel;

    @ConfigurableConstructor
    public XcnfGenericImportProfileImporter(
        @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
        final XcnfGenericImportProfileViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    /**
     * Directories pass the filter so the user can navigate; other files must end in .xip.
     */
    private static JFileChooser provideOpenImportProfileDialog(final File selectedFile) {
        final JFileChooser loadDialog = new JFileChooser();
        loadDialog.setDialogTitle("Importprofil öffnen");
        loadDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
        loadDialog.setSelectedFile(selectedFile);
        loadDialog.setFileFilter(new FileFilter() {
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
        return loadDialog;
    }

    /**
     * The panel argument gives the dialog's parent, the view context and the panel to refresh,
     * while the field supplies the profile state. Cancelling leaves the recent file unchanged and
     * imports nothing.
     */
    @Override
    public void doImport(final ViewPanel viewPanel, final String params) throws IOException {
        final XcnfGenericImportProfileViewPanel importViewPanel = this.viewPanel;
        final JFileChooser openDialog = provideOpenImportProfileDialog(importViewPanel.recentProfileFile);
        if (openDialog.showOpenDialog(viewPanel.getComponent()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        importViewPanel.recentProfileFile = openDialog.getSelectedFile();
        final Profile profile =
            XcnfGenericImportProfiles.restoreProfileFromFile(importViewPanel.recentProfileFile);
        XcnfGenericImportProfiles.saveProfile(viewPanel.getViewContext(), importViewPanel.masterViewName, profile);
        viewPanel.refresh();
    }

    /**
     * Neither index method is supported by this importer; both throw
     * UnsupportedOperationException.
     */
    @Deprecated(forRemoval = false)
    @Override
    public int[][] getImportIndex() {
        throw new UnsupportedOperationException();
    }

    @Deprecated(forRemoval = false)
    @Override
    public int[] getMatchKey(final ViewModel dst) {
        throw new UnsupportedOperationException();
    }
}
