/*
 * Abstract base for panels that fill a PDF form template from the selected row and read a filled
 * PDF form back into that row. The constructor's flags decide which of the two buttons init adds
 * and registers with the action handler. The create button runs createPdf as a cancellable
 * background action. createPdf writes the row into a temporary file built from the template
 * resource and opens that file with the desktop's default application. The read button asks for a
 * PDF file, then, in a background task with a progress dialog, extracts its fields, lets
 * checkValuesToImport veto them and writes them into the row.
 */
package xcnf.core.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Lambdas;
import xcnf.core.util.OpenPdfUtils;
import xcnf.core.util.PdfFormConfiguration;
import xcnf.core.view.export.ExportFileDialog;
import xcnf.core.view.export.ExportOpenFileDialog;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * Panel containing command buttons.
 */
public abstract class CmdPanelPdf
    extends AbstractCmdPanel
    implements AnnotatedConfigurable<ViewContext, ConfigurableFactory>
{
    private static final Logger logger = LoggerFactory.getLogger(CmdPanelPdf.class);

    private static final long serialVersionUID = 1L;

    private static final String CREATE_PDF_ACTION_LABEL = "Als PDF ausgeben";
    private static final String READ_PDF_ACTION_LABEL   = "PDF-Formular einlesen";

    /**
     * Set only by the constructor and read in init, so they fix which buttons the panel offers.
     */
    protected final boolean displayCreatePdfButton;
    protected final boolean displayReadPdfButton;

    /**
     * Resolved by loadTemplateResource relative to the concrete subclass.
     */
    private final String templateResourcePath;

    protected final PdfFormConfiguration openPdfConfig;

    /**
     * 
     * @param templateResourcePath 
     * @param displayCreatePdfButton 
     *   false: do not display the create PDF form button
     * @param displayReadPdfButton 
     *   false: do not display the read PDF form button
     */
    protected CmdPanelPdf(
        final String templateResourcePath,
        final boolean displayCreatePdfButton,
        final boolean displayReadPdfButton,
        final PdfFormConfiguration openPdfConfig)
    {
        this.displayCreatePdfButton = displayCreatePdfButton;
        this.displayReadPdfButton   = displayReadPdfButton;
        this.templateResourcePath   = templateResourcePath;
        this.openPdfConfig          = openPdfConfig;
    }

    /**
     * initialize command buttons.
     *
     */
    @Override
    public void init() {
        if (displayCreatePdfButton) {
            final Action createPdfAction = createWritePdfAction();
            getViewPanel()
                .getActionHandler()
                .add(createPdfAction, 20, ActionHandler.Access.EXPORTABLE);
            // Buttons are added directly to this panel without setting a layout here, so their
            // placement follows the panel's existing layout.
            add(new XJButton(createPdfAction));
        }

        if (displayReadPdfButton) {
            final Action readPdfAction = createReadPdfAction();
            getViewPanel()
                .getActionHandler()
                .add(readPdfAction, 4, ActionHandler.Access.IMPORTABLE);
            add(new XJButton(readPdfAction));
        }
    }

    protected final
    Action createReadPdfAction() {
        // The read action starts on the thread that fires it; readPdf shows the file dialog there
        // and moves only the field extraction and model writing into a background task.
        return new AbstractAction(pdfReadActionLabel()) {
            private static final long serialVersionUID = 1L;
    
            @Override
            public
            void actionPerformed(final ActionEvent event) {
                try {
                    readPdf();
                }
                catch (ExecutionException exc) {
                    // A failed import is only logged here, whereas create failures are passed to
                    // Global.err for the view context.
                    logger.error("PDF-Import fehlgeschlagen", exc);
                }
            }
        };
    }

    protected final
    Action createWritePdfAction() {
        return SwingWorkers.newCancellableBackgroundAction(
            pdfCreateActionLabel(),
            null,
            Lambdas.rethrowFunction(tracker -> {
                createPdf();
                return null;
            }),
            failure -> Global.err(
                getViewContext(),
                "PDF-Erstellung fehlgeschlagen",
                failure));
    }

    protected
    void createPdf() throws IOException {
        final ViewPanel   viewPanel = getViewPanel();
        final ViewModel   model     = viewPanel.getViewModel();
        // The row is taken from the selection once, before the PDF is built.
        final int         row       = ViewPanels.selectedModelRowOf(viewPanel);
        // File.createTempFile requires a prefix of at least three characters, so a name shorter
        // than that makes createPdf throw IllegalArgumentException. The file gets a generated name
        // ending in .pdf in the default temp directory.
        final File        file      = File.createTempFile(createPdfName(), ".pdf");
        OpenPdfUtils.maskToPdf(model, row, openPdfConfig, loadTemplateResource(), file);
        // Desktop.open passes the file to the platform's default application for PDFs and throws
        // IOException when none is associated.
        Desktop.getDesktop().open(file);
    }

    protected
    URL loadTemplateResource() {
        // getClass() resolves the path against the concrete subclass's package unless it starts
        // with '/', and yields null when no such resource exists.
        return getClass().getResource(templateResourcePath);
    }

    private
    void readPdf() throws ExecutionException {
        final String pdfFilePath = getFilePath();
        // A null path means no file was chosen, so no background task or progress dialog is
        // started.
        if (pdfFilePath == null) {
            return;
        }

        final ViewPanel   viewPanel = getViewPanel();
        final ViewModel   model     = viewPanel.getViewModel();
        // Model and row are captured on the calling thread before the background task uses them,
        // so the target row is fixed at this point.
        final int         row       = ViewPanels.selectedModelRowOf(viewPanel);

        try {
            SwingWorkers.doInBackgroundVerboseCancellable(
                Lambdas.rethrowFunction(tracker -> {
                    final Map<String, String> valuesToImport =
                        OpenPdfUtils.createAllXcnfFieldsMap(openPdfConfig, pdfFilePath);
                    // When the check rejects the values, nothing is written and no message is
                    // produced here.
                    if (checkValuesToImport(model, row, valuesToImport)) {
                        OpenPdfUtils.writeInModel(model, row, openPdfConfig, valuesToImport, tracker);
                    }
                    return null;
                }),
                JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "PDF-Import"));
        }
        catch (final CancellationException exc) {
            // Cancelling through the progress dialog ends the import with only a log entry.
            logger.error("Import abgebrochen", exc);
        }
    }

    private
    String getFilePath() {
        final ExportFileDialog fileDialog = new ExportOpenFileDialog(getViewContext());

        // file filter
        fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
        // Only the PDF filter is offered, since the accept-all filter is removed first.
        fileDialog.addChoosableFileFilter(ExportFileDialog.PDF_FILE_FILTER);

        return fileDialog.getImportFilePath();
    }

    /**
     * @return true, if values to import are valid
     */
    protected
    boolean checkValuesToImport(
        final ViewModel model,
        final int row,
        final Map<String, String> valuesToImport)
    {
        // default: no check:
        return true;
    }

    protected
    String pdfCreateActionLabel() {
        return CREATE_PDF_ACTION_LABEL;
    }

    protected
    String pdfReadActionLabel() {
        return READ_PDF_ACTION_LABEL;
    }

    /**
     * Returns suggested PDF file name.
     */
    protected
    String createPdfName() {
        final ViewPanel viewPanel = getViewPanel();
        // The view name returned here also becomes the temp file prefix in createPdf, where it
        // needs at least three characters.
        return viewPanel.getViewName();
    }

}
