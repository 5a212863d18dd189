/*
 * Final step of the import wizard: it shows a preview of the data as it will be imported and
 * starts the actual import. The preview is a chain of table models. The wizard's preview model is
 * redirected to target columns by the stored assignments, optionally passed through the target
 * metadata's transformers, then wrapped with an error flag column and a decorator that turns cell
 * failures into red messages. A checkbox writes the target format choice into the shared
 * properties and rebuilds the preview. Finishing disables the buttons, asks about saving the
 * profile and starts a background import job.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;
import ixrevel.ui.swing.table.ErrorflagDecoratedTableModel;
import ixrevel.ui.swing.table.HospitalTableModelDecorator;
import ixrevel.ui.swing.table.RedirectorTableModelDecorator;
import ixrevel.ui.swing.table.TableModelUtils;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTableHeader;

final class ReadWizardPanel
        extends AbstractPreviewWizardPanel {
    private static final long serialVersionUID = 1L; 
    private static final String FINISH_BUTTON_TOOL_TIP_TEXT = "Daten jetzt einlesen und Import beenden."; //$NON-NLS-1$
 
    /**
     * Set once by finishing. A non-null value marks the import as started, so later finish calls
     * return early and cancelling can stop the job.
     */
    private transient SwingWorker<Void, Integer> importJob;
    JCheckBox targetFormatCheckBox;
    
    /**
     * Package-visible so the import job can set its range, value and indeterminate state.
     */
    final JProgressBar progressBar = new JProgressBar();
    RedirectorTableModelDecorator<TableModel> mappedTableModel;
    TransformerTableModelDecorator<TableModel> targetTableModel;
    HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> hospitalPreviewTableModel;
    /**
     * Reset on each preview rebuild. The first cell failure after a rebuild queues one dialog and
     * sets this flag, so later failures do not open more dialogs.
     */
    boolean errors;
    public ReadWizardPanel(ImportWizardComponents wizardComponents) {
        super(wizardComponents);
        previewTable.setRowSelectionAllowed(true);
        
        previewTable.setTableHeader(new PreviewTableHeader(previewTable.getColumnModel()));
        
        setBannerTitle("Einlesen"); //$NON-NLS-1$
        setBannerText("Sie sehen eine Vorschau. Dr\u00fccken Sie Einlesen, um die Daten einzulesen."); //$NON-NLS-1$
        
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        
        mappedTableModel =
            new RedirectorTableModelDecorator<TableModel>();
        
        targetTableModel = new TransformerTableModelDecorator<TableModel>(mappedTableModel);
        int attributeCount = targetMetaData.getAttributeCount();
        // Transformer i is bound to column i, so the target model's columns follow the attribute
        // order of the target metadata.
        for (int i = 0; i < attributeCount; i++){
            targetTableModel.setTransformer(i, targetMetaData.getTransformer(i));
        }
        
        hospitalPreviewTableModel = new PreviewTableModel();
        
        targetFormatCheckBox = new JCheckBox();
        targetFormatCheckBox.setText("Daten im internen Zielformat anzeigen"); //$NON-NLS-1$
        
        // The choice is stored in the properties before update runs, because update reads the
        // checkbox state back from the properties.
        targetFormatCheckBox.addActionListener(e->{
            Properties props = getImportWizardComponents().getProperties();
            boolean targetFormat = targetFormatCheckBox.isSelected();
            props.setProperty(Profile.Parameter.TARGET_FORMAT_PROPERTY,Boolean.toString(targetFormat));
            update();
            
        });
       
        // One stretching column. The rows are the checkbox, a 7 px gap, the preview filling the
        // remaining space, a 7 px gap and the progress bar.
        double[][] sizes =  {
                { TableLayout.FILL
                }
                , { TableLayout.PREFERRED,
                    7,
                    TableLayout.FILL,
                    7,
                    TableLayout.PREFERRED,
                }
        };
        
        getWizardPane().setLayout(new TableLayout(sizes)); 
        
        getWizardPane().add(targetFormatCheckBox,        "0,0"); //$NON-NLS-1$
        getWizardPane().add(previewScrollPane,           "0,2"); //$NON-NLS-1$
        getWizardPane().add(progressBar,                 "0,4"); //$NON-NLS-1$
    }
    
    
    @Override
    public void update() {
        ImportWizardComponents importWizardComponents = getImportWizardComponents();
        importWizardComponents.getFinishButton().setToolTipText(FINISH_BUTTON_TOOL_TIP_TEXT);
        Properties properties = importWizardComponents.getProperties();
        // A missing key falls back to TARGET_FORMAT_DEFAULT, which is true, so the transformed
        // view is shown unless the properties hold "false".
        String targetFormat = properties.getProperty(Profile.Parameter.TARGET_FORMAT_PROPERTY, Profile.Parameter.TARGET_FORMAT_DEFAULT.toString());
        boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);
        targetFormatCheckBox.setSelected(wantTargetFormat);
        try {
            updatePreviewTableModel();
        } catch(Exception failure) {
            handleExceptionOnPreviewTableModelUpdate(failure);
        }
    }

    @Override
    protected void updatePreviewTableModel() 
            throws Exception {
        errors = false;
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        Properties props = wizardComponents.getProperties();
        // Column names come from the target metadata, so the preview is headed with target
        // attribute names.
        mappedTableModel.setColumnNames(TableModelUtils.getColumnNamesFor(new DataObjectMetaDataTableModelAdapter(targetMetaData)));
        
        // Assignments are loaded from the properties against metadata built from the current
        // preview table model. They give the redirections from source columns to target columns.
        mappedTableModel
        .setRedirections(MultiFieldAssignmentWizardPanel.loadAssignments(props, new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel()), targetMetaData));
        mappedTableModel.setTableModel(wizardComponents.getPreviewTableModel());
        
        String targetFormat = props.getProperty(Profile.Parameter.TARGET_FORMAT_PROPERTY,Profile.Parameter.TARGET_FORMAT_DEFAULT.toString());
        boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);
        // Selects whether the transformed values or only the redirected raw values get decorated.
        TableModel tabelModelToDecorate = wantTargetFormat ? targetTableModel : mappedTableModel;
        // A new error flag wrapper on each rebuild starts with no flags left over from earlier
        // previews.
        hospitalPreviewTableModel.setTableModel(
            new ErrorflagDecoratedTableModel<TableModel>(tabelModelToDecorate) );
        previewTable.setModel(hospitalPreviewTableModel);
        // This runs after setModel because setting a model lets JTable rebuild its columns, which
        // would drop the width and renderer of column 0.
        updateErrorflagColumn();
    }
    /**
     * Narrows view column 0, the error flag column, to at most 12 px and gives it a renderer
     * painted in the panel's background colour.
     */
    void updateErrorflagColumn() {
        TableColumn errorflagColumn = previewTable.getColumnModel().getColumn(0);
        errorflagColumn.setMaxWidth(12);
        DefaultTableCellRenderer errorflagCellRenderer = new DefaultTableCellRenderer();
        errorflagCellRenderer.setBackground(this.getBackground());
        errorflagColumn.setCellRenderer(errorflagCellRenderer);
    }
    @Override
    public void cancelling() {
        if(importJob != null) {
            // True lets SwingWorker interrupt the background thread if it is blocked or sleeping.
            boolean mayInterruptIfRunning = true;
            importJob.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public void finishing()
            throws ImportWizardStateChangeExcpetion {
        if(importJob != null) {
            return;//zweiter klick
        }
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        wizardComponents.getProfileButton().setEnabled(false);
        wizardComponents.getBackButton().setEnabled(false);
        wizardComponents.getFinishButton().setEnabled(false);
        // Asked after the buttons are disabled and before the job is created.
        wizardComponents.showAskSaveProfileDialog(this);

        importJob = new ReadWizardPanelImportJob(this);
        importJob.execute();
        // Throwing vetoes this finish. The job's done method later runs the finish action again;
        // importJob is set by then, so finishing returns normally.
        throw new ImportWizardStateChangeExcpetion("veto"); //$NON-NLS-1$
    }

    private final class PreviewTableModel
            extends HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> {
        private static final long serialVersionUID = 1L;
        PreviewTableModel() {
            super();
        }
        
        
        @Override
        public Object processPatient(int rowIndex, int columnIndex, Exception failure) {
            boolean isErrorflagSet = getTableModel().getErrorflagAt(rowIndex) != null;
            if(!isErrorflagSet) {
                getTableModel().setErrorflagAt(failure, rowIndex);
            }
            if(!errors) {
                SwingUtilities.invokeLater(() -> {
                    String  message = "Fehler beim Aktualisieren der Vorschau.\nBitte Hinweise in Zellen beachten."; //$NON-NLS-1$
                    String  title = "Fehler"; //$NON-NLS-1$
                    JOptionPane.showMessageDialog(ReadWizardPanel.this, message, title, JOptionPane.ERROR_MESSAGE, null);
                });
            }
            // Set after the check, so only the first failure since the last rebuild queues a
            // dialog.
            errors = true;
            return "<html><font color='#FF0000'>"+failure.getMessage()+"</font></html>"; //$NON-NLS-1$ //$NON-NLS-2$
        }

    }

    private static final class PreviewTableHeader
            extends JXTableHeader {

        private static final long serialVersionUID = 1L;
        PreviewTableHeader(TableColumnModel columnModel) {
            super(columnModel);
        }

        /**
         * Gives model column 0 a tooltip that explains the '!' marker. Other columns use the
         * header's own tooltip, and points outside any column get null.
         */
        @Override
        public String getToolTipText(MouseEvent event) {
            if(event == null) {
                return null;
            }
            int tableColumnIndex = columnAtPoint(event.getPoint());
            if(tableColumnIndex == -1) {
                return null;
            }
            String toolTipText = null;
            JTable table = getTable();
            // The view index is converted to a model index so the tip stays on the flag column
            // even after the user reorders columns.
            int columnIndex = table.convertColumnIndexToModel(tableColumnIndex);
            if(columnIndex == 0) {
                toolTipText = "Fehler- oder Warnhinweis-Markierung '!'"; //$NON-NLS-1$
            }
            return (toolTipText == null) ? super.getToolTipText(event) : toolTipText;
        }

    }


}
