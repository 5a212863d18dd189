/*
 * Keeps the chosen file path and character encoding in the shared wizard properties as soon as
 * either control changes, then rechecks whether the wizard may switch straight to reading.
 * update() copies the stored values back into the controls, and next() checks that the resolved
 * path is an existing file before it clears any cached input and format factory and picks the
 * following page by the file suffix.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard page for the file to import and its character encoding ("file.name" and "charenc");
 * Excel workbooks go on to the Excel pages, every other file to the format chooser.
 */
final class FileChooserWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField fileNameTextField;

	private final JComboBox<String> charsetComboBox;

	public FileChooserWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Datei");
		setBannerText("W\u00e4hlen Sie die Datei aus, deren Daten eingelesen werden sollen.");

		fileNameTextField = new JTextField();
		// Every change of the name is stored at once, so the direct switch to reading always sees
		// the current file.
		fileNameTextField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent event) {
				storeFileName();
			}

			@Override
			public void removeUpdate(DocumentEvent event) {
				storeFileName();
			}

			@Override
			public void changedUpdate(DocumentEvent event) {
				storeFileName();
			}
		});

		JButton browse = new JButton(new AbstractAction("Durchsuchen...") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				String resolvedFilename = getImportWizardComponents().getResolvedFilename();
				// For an empty resolved name the chooser opens in its default folder; otherwise a
				// non-folder path makes it open in that file's parent folder.
				JFileChooser fileChooser = new JFileChooser(resolvedFilename.isEmpty() ? null : new File(resolvedFilename));
				if (fileChooser.showOpenDialog(FileChooserWizardPanel.this) == JFileChooser.APPROVE_OPTION) {
					// Setting the text fires the document listener, which stores the new name.
					fileNameTextField.setText(fileChooser.getSelectedFile().getPath());
				}
			}
		});

		// The names come from a sorted map, so the list is in alphabetical order of the canonical
		// charset names.
		charsetComboBox = new JComboBox<>(Charset.availableCharsets().keySet().toArray(new String[0]));
		charsetComboBox.addActionListener(event -> {
			Object charset = charsetComboBox.getSelectedItem();
			// The selected item is null while nothing is selected, and then nothing is stored.
			if (charset != null) {
				getImportWizardComponents().getProperties().setProperty(Profile.Parameter.CHARENC_PROPERTY, charset.toString());
				toggleDirectSwitchToReadWizardPanel();
			}
		});

		double[][] sizes = {
				{ TableLayout.PREFERRED, 7, TableLayout.FILL, 7, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, 7, TableLayout.PREFERRED, TableLayout.FILL } };

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(new JLabel("Datei:"), "0,0");
		getWizardPane().add(fileNameTextField, "2,0");
		getWizardPane().add(browse, "4,0");
		getWizardPane().add(new JLabel("Zeichensatz:"), "0,2");
		getWizardPane().add(charsetComboBox, "2,2,l,c");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	private void storeFileName() {
		getImportWizardComponents().getProperties().setProperty(Profile.Parameter.FILE_NAME_PROPERTY, fileNameTextField.getText());
		toggleDirectSwitchToReadWizardPanel();
	}

	@Override
	public void update() {
		Properties properties = getImportWizardComponents().getProperties();
		String filename = getImportWizardComponents().getFilename();
		// setText fires a remove and an insert event, each storing the name, so an unchanged name
		// is left alone.
		if (!filename.equals(fileNameTextField.getText())) {
			fileNameTextField.setText(filename);
		}
		// A value missing from the list leaves the current selection as it is, because the combo
		// box is not editable.
		charsetComboBox.setSelectedItem(ensureProperty(properties, Profile.Parameter.CHARENC_PROPERTY, Profile.Parameter.CHARENC_DEFAULT));
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Goes on only for an existing file; the input of an earlier file is dropped, so the following
	 * pages read the file anew.
	 */
	public void next() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		String filename = wizardComponents.getResolvedFilename();
		// isFile is false for folders as well as for missing paths, so either one stops here with
		// the message.
		if (!new File(filename).isFile()) {
			JOptionPane.showMessageDialog(this, "Die Datei '" + filename + "' wurde nicht gefunden.", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// With the input cleared, FormatChooserWizardPanel.update reads the file again instead of
		// showing the data of an earlier file.
		wizardComponents.setInput(null);
		wizardComponents.setInputDataFormatFactory(null);
		// The same suffix rule as InputDataFormatFactories.newInputDataFormatFactory.
		String suffix = filename.substring(filename.lastIndexOf('.') + 1);
		if ("xls".equals(suffix) || "xlsx".equals(suffix)) {
			switchPanel(getWizardPanel(ExcelFormatStartWizardPanel.class));
		} else {
			switchPanel(getWizardPanel(FormatChooserWizardPanel.class));
		}
	}
}
