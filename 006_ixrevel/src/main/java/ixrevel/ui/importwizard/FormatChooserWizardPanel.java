package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * Wizard page for text input: the user picks how the lines split into fields ("format": separated,
 * fixed widths or a regular expression), the line and character where reading starts ("start.line",
 * "start.char") and, for fixed widths and regular expressions, the "widths" and the "regex". Separated
 * text goes on to the delimiter page, the other formats directly to the expand page.
 */
final class FormatChooserWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JRadioButton separatedRadioButton = new JRadioButton("Getrennt (z.B. CSV)");

	private final JRadioButton fixedRadioButton = new JRadioButton("Feste Breite:");

	private final JRadioButton regularRadioButton = new JRadioButton("Regul\u00e4rer Ausdruck:");

	private final JTextField widthsTextField = new JTextField();

	private final JTextField regexTextField = new JTextField();

	/**
	 * Lines and characters are counted from 1 for the user, so 1 is both the start value and the
	 * minimum.
	 */
	private final JSpinner startLineSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

	private final JSpinner startCharSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

	/**
	 * Set while update() puts the stored settings into the controls, so their listeners do not store
	 * them again and start another update.
	 */
	private boolean loading;

	public FormatChooserWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Datenformat");
		setBannerText("Legen Sie fest, wie die Zeilen Ihrer Datei in Felder aufgeteilt sind.");

		ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(separatedRadioButton);
		formatGroup.add(fixedRadioButton);
		formatGroup.add(regularRadioButton);
		separatedRadioButton.addActionListener(event -> storeFormat(Profile.Parameter.FORMAT_SEPARATED));
		fixedRadioButton.addActionListener(event -> storeFormat(Profile.Parameter.FORMAT_FIXED));
		regularRadioButton.addActionListener(event -> storeFormat(Profile.Parameter.FORMAT_REGULAR));

		widthsTextField.setToolTipText("Breiten der Felder in Zeichen, z.B. 10,5,20");
		widthsTextField.addKeyListener(storeOnPause(event -> storeText(Profile.Parameter.WIDTHS_PROPERTY, widthsTextField)));
		regexTextField.setToolTipText("Jede Gruppe eines Treffers ist ein Feld, jeder Treffer ein Datensatz.");
		regexTextField.addKeyListener(storeOnPause(event -> storeText(Profile.Parameter.REGEX_PROPERTY, regexTextField)));

		startLineSpinner.addChangeListener(event -> storeStart(Profile.Parameter.START_LINE, startLineSpinner));
		startCharSpinner.addChangeListener(event -> storeStart(Profile.Parameter.START_CHAR, startCharSpinner));

		double[][] sizes = {
				{ 22, 150, 7, TableLayout.FILL, 7, TableLayout.PREFERRED, 7, 60 },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL } };

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(separatedRadioButton, "0,0,3,0");
		getWizardPane().add(fixedRadioButton, "0,1,1,1");
		getWizardPane().add(widthsTextField, "3,1");
		getWizardPane().add(regularRadioButton, "0,2,1,2");
		getWizardPane().add(regexTextField, "3,2");
		getWizardPane().add(new JLabel("Beginnen in Zeile:"), "5,0");
		getWizardPane().add(startLineSpinner, "7,0");
		getWizardPane().add(new JLabel("ab Zeichen:"), "5,1");
		getWizardPane().add(startCharSpinner, "7,1");

		getWizardPane().add(createDefaultSeparator(), "0,3,7,3");

		// These components come from the superclass.
		getWizardPane().add(fieldCheckBox, "0,4");
		getWizardPane().add(fieldLabel, "1,4,3,4");
		getWizardPane().add(commentLabel, "5,4");
		getWizardPane().add(commentIndicatorsTextField, "7,4");

		getWizardPane().add(previewScrollPane, "0,6,7,6");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	/**
	 * Needs no loading check: setSelected in update() fires no action events, and setText fires no
	 * key events.
	 */
	private void storeFormat(String format) {
		getImportWizardComponents().getProperties().setProperty(Profile.Parameter.FORMAT_PROPERTY, format);
		update();
	}

	private void storeText(String key, JTextField textField) {
		getImportWizardComponents().getProperties().setProperty(key, textField.getText());
		update();
	}

	private void storeStart(String key, JSpinner spinner) {
		// Without this check, the setValue calls in update() would store the values again and
		// restart update() from within itself.
		if (!loading) {
			getImportWizardComponents().getProperties().setProperty(key, spinner.getValue().toString());
			update();
		}
	}

	/**
	 * Reads the file if no input is held yet (also when the Excel pages fell back to this page),
	 * shows the stored settings and rebuilds the preview. Without a chosen format there is no
	 * preview and no way on.
	 */
	@Override
	public void update() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		// The file is read once and the buffer is kept; FileChooserWizardPanel.next clears it when
		// a new file is chosen.
		if (wizardComponents.getInput() == null) {
			try {
				wizardComponents.setInput(InputDataFormatFactories.newInputCharacterBuffer(wizardComponents));
			} catch (IOException readFailed) {
				handleException("Fehler beim Lesen der Datei.", readFailed);
				// Next is disabled, so the user cannot leave this page while the file cannot be
				// read.
				wizardComponents.getNextButton().setEnabled(false);
				return;
			}
		}
		Properties properties = wizardComponents.getProperties();
		String format = properties.getProperty(Profile.Parameter.FORMAT_PROPERTY, Profile.Parameter.FORMAT_DEFAULT);
		loading = true;
		try {
			separatedRadioButton.setSelected(Profile.Parameter.FORMAT_SEPARATED.equals(format));
			fixedRadioButton.setSelected(Profile.Parameter.FORMAT_FIXED.equals(format));
			regularRadioButton.setSelected(Profile.Parameter.FORMAT_REGULAR.equals(format));
			widthsTextField.setText(properties.getProperty(Profile.Parameter.WIDTHS_PROPERTY, Profile.Parameter.WIDTHS_DEFAULT.toString()));
			regexTextField.setText(properties.getProperty(Profile.Parameter.REGEX_PROPERTY, Profile.Parameter.REGEX_DEFAULT));
			// A stored value that is not a number throws NumberFormatException here.
			startLineSpinner.setValue(Integer.valueOf(properties.getProperty(Profile.Parameter.START_LINE, Profile.Parameter.START_LINE_DEFAULT.toString())));
			startCharSpinner.setValue(Integer.valueOf(properties.getProperty(Profile.Parameter.START_CHAR, Profile.Parameter.START_CHAR_DEFAULT.toString())));
		} finally {
			loading = false;
		}
		// Only the text field of the chosen format can be edited.
		widthsTextField.setEnabled(fixedRadioButton.isSelected());
		regexTextField.setEnabled(regularRadioButton.isSelected());
		// Without a format there is no rule to split lines, so the preview is emptied.
		if (Profile.Parameter.FORMAT_NONE.equals(format)) {
			previewTable.setModel(new DefaultTableModel());
			wizardComponents.getNextButton().setEnabled(false);
			toggleDirectSwitchToReadWizardPanel();
		} else {
			// Enabled again here, because a failed read or a missing format may have disabled it
			// earlier.
			wizardComponents.getNextButton().setEnabled(true);
			super.update();
		}
	}

	/**
	 * Separated text goes on to the delimiter page, the other formats to the expand page.
	 */
	@Override
	public void next() {
		// Any format other than separated, including none stored, takes the default route of the
		// superclass.
		String format = getImportWizardComponents().getProperties().getProperty(Profile.Parameter.FORMAT_PROPERTY);
		if (Profile.Parameter.FORMAT_SEPARATED.equals(format)) {
			switchPanel(getWizardPanel(CSVFormatWizardPanel.class));
		} else {
			super.next();
		}
	}
}
