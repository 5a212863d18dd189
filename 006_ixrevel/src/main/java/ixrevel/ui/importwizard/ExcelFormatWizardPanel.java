package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.InputDataFormat;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Wizard page for spreadsheet input after the start line has been chosen: the user tells whether
 * the first imported row holds the field names and sees the rows that will be read.
 */
final class ExcelFormatWizardPanel extends AbstractFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	private final InputDataFormatPreviewTableModel previewTableModel = new InputDataFormatPreviewTableModel(Constants.MAX_PREVIEW_SIZE);

	public ExcelFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Excel Format");
		setBannerText("Legen Sie fest, ob die erste Zeile die Feldnamen enth\u00e4lt.");

		double[][] sizes = {
				{ 22, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.FILL } };

		getWizardPane().setLayout(new TableLayout(sizes));
		// Comment indicators do not apply to spreadsheets, so only the header check box is shown.
		getWizardPane().add(fieldCheckBox, "0,0");
		getWizardPane().add(fieldLabel, "1,0");
		getWizardPane().add(previewScrollPane, "0,1,1,1");
	}

	/**
	 * Any attempt to serialize this page fails with this exception.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	@Override
	public void update() {
		// The check box is set first, so it shows the same header setting that the preview uses
		// below.
		fieldCheckBox.setSelected(hasHeaderRow());
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		// From here on the rows above the chosen start line are left out.
		wizardComponents.setInputDataFormatFactory(InputDataFormatFactories.newExcelInputDataFormatFactory(wizardComponents, true));
		try {
			updatePreviewTableModel();
		} catch (Exception exceptionToHandle) {
			handleExceptionOnPreviewTableModelUpdate(exceptionToHandle);
		}
		// Runs even when the preview failed, so the direct switch reflects the current state.
		toggleDirectSwitchToReadWizardPanel();
	}

	@Override
	void updatePreviewTableModel() throws Exception {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		// The model is registered before the workbook is read, so it stays registered even when
		// reading throws.
		wizardComponents.setPreviewTableModel(previewTableModel);
		// The workbook is opened only to fill the preview and is closed again right after.
		try (InputDataFormat format = wizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
			previewTableModel.updateData(format);
			previewTableModel.setHeaderRow(hasHeaderRow());
			previewTable.setModel(previewTableModel);
		}
	}
}
