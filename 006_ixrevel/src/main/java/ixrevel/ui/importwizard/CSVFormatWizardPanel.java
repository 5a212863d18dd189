/*
 * Lets the user pick the field delimiters, quote character and Excel mode for CSV import, and
 * keeps them in the wizard's shared Properties under csv.delims, csv.quotes and csv.excel. The
 * constructor reads those properties to preset the controls. It then wires listeners that write
 * each change back to the same Properties object and call update(), so dependent views refresh.
 * All delimiter changes, from any checkbox or from the debounced others field, go through one
 * listener that rebuilds csv.delims from scratch. The controls sit on a TableLayout grid together
 * with the comment and preview components inherited from the superclass.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

final class CSVFormatWizardPanel
	extends AbstractCharacterFormatWizardPanel
{
	/**
	 * Generated to remove compiler warning.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The last entry stands for no quote character. It is selected when csv.quotes is empty, and
	 * the quote listener stores an empty string for it because it is the only entry starting with
	 * '('.
	 */
	private static final String[] QUOTES = { "\"", "'", "(Keins)" }; //NOI18N

	JCheckBox tabCheckBox;

	JCheckBox semicolonCheckBox;

	JCheckBox commaCheckBox;

	JCheckBox spaceCheckBox;

	JCheckBox othersCheckBox;

	JTextField othersTextField;

	JLabel othersTextLabel;

	JComboBox<String> quotesComboBox;
	
	JCheckBox excelCheckBox;

	public CSVFormatWizardPanel(ImportWizardComponents importWizardComponents)
	{
		super(importWizardComponents);
		
		setBannerTitle("Trennzeichen");
		setBannerText("Legen Sie die Trennzeichen fest mit denen Ihre Daten versehen sind.");
		
		// Retrieve CSV properties
		Properties properties = importWizardComponents.getProperties();
		
		// Retrieve delimiters list from properties
		String delims = ensureProperty(properties, "csv.delims", "\t");
		
		// Get base attribute field delimiter
		tabCheckBox = new JCheckBox();
		// Each standard delimiter checkbox starts ticked when its character occurs anywhere in
		// csv.delims, whatever its position.
		tabCheckBox.setSelected(delims.indexOf('\t') != -1);
		JLabel tabLabel = new JLabel("Tabstopp");
		
		semicolonCheckBox = new JCheckBox();
		semicolonCheckBox.setSelected(delims.indexOf(';') != -1);
		JLabel semicolonLabel = new JLabel("Semikolon");
		
		commaCheckBox = new JCheckBox();
		commaCheckBox.setSelected(delims.indexOf(',') != -1);
		JLabel commaLabel = new JLabel("Komma");
		
		spaceCheckBox = new JCheckBox();
		spaceCheckBox.setSelected(delims.indexOf(' ') != -1);
		JLabel spaceLabel = new JLabel("Leerzeichen");
		
		othersCheckBox = new JCheckBox();
		StringBuilder others = new StringBuilder();
		// Tokenizing on the four standard delimiters leaves only the remaining characters. For
		// csv.delims "\t;|#" the only token is "|#", so others is "|#" and the others checkbox
		// starts ticked; with only standard delimiters, others is empty and unticked.
		StringTokenizer tokenizer = new StringTokenizer(delims, "\t;, ");
		while (tokenizer.hasMoreTokens())
		{
			others.append(tokenizer.nextToken());
		}
		othersCheckBox.setSelected(others.length() > 0);
		JLabel othersLabel = new JLabel("Andere:");
		
		othersTextField = new JTextField(others.toString());
		// The label shows the others text with escapes resolved by unescapeDelimiters, while the
		// field keeps the text as typed.
		othersTextLabel = new JLabel(DataScanners.unescapeDelimiters(others.toString()));
		
		JLabel quotesLabel = new JLabel("Texterkennungszeichen:");
		
		// Retrieve supported quotes and fill combo box with those
		quotesComboBox = new JComboBox<>(QUOTES);
		// Retrieve property
		String quote = ensureProperty(properties, "csv.quotes", "\"");
		// Set quotesComboBox accordingly
		quotesComboBox.setSelectedItem(quote.isEmpty() ? QUOTES[QUOTES.length - 1] : quote);
		
		// Create Excel format check box
		excelCheckBox = new JCheckBox();
		String excel = ensureProperty(properties, "csv.excel", Profile.Parameter.CSV_EXCEL_DEFAULT.toString());
		// Convert string property to boolean
		boolean wantExcel = Boolean.parseBoolean(excel);
		// Update GUI
		excelCheckBox.setSelected(wantExcel);
		// Create label fo check box
		JLabel excelLabel = new JLabel("Excel-Standard (Leerzeichen sind signifikant)");

		// Shared by all delimiter controls and the typing timer: it ignores which control fired
		// and recomputes csv.delims from the current state of every control.
		ActionListener delimActionListener =
				event -> {
					StringBuilder newDelims = new StringBuilder();
					// The order is important in order to ensure that
					// equal delimiter lists always are equal strings.
					if (tabCheckBox.isSelected())
					{
						newDelims.append('\t');
					}
					if (semicolonCheckBox.isSelected())
					{
						newDelims.append(';');
					}
					if (commaCheckBox.isSelected())
					{
						newDelims.append(',');
					}
					if (spaceCheckBox.isSelected())
					{
						newDelims.append(' ');
					}
					if (othersCheckBox.isSelected())
					{
						String otherChars = othersTextField.getText();
						int len = otherChars.length();

						// Other characters are appended in typed order, skipping any already in
						// the list. With tab and comma ticked and others ",|," the result is tab,
						// comma, '|'. The comparison uses the raw typed characters, before
						// DataScanners resolves escapes.
						for (int i = 0; i < len; )
						{
							char other = otherChars.charAt(i);
							int count = newDelims.length();
							boolean inList = false;

							for (int j = 0; j < count; j++)
							{
								if (newDelims.charAt(j) == other)
								{
									inList = true;
									break;
								}
							}

							if (!inList)
							{
								newDelims.append(other);
							}
							i++;
						}
					}
					// Update the profile delimiters property
					ImportWizardComponents components = getImportWizardComponents();
					Properties props = components.getProperties();
					// Writing csv.delims before update() lets the refresh read the new delimiters
					// from the shared Properties.
					props.setProperty("csv.delims", newDelims.toString());
					// Update any related GUI components
					update();
				};
		tabCheckBox.addActionListener(delimActionListener);
		semicolonCheckBox.addActionListener(delimActionListener);
		commaCheckBox.addActionListener(delimActionListener);
		spaceCheckBox.addActionListener(delimActionListener);
		othersCheckBox.addActionListener(delimActionListener);
		othersTextField.addKeyListener(new KeyAdapter()
		{
			static final int HALF_A_SECOND = 500;
			
			// One-shot timer: each keystroke restarts it, so the delimiter listener and the label
			// refresh run once, half a second after typing pauses. By then the typed character is
			// already in the field's text.
			Timer enterTimer = new Timer(HALF_A_SECOND, delimActionListener);
			
			{
				enterTimer.setRepeats(false);
				enterTimer.addActionListener(event -> {
					othersTextLabel.setText(DataScanners.unescapeDelimiters(othersTextField.getText()));
				});
			}

			@Override
			public void keyTyped(KeyEvent event)
			{
				enterTimer.restart();
			}
		});
		quotesComboBox.addActionListener(event -> {
			// Update the profile quotes property
			ImportWizardComponents components = getImportWizardComponents();
			Properties props = components.getProperties();
			// Lookup new quotes
			String quotes = quotesComboBox.getSelectedItem().toString();
			// Normalize the input
			if (quotes.charAt(0) == '(')
			{
				quotes = "";
			}
			// Update property
			props.setProperty("csv.quotes", quotes);
			// Update any related GUI components
			update();
		});
		excelCheckBox.addActionListener(event -> {
			// Update the profile Excel property
			ImportWizardComponents components = getImportWizardComponents();
			Properties props = components.getProperties();
			// Lookup checkbox state
			boolean wantExcelNow = excelCheckBox.isSelected();
			// Update property
			props.setProperty("csv.excel", Boolean.toString(wantExcelNow));
			// Update any related GUI components
			update();
		});
		
		// GUI is organized in a table with 10 columns and 7 rows
		final double[][] sizes = {
			{
				22, 65, 22, 65, 22, 65, 22, 125, 55, TableLayout.FILL
			}, // Col
			{
				TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
				TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
				TableLayout.FILL
			}
		}; // Rows
		
		getWizardPane().setLayout(new TableLayout(sizes));
		
		getWizardPane().add(tabCheckBox, "0,0");
		getWizardPane().add(tabLabel, "1,0");
		getWizardPane().add(semicolonCheckBox, "2,0");
		getWizardPane().add(semicolonLabel, "3,0");
		getWizardPane().add(commaCheckBox, "4,0");
		getWizardPane().add(commaLabel, "5,0");
		getWizardPane().add(quotesLabel, "7,0");
		getWizardPane().add(quotesComboBox, "8,0");

		getWizardPane().add(spaceCheckBox, "0,1");
		getWizardPane().add(spaceLabel, "1,1");
		getWizardPane().add(othersCheckBox, "2,1");
		getWizardPane().add(othersLabel, "3,1");
		// Spans columns 4 to 5 of row 1, filling horizontally and aligned to the top.
		getWizardPane().add(othersTextField, "4,1,5,1,f,t");
		getWizardPane().add(othersTextLabel, "7,1");

		getWizardPane().add(createDefaultSeparator(), "0,2,9,2");

		getWizardPane().add(excelCheckBox, "0,3");
		getWizardPane().add(excelLabel, "1,3,9,3");

		getWizardPane().add(createDefaultSeparator(), "0,4,9,4");

		// These components are not declared in this class; they come from
		// AbstractCharacterFormatWizardPanel.
		getWizardPane().add(fieldCheckBox, "0,5");
		getWizardPane().add(fieldLabel, "1,5,3,5");
		getWizardPane().add(commentLabel, "7,5");
		getWizardPane().add(commentIndicatorsTextField, "8,5");

		// The preview spans all ten columns in the last row, the only row sized FILL, so it takes
		// the remaining height.
		getWizardPane().add(previewScrollPane, "0,6,9,6");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		// Any attempt to serialize the panel fails here with an IOException.
		throw new IOException("This class is NOT serializable!");
	}

}
