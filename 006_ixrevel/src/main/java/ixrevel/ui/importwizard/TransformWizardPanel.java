package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.DisableableListSelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;

/**
 * Wizard page for transforming the values of a column: unchanged ("transform&lt;n&gt;" = "N"),
 * by a Groovy formula over the value {@code x} ("E", formula in "transform&lt;n&gt;.E") or by
 * looking the value up in a dictionary ("D", dictionary id in "transform&lt;n&gt;.D").
 */
final class TransformWizardPanel extends AbstractPreviewWizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Formula of a column that has none stored: the value itself.
	 */
	private static final String DEFAULT_EXPRESSION = "x";

	/**
	 * Returns each value as it is; its toString gives the label wherever the transformer is shown
	 * by name.
	 */
	static final Transformer<Object, Object> PASS_THROUGH_TRANSFORMER = new Transformer<Object, Object>() {
		@Override
		public Object transform(Object input) {
			return input;
		}

		@Override
		public String toString() {
			return "Unver\u00e4ndert"; //$NON-NLS-1$
		}
	};

	private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

	private final DisableableListSelectionModel columnSelectionModel = new DisableableListSelectionModel();

	private final JRadioButton optionNRadioButton = new JRadioButton("Unver\u00e4ndert"); //$NON-NLS-1$

	private final JRadioButton optionERadioButton = new JRadioButton("Formel:"); //$NON-NLS-1$

	private final JRadioButton optionDRadioButton = new JRadioButton("W\u00f6rterbuch:"); //$NON-NLS-1$

	/**
	 * Hidden; selected to show no option for a multi-column or empty selection.
	 */
	private final JRadioButton clearRadioButton = new JRadioButton();

	private final JTextField expressionTextField = new JTextField();

	private final JLabel dictionaryLabel = new JLabel();

	public TransformWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Umwandlung der Werte");
		setBannerText("Markieren Sie eine Spalte, um ihre Werte umzuwandeln.");
		expressionTextField.setToolTipText("Groovy-Formel, der Wert der Zelle hei\u00dft x, z.B. x * 10");

		transformerTableModel = new InfoTransformerTableModelDecorator<TableModel>();
		// Columns without another transformation get the pass-through transformer.
		transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

		// A selection model that can be disabled, so showing options or replacing the model does
		// not store anything.
		previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
		// Columns cannot be moved, so the view order stays the model order that the transform keys
		// are numbered by.
		previewTable.getTableHeader().setReorderingAllowed(false);
		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		previewTable.setColumnSelectionAllowed(true);
		// select a column by clicking its header, deselect it with shift
		previewTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				JTableHeader header = (JTableHeader) event.getSource();
				int column = header.columnAtPoint(event.getPoint());
				// -1 means the click hit no column.
				if (column == -1)
					return;
				if (event.isShiftDown()) {
					columnSelectionModel.removeSelectionInterval(column, column);
				} else {
					columnSelectionModel.setSelectionInterval(column, column);
				}
			}
		});
		// While the options of a column are shown, their listeners must not store anything back.
		columnSelectionModel.addListSelectionListener(event -> {
			try {
				columnSelectionModel.setDisabled(true);
				showSelectionOptions();
			} finally {
				columnSelectionModel.setDisabled(false);
			}
		});

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(optionNRadioButton);
		buttonGroup.add(optionERadioButton);
		buttonGroup.add(optionDRadioButton);
		// The hidden button is in the group so that every visible option can be shown deselected
		// at once.
		buttonGroup.add(clearRadioButton);
		clearRadioButton.setVisible(false);

		optionNRadioButton.addActionListener(event -> storeSelectedColumns(Profile.Parameter.TRANSFORM_NONE, null));
		// Stores the formula as it is typed at the moment of choosing.
		optionERadioButton.addActionListener(event -> storeSelectedColumns(Profile.Parameter.TRANSFORM_EXPRESSION, expressionTextField.getText()));
		// Edits made while another option is selected are not stored; the text is stored when the
		// formula option is chosen.
		expressionTextField.addKeyListener(storeOnPause(event -> {
			if (optionERadioButton.isSelected()) {
				storeSelectedColumns(Profile.Parameter.TRANSFORM_EXPRESSION, expressionTextField.getText());
			}
		}));
		JButton dictionaryButton = new JButton(new AbstractAction("Ausw\u00e4hlen...") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				chooseDictionary();
			}
		});
		// A dictionary is taken only through the button, which asks which one.
		optionDRadioButton.addActionListener(event -> chooseDictionary());

		// Columns: options, a 7 pixel gap, the growing field, a 7 pixel gap, the button. Rows:
		// four of preferred height, then the preview fills the rest.
		double[][] sizes = { { TableLayout.PREFERRED, 7, TableLayout.FILL, 7, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.FILL } };
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(optionNRadioButton, "0,0");
		getWizardPane().add(optionERadioButton, "0,1");
		// The formula field spans layout columns 2 to 4, under both the label and the button.
		getWizardPane().add(expressionTextField, "2,1,4,1");
		getWizardPane().add(optionDRadioButton, "0,2");
		getWizardPane().add(dictionaryLabel, "2,2");
		getWizardPane().add(dictionaryButton, "4,2");
		getWizardPane().add(createDefaultSeparator(), "0,3,4,3");
		getWizardPane().add(previewScrollPane, "0,4,4,4");
	}

	/**
	 * Any attempt to serialize this page fails here.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	@Override
	public void update() {
		try {
			// Replacing the model must not change the column selection.
			columnSelectionModel.setDisabled(true);
			updatePreviewTableModel();
		} catch (Exception exceptionToHandle) {
			handleExceptionOnPreviewTableModelUpdate(exceptionToHandle);
		} finally {
			columnSelectionModel.setDisabled(false);
		}
		// Runs after the model update, so it sees the current column count.
		storeOptions();
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Puts the transforming decorator around the preview of the type page (once) and sets the
	 * stored transformation of every column; options left from a wider earlier input are dropped.
	 */
	@Override
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		// Info column names are on while this page shows; next turns them off.
		transformerTableModel.setInfoColumnNames(true);
		// Wraps only once: if the components already hold the decorator, setting it as its own
		// model would be rejected.
		if (previewTableModel != transformerTableModel) {
			transformerTableModel.setTableModel(previewTableModel);
			previewTable.setModel(transformerTableModel);
			// Later pages and a repeated update see the transformed preview.
			wizardComponents.setPreviewTableModel(transformerTableModel);
		}
		Properties properties = wizardComponents.getProperties();
		ImportWizardTableModelDecorators.valueTransformTableModel(transformerTableModel, properties, wizardComponents.getWizard());
		// Removes keys from the current column count upward and stops at the first missing one.
		// With 3 columns and keys transform3 and transform4 stored, both go; the ".E" and ".D"
		// keys stay.
		int columnIndex = transformerTableModel.getColumnCount();
		for (String key; properties.getProperty(key = Profile.Parameter.TRANSFORM_PROPERTY + columnIndex) != null; columnIndex++) {
			properties.remove(key);
		}
	}

	/**
	 * Every column without a stored transformation is stored as unchanged, so that the import
	 * finds a transformation for each column.
	 */
	private void storeOptions() {
		Properties properties = getImportWizardComponents().getProperties();
		int columnCount = transformerTableModel.getColumnCount();
		for (int index = 0; index < columnCount; index++) {
			String key = Profile.Parameter.TRANSFORM_PROPERTY + index;
			// Only missing keys get the default, so stored choices survive every update.
			if (properties.getProperty(key) == null) {
				properties.setProperty(key, Profile.Parameter.TRANSFORM_DEFAULT);
			}
		}
	}

	/**
	 * Stores the transformation for every selected column and shows the result.
	 *
	 * @param transformation "N", "E" or "D".
	 * @param parameter the formula or dictionary id, null for "N".
	 */
	private void storeSelectedColumns(String transformation, String parameter) {
		// Skipped while options are being shown or the model is being replaced.
		if (columnSelectionModel.isDisabled()) {
			return;
		}
		Properties properties = getImportWizardComponents().getProperties();
		for (int selected : previewTable.getSelectedColumns()) {
			// Keys are numbered by model column.
			int columnIndex = previewTable.convertColumnIndexToModel(selected);
			String key = Profile.Parameter.TRANSFORM_PROPERTY + columnIndex;
			properties.setProperty(key, transformation);
			// "N" stores no parameter, so a column's earlier formula or dictionary id stays under
			// its own key.
			if (parameter != null) {
				properties.setProperty(key + '.' + transformation, parameter);
			}
		}
		// Reapplies all stored transformations, so the preview shows the result.
		update();
	}

	private void chooseDictionary() {
		// Without a selected column there is nothing to assign, so no dialog opens.
		if (previewTable.getSelectedColumnCount() == 0) {
			return;
		}
		Dictionary<?, ?> dictionary = getImportWizardComponents().getWizard().showSelectDictionaryDialog(this);
		if (dictionary != null) {
			storeSelectedColumns(Profile.Parameter.TRANSFORM_DICTIONARY, dictionary.getID());
		} else {
			// Nothing chosen: the options of the selection are shown as before.
			showSelectionOptions();
		}
	}

	/**
	 * Shows the options of a single selected column; for a multi-column or empty selection no
	 * option is shown.
	 */
	private void showSelectionOptions() {
		int[] selected = previewTable.getSelectedColumns();
		// Options are only shown for exactly one column.
		if (selected.length == 1) {
			restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
		} else {
			clearRadioButton.setSelected(true);
		}
	}

	void restoreColumnOptions(int columnIndex) {
		Properties properties = getImportWizardComponents().getProperties();
		String transformation = properties.getProperty(Profile.Parameter.TRANSFORM_PROPERTY + columnIndex);
		// The field always gets the column's formula, "x" if it has none, even when another option
		// is selected.
		expressionTextField.setText(readExpression(properties, columnIndex));
		if (Profile.Parameter.TRANSFORM_EXPRESSION.equals(transformation)) {
			optionERadioButton.setSelected(true);
			dictionaryLabel.setText("");
		} else if (Profile.Parameter.TRANSFORM_DICTIONARY.equals(transformation)) {
			optionDRadioButton.setSelected(true);
			// The header of the column already shows the dictionary loaded for it.
			dictionaryLabel.setText(transformerTableModel.getTransformer(columnIndex).toString());
		} else {
			optionNRadioButton.setSelected(true);
			dictionaryLabel.setText("");
		}
	}

	/**
	 * Hands the preview of the type page back, so it never sees this page's decorator.
	 */
	@Override
	public void back() {
		getImportWizardComponents().setPreviewTableModel(transformerTableModel.getTableModel());
		super.back();
	}

	public void next() {
		// The following page gets plain column names.
		transformerTableModel.setInfoColumnNames(false);
		switchPanel(getWizardPanel(MultiFieldAssignmentWizardPanel.class));
	}

	/**
	 * @return the stored formula of the column; a missing or empty one gives {@code x}, the value
	 *         itself.
	 */
	static String readExpression(Properties props, int columnIndex) {
		String expression = props.getProperty(Profile.Parameter.TRANSFORM_PROPERTY + columnIndex + "." + Profile.Parameter.TRANSFORM_EXPRESSION);
		// A blank formula counts as missing: "  " gives "x".
		if (expression == null || expression.trim().isEmpty()) {
			expression = DEFAULT_EXPRESSION;
		}
		return expression;
	}

	/**
	 * @return the stored dictionary of the column loaded by {@code dictionaryLoader}, null if it
	 *         cannot be loaded, or the {@link NOPDictionary} if the column names none.
	 */
	static Dictionary<?, ?> readDictionary(Properties props, int columnIndex, DictionaryLoader<?, ?> dictionaryLoader) {
		String dictionaryId = props.getProperty(Profile.Parameter.TRANSFORM_PROPERTY + columnIndex + "." + Profile.Parameter.TRANSFORM_DICTIONARY);
		// Unlike the formula, the id is not trimmed, so " " is passed to the loader.
		if (dictionaryId == null || dictionaryId.isEmpty()) {
			return NOPDictionary.getInstance();
		}
		return dictionaryLoader.doLoadDictionary(dictionaryId);
	}

	/**
	 * @return the dictionary title as column label, in brackets so it cannot be taken for a formula.
	 */
	static String maskDictionaryTitle(String title) {
		// A null title gives "[]"; "Orte" gives "[Orte]".
		return "[" + (title == null ? "" : title) + "]";
	}
}
