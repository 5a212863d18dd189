/*
 * Adds the header-row check box and the comment-indicator field that the format panels share. Both
 * controls write their value into the wizard properties and then call update(), so the subclass
 * rebuilds the preview. Typing in the comment field is debounced, so the value is stored and the
 * preview refreshed only after a short pause. next() always moves on to the ExpandWizardPanel.
 */
package ixrevel.ui.importwizard;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

abstract class AbstractFormatWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 1L;

	protected JCheckBox fieldCheckBox;
	protected JLabel fieldLabel;
	protected JLabel commentLabel;
	protected JTextField commentIndicatorsTextField;

	protected AbstractFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);

		Properties props = getImportWizardComponents().getProperties();

		fieldCheckBox = new JCheckBox();
		fieldCheckBox.setSelected(hasHeaderRow());
		// The header flag is stored first so that update() reads the new value through
		// hasHeaderRow().
		fieldCheckBox.addActionListener(event -> {
			assumeHeaderRow(fieldCheckBox.isSelected());
			update();
		});

		fieldLabel = new JLabel("Erste Zeile enth\u00e4lt Feldnamen");

		commentLabel = new JLabel("Kommentarkennzeichen:");
		commentIndicatorsTextField = new JTextField();
		// This only reads the value; update() stores the empty default when the key is missing.
		String commentIndicators = props.getProperty("comments", "");
		commentIndicatorsTextField.setText(commentIndicators);
		commentIndicatorsTextField.addKeyListener(new KeyAdapter() {

			Timer enterTimer;
			{
				// Each typed key restarts this 500 ms one-shot timer. Keys at 0, 200 and 400 ms
				// store the text once, at about 900 ms.
				enterTimer = new Timer(500, event -> {
					// store in properties
					Properties wizardProperties = getImportWizardComponents().getProperties();
					wizardProperties.setProperty("comments", commentIndicatorsTextField.getText());

					// update GUI
					update();
				});
				enterTimer.setRepeats(false);
			}

			@Override
			public void keyTyped(KeyEvent event) {
				enterTimer.restart();
			}
		});
	}

	@Override
	protected final boolean hasHeaderRow() {
		return super.hasHeaderRow();
	}

	private void writeObject(java.io.ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	/**
	 * Switch to the next panel.
	 * 
	 */
	public void next() {
		switchPanel(getWizardPanel(ExpandWizardPanel.class));
	}

}
