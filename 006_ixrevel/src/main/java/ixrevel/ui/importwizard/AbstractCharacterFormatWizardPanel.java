/*
 * Previews character-based input for the import wizard. Each update() first makes sure the
 * header-row and comment settings are stored in the wizard properties. It then installs a fresh
 * character input data format factory and fills the shared preview model from a newly made format.
 * Last, it enables finishing only while a titled profile matches the settings. Regex errors are
 * reported with the column where they occur. back() clears the factory so that a later direct
 * switch builds one again from the properties.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.InputDataFormat;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

abstract class AbstractCharacterFormatWizardPanel extends AbstractFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * A single model instance kept for the panel's lifetime; each preview update refills it and
	 * registers it with the wizard components again.
	 */
	private final InputDataFormatPreviewTableModel previewTableModel = new InputDataFormatPreviewTableModel(1000);

	/**
	 * Create a new RetraceableJWizardPanel with a header split by a single line.
	 */
	protected AbstractCharacterFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
	}

	/**
	 * Any attempt to serialize this panel fails with an IOException.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	@Override
	public void update() {
		//
		// ensure defaults (if not set by preceding wizard panel)
		//
		fieldCheckBox.setSelected(hasHeaderRow());
		Properties properties = getImportWizardComponents().getProperties();

		String cind = ensureProperty(properties, "comments", "");
		commentIndicatorsTextField.setText(cind);

		updateInputDataFormatFactory();
		try {
			updatePreviewTableModel();
		} catch(PatternSyntaxException pse) {
			// getIndex() is -1 when no position is known; the message then just ends with a
			// period.
			int idx = pse.getIndex();
			String details = ".";
			if(idx != -1) {
				// Example: pattern "ab(c" with index 3 gives "Spalte 4 nach ab(", the 1-based
				// column plus the text before the error.
				details = ":\nin oder bei Spalte " + (idx + 1) + " nach " + pse.getPattern().substring(0, idx);
			}
			String message = "Fehlerhafter regul\u00e4rer Ausdruck" + details;
			handleExceptionOnPreviewTableModelUpdate(message, pse);
		} catch(Exception exceptionToHandle) {
			handleExceptionOnPreviewTableModelUpdate(exceptionToHandle);
		}
		toggleDirectSwitchToReadWizardPanel();
	}
	
	@Override
	void updatePreviewTableModel() throws Exception {
		ImportWizardComponents wizardComponents = getImportWizardComponents();

		wizardComponents.setPreviewTableModel(previewTableModel);
		// Try-with-resources closes the format once the preview rows are read, so each update
		// opens the input and releases it again.
		try (InputDataFormat format = wizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
			previewTableModel.updateData(format);
			previewTableModel.setHeaderRow(hasHeaderRow());
			previewTable.setModel(previewTableModel);
		}
	}

	final void updateInputDataFormatFactory() {
		ImportWizardComponents importWizardComponents = getImportWizardComponents();

		importWizardComponents.setInputDataFormatFactory(InputDataFormatFactories.newCharacterInputDataFormatFactory(importWizardComponents,
				importWizardComponents.getInput()));
	}

	@Override
	public final void back() {
		// Cleared so that switching directly to the read panel later creates a new factory from
		// the current properties.
		getImportWizardComponents().setInputDataFormatFactory(null);
		super.back();
	}

}
