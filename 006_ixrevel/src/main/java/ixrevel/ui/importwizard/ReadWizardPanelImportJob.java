/*
 * Runs the import on a SwingWorker background thread. It opens the input and output formats,
 * optionally reads a header row and loads the column assignments. Each data object read is then
 * sent through the import pipe to the output once per assignment, and the output is committed.
 * Input positions are published to the panel's progress bar, which turns indeterminate when the
 * input size cannot be read. When the job ends, a failure is reported in a dialog and the wizard's
 * finish action runs.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataFormatException;
import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormat;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReadWizardPanelImportJob
        extends SwingWorker<Void, Integer> {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final ReadWizardPanel readWizardPanel;
    private ImportWizardDataObjectPipe dataObjectPipe;

    ReadWizardPanelImportJob(ReadWizardPanel readWizardPanel) {
        super();
        this.readWizardPanel = readWizardPanel;
    }

    @Override
    protected final Void doInBackground()
            throws IOException, InterruptedException, DataFormatException {
        ImportWizardComponents wizardComponents = readWizardPanel
                .getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        // Try-with-resources closes both formats even when reading fails or is cancelled. commit
        // is reached only after the read loop ends without an exception.
        try(
            InputDataFormat input = wizardComponents.getInputDataFormatFactory()
                    .makeInputDataFormat();
            OutputDataFormat output = wizardComponents.getOutputDataFormatFactory()
                    .makeOutputDataFormat();
                ) {
            initProgessMetering(input);
            DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
            dataObjectPipe = ImportWizardDataObjectPipe.newImportwizardDataObjectPipe(props,
                    wizardComponents.getWizard(),
                    targetMetaData);
            // With a header row, the first object is used up here as the header and is not
            // imported. Its size sets the expand offset, and its fields describe the source
            // columns for the assignments.
            DataObject  dob = readWizardPanel.hasHeaderRow() ? input.read() : null;
            if(dob != null) {
                dataObjectPipe.setExpandOffset(dob.size());
            }
            int[][] redirections = MultiFieldAssignmentWizardPanel.loadAssignments(props,
                    dob == null ? null : SimpleDataObjectMetaData.forDataObject(dob),
                    targetMetaData);
            importData(input, output, redirections);
            output.commit();
        }
        return null;
    }


    private void initProgessMetering(InputDataFormat input) {
        try {
            readWizardPanel.progressBar.setStringPainted(true);
            readWizardPanel.progressBar.setMinimum(0);
            readWizardPanel.progressBar.setMaximum(input.size());
        } catch(Exception exc) {
            logger.atDebug().setCause(exc).log();
            readWizardPanel.progressBar.setIndeterminate(true);
        }
    }

    private void importData(InputDataFormat input, OutputDataFormat output, int[][] redirections)
            throws IOException, InterruptedException {
        DataObject dataObjectToImport;
        // The loop ends when read returns null or the job is cancelled. read runs before the
        // isCancelled check, so one more object is read after cancelling but not imported.
        while((null != (dataObjectToImport = input.read())) && !isCancelled()) {
            // An offset still at -1 takes the size of the first data row; for example, a 5-field
            // row gives offset 5.
            if(dataObjectPipe.getExpandOffset() == -1) {
                dataObjectPipe.setExpandOffset(dataObjectToImport.size());
            }
            importDataObject(dataObjectToImport, output, redirections);
            if(!readWizardPanel.progressBar.isIndeterminate()) {
                // Positions are published only for a determinate bar, which is the only kind that
                // shows values.
                publish(input.position());
            }
        }
    }

    private void importDataObject(DataObject dataObject, OutputDataFormat output, int[][] redirections)
            throws InterruptedException {
        
        try {
            dataObjectPipe.input(dataObject);
            // Each redirection writes its own output object, so 3 assignments give 3 outputs for
            // every input row.
            for(int[] redirection: redirections) {
                dataObjectPipe.setRedirectionMapping(redirection);
                output.write(dataObjectPipe.output());
            }
        } catch(InterruptedException interrupted) {
            throw interrupted;
        } catch(Exception ignored) {
            logger.debug("ignored exeption", ignored); //$NON-NLS-1$
        }
    }

    @Override
    protected final void process(List<Integer> chunks) {
        // Published positions can arrive on the event thread in batches, and only the newest one
        // matters.
        int progress = chunks.get(chunks.size()-1);
        readWizardPanel.progressBar.setValue(progress);
    }

    @Override
    protected final void done() {
        // get raises the background outcome here. A cancellation is only logged, while a failure
        // also shows a dialog.
        try {
            get();
        } catch(CancellationException | InterruptedException ignored) {
            logger.debug("ignored exception", ignored); //$NON-NLS-1$
        } catch(ExecutionException failed) {
            logger.debug("import failed with exception", failed); //$NON-NLS-1$
            JOptionPane.showMessageDialog(
                    readWizardPanel,
                    "Es ist ein Problem beim Einlesen aufgetreten.", //$NON-NLS-1$
                    "Einlesen", //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }
        // An indeterminate bar is made determinate and filled to show that reading has ended.
        if(readWizardPanel.progressBar.isIndeterminate()) {
            readWizardPanel.progressBar.setIndeterminate(false);
            readWizardPanel.progressBar.setValue(readWizardPanel.progressBar.getMaximum());
        }
        // Runs the finish action in every case. This calls finishing again, which now returns
        // early because the job is set.
        readWizardPanel.getWizardComponents().getFinishAction()
                .performAction();
    }
}
