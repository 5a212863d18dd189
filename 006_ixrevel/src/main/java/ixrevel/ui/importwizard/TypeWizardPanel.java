/*
 * Lets the user give each preview column a type: standard, numeric with grouping and decimal
 * separators, or date with a pattern. Choices go into the wizard's shared Properties under keys
 * such as "type0", "type0.N.grouping", "type0.N.decimal" and "type0.D". The preview is shown
 * through a transforming decorator that is rebuilt from those keys. Selecting a single column
 * loads its stored options into the radio buttons and combos. Changing a radio button or combo
 * writes the options for every selected column, then update reloads the model, fills in "S"
 * defaults and refreshes navigation. back hands the wrapped model back to the wizard, and next
 * turns off info column names before moving on.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.functors.DateTransformer;
import ixrevel.ui.swing.DisableableListSelectionModel;
import ixrevel.ui.swing.JAutoMemoryComboBox;
import ixrevel.ui.swing.table.TableModelDecorator;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;
import org.jdesktop.swingx.JXTableHeader;

/* package */final class TypeWizardPanel extends AbstractPreviewWizardPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Grouping separator choices: name is the label shown in the combo, value is what is stored in
	 * the properties.
	 */
	private static final ComboEntry[] GROUPING_SEPARATORS;
	private static final String DFEAULT_GROUPING_SEPARATOR;
	static {
		GROUPING_SEPARATORS = new ComboEntry[] { new ComboEntry("(Keins)", ""), new ComboEntry(".", "."),
				new ComboEntry(",", ","), new ComboEntry("Leerzeichen", " "), new ComboEntry("'", "'") };
		// The default is the value of the first entry, "(Keins)".
		DFEAULT_GROUPING_SEPARATOR = GROUPING_SEPARATORS[0].value;
	}

	/**
	 * Decimal separator choices, with the comma entry first and used as the default.
	 */
	private static final ComboEntry[] DECIMAL_SEPARATORS;
	static final String DEFAULT_DECIMAL_SEPARATOR;
	static {
		DECIMAL_SEPARATORS = new ComboEntry[] { new ComboEntry(",", ","), new ComboEntry(".", "."),
				new ComboEntry("(Keins)", "") };
		DEFAULT_DECIMAL_SEPARATOR = DECIMAL_SEPARATORS[0].value;
	}

	private static final String DEFAULT_DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";
	/**
	 * Patterns offered in the date combo; the first is also the fallback when a column has no
	 * stored pattern.
	 */
	private static final String[] DATE_PATTERNS = { DEFAULT_DATE_PATTERN, "dd.MM.yyyy, HH:mm:ss", "dd.MM.yyyy",
			"dd.MM.yy", "dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm:ss.SSS",
			"dd.MM.yyyy HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ" };

	/**
	 * Identity transformer installed as the decorator's no-op; its toString gives the label
	 * "Standard".
	 */
	static final Transformer<Object, Object> PASS_THROUGH_TRANSFORMER = new Transformer<Object, Object>() {
		@Override
		public Object transform(Object input) {
			return input;
		}

		@Override
		public String toString() {
			return "Standard"; //$NON-NLS-1$
		}

	};

	/**
	 * Wraps the wizard's preview model and applies per-column transformers derived from the
	 * properties.
	 */
	private final InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

	/**
	 * Installed as the preview table's column selection model and set disabled around model
	 * rebuilds and option restores.
	 */
	DisableableListSelectionModel columnSelectionModel;

	JRadioButton optionSRadioButton;

	JRadioButton optionNRadioButton;

	JRadioButton optionDRadioButton;

	/**
	 * Hidden fourth member of the button group; selecting it clears the three visible buttons,
	 * since a ButtonGroup cannot be emptied by deselecting.
	 */
	private final JRadioButton clearRadioButton;

	private final JComboBox<ComboEntry> groupingSeparatorComboBox;

	private final JComboBox<ComboEntry> decimalSeparatorComboBox;

	/**
	 * Date pattern combo whose added items are checked by testDatePattern.
	 */
	private final JAutoMemoryComboBox<Object> dateFormatComboBox;

	public TypeWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		this.setBannerTitle("Datenformat der Spalten");
		this.setBannerText("Markieren Sie eine Spalte um deren Format festzulegen.");

		columnSelectionModel = new DisableableListSelectionModel();
		this.previewTable.getColumnModel().setSelectionModel(columnSelectionModel);
		// The header tooltip shows the column name from the model inside the decorator rather than
		// the decorator's own header text.
		this.previewTable.setTableHeader(new JXTableHeader(this.previewTable.getColumnModel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent event) {
				if (event == null)
					return null;
				int tableColumnIndex = this.columnAtPoint(event.getPoint());
				if (tableColumnIndex == -1)
					return null;

				JTable ttable = this.getTable();
				// The header reports a view index, so it is converted before asking the model.
				int columnIndex = ttable.convertColumnIndexToModel(tableColumnIndex);

				String toolTipText = null;
				TableModel tableModel = ttable.getModel();
				if (tableModel instanceof TableModelDecorator) {
					TableModelDecorator modelDecorator = (TableModelDecorator) tableModel;
					toolTipText = modelDecorator.getTableModel().getColumnName(columnIndex);
				}
				return toolTipText == null ? super.getToolTipText(event) : toolTipText;
			}
		});
		// Columns cannot be dragged, so their view order does not change while the user works on
		// this page.
		this.previewTable.getTableHeader().setReorderingAllowed(false);

		// set custom renderer responsible for formatting date values
		this.previewTable.setDefaultRenderer(Date.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// A Date cell is shown as text formatted by the DateFormat of that column's
				// DateTransformer, looked up with the renderer's column index.
				return super.getTableCellRendererComponent(table, this.formatValue(value, column), isSelected,
						hasFocus, row, column);
			}

			private Object formatValue(Object valueToFormat, int column) {
				return (valueToFormat instanceof Date)
						? ((DateTransformer) TypeWizardPanel.this.transformerTableModel.getTransformer(column))
								.getDateFormat().format(valueToFormat)
						: valueToFormat;
			}
		});

		// create decorating table model capable of transforming table column
		// values
		this.transformerTableModel = new InfoTransformerTableModelDecorator<TableModel>();
		// Gives the decorator PASS_THROUGH_TRANSFORMER as its no-op transformer.
		this.transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

		// create option panel

		this.optionSRadioButton = new JRadioButton("Standard"); //$NON-NLS-1$
		this.optionNRadioButton = new JRadioButton("Numerisch:"); //$NON-NLS-1$
		this.optionDRadioButton = new JRadioButton("Datum:"); //$NON-NLS-1$
		this.clearRadioButton = new JRadioButton();
		this.clearRadioButton.setVisible(false);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.optionSRadioButton);
		buttonGroup.add(this.optionNRadioButton);
		buttonGroup.add(this.optionDRadioButton);
		buttonGroup.add(this.clearRadioButton);

		// Each listener acts only while its own radio button is selected, so the deselection event
		// of the previously selected button stores nothing.
		ItemListener standardFormatEventProcessor = eventType -> {
			if (TypeWizardPanel.this.optionSRadioButton.isSelected()) {
				TypeWizardPanel.this.storeStandardColumnType();
				TypeWizardPanel.this.update();
			}
		};
		ItemListener numberFormatEventProcessor = eventType -> {
			if (TypeWizardPanel.this.optionNRadioButton.isSelected()) {
				TypeWizardPanel.this.storeNumericColumnType();
				TypeWizardPanel.this.update();
			}
		};
		ItemListener dateFormatEventProcessor = eventType -> {
			// This listener also serves the date combo, which fires a DESELECTED event for the old
			// item and a SELECTED event for the new one; checking for SELECTED stores once per
			// change.
			if (TypeWizardPanel.this.optionDRadioButton.isSelected() && eventType.getStateChange() == ItemEvent.SELECTED) {
				TypeWizardPanel.this.storeDateColumnType();
				TypeWizardPanel.this.update();
			}
		};

		this.optionSRadioButton.addItemListener(standardFormatEventProcessor);
		this.optionNRadioButton.addItemListener(numberFormatEventProcessor);
		this.optionDRadioButton.addItemListener(dateFormatEventProcessor);

		this.groupingSeparatorComboBox = new JComboBox<>(GROUPING_SEPARATORS);
		this.decimalSeparatorComboBox = new JComboBox<>(DECIMAL_SEPARATORS);

		// A separator change re-stores numeric options for the selected columns only while the
		// numeric button is selected.
		this.groupingSeparatorComboBox.addItemListener(numberFormatEventProcessor);

		this.decimalSeparatorComboBox.addItemListener(numberFormatEventProcessor);

		JPanel decimalFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		decimalFormatPanel.add(new JLabel("1000er-Trennzeichen:")); //$NON-NLS-1$
		decimalFormatPanel.add(this.groupingSeparatorComboBox);
		decimalFormatPanel.add(new JLabel("Dezimal-Trennzeichen:")); //$NON-NLS-1$
		decimalFormatPanel.add(this.decimalSeparatorComboBox);

		// Items added to the combo are checked with testDatePattern silently, so an invalid
		// pattern is not added and no dialog appears.
		this.dateFormatComboBox = new JAutoMemoryComboBox<Object>(DATE_PATTERNS) {
			private static final long serialVersionUID = 1L;

			@Override
			public void addItem(Object item) {
				if (TypeWizardPanel.this.testDatePattern(item, true)) {
					super.addItem(item);
				}
			}
		};

		this.dateFormatComboBox.setMemsize(Short.MAX_VALUE);
		this.dateFormatComboBox.addItemListener(dateFormatEventProcessor);

		JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		dateFormatPanel.add(this.dateFormatComboBox);

		// Several columns can be selected at once, so one type choice can be applied to all of
		// them.
		this.previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// enable column selection as well
		this.previewTable.setColumnSelectionAllowed(true);

		// select a column by clicking its header, deselect it with shift
		this.previewTable.getTableHeader().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				if (event.getSource() instanceof JTableHeader) {
					JTableHeader header = (JTableHeader) event.getSource();
					int column = header.columnAtPoint(event.getPoint());
					if (column == -1)
						return;
					// Shift-click removes only the clicked column from the selection; a plain
					// click makes it the only selected column.
					if (event.isShiftDown()) {
						TypeWizardPanel.this.previewTable.getColumnModel().getSelectionModel()
								.removeSelectionInterval(column, column);
					} else {
						TypeWizardPanel.this.previewTable.getColumnModel().getSelectionModel()
								.setSelectionInterval(column, column);
					}
				}
			}
		});

		// update the format options whenever the column selection changes
		this.columnSelectionModel.addListSelectionListener(event -> {

			try {
				// With exactly one selected column, its stored options are shown; with zero or
				// several, the indicator is cleared through the hidden button.
				int[] selected = TypeWizardPanel.this.previewTable.getSelectedColumns();
				TypeWizardPanel.this.columnSelectionModel.setDisabled(true);
				if (selected.length == 1) {
					// Selecting a radio button here fires its item listener, which writes the
					// restored values back for the selected column and calls update. If that
					// button was already selected, no event fires.
					TypeWizardPanel.this
							.restoreColumnOptions(TypeWizardPanel.this.previewTable.convertColumnIndexToModel(selected[0]));
				} else {
					TypeWizardPanel.this.resetOptionIndicator();
				}
			} finally {
				// In finally, so the selection model is re-enabled even if restoring throws.
				TypeWizardPanel.this.columnSelectionModel.setDisabled(false);
			}

		});

		// layout table panel
		final double SOFT = TableLayout.PREFERRED;
		final double FILL = TableLayout.FILL;
		double[][] sizes = { { SOFT, SOFT, FILL },
				{ SOFT, SOFT, SOFT, SOFT, FILL } };

		this.getWizardPane().setLayout(new TableLayout(sizes));
		// Constraints are "column,row"; "0,3,2,3" spans columns 0 to 2 of row 3.
		this.getWizardPane().add(this.optionSRadioButton, "0,0"); //$NON-NLS-1$
		this.getWizardPane().add(this.optionNRadioButton, "0,1"); //$NON-NLS-1$
		this.getWizardPane().add(decimalFormatPanel, "1,1"); //$NON-NLS-1$
		this.getWizardPane().add(this.optionDRadioButton, "0,2"); //$NON-NLS-1$
		this.getWizardPane().add(dateFormatPanel, "1,2,left,center"); //$NON-NLS-1$
		this.getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
		this.getWizardPane().add(this.previewScrollPane, "0,4,2,4");
	}

	@Override
	public void update() {
		// The model is rebuilt with the selection model disabled, then missing types default to
		// "S", then navigation is refreshed.
		try {
			this.columnSelectionModel.setDisabled(true);
			this.updatePreviewTableModel();
		} finally {
			this.columnSelectionModel.setDisabled(false);
		}
		this.storeOptions();

		this.toggleDirectSwitchToReadWizardPanel();
	}

	@Override
	public void back() {
		// Gives the wizard the model the decorator wraps, so earlier panels work on the
		// undecorated data.
		TableModel wrappedTableModel = this.transformerTableModel.getTableModel();
		ImportWizardComponents wizardComponents = this.getImportWizardComponents();
		wizardComponents.setPreviewTableModel(wrappedTableModel);

		super.back();
	}

	public void next() {
		// Switches off info column names before moving to the transform panel.
		this.transformerTableModel.setInfoColumnNames(false);
		this.switchPanel(this.getWizardPanel(TransformWizardPanel.class));
	}

	/**
	 * allocate table and column model, associate preview table with model and
	 * restore previously saved or define default type options within props.
	 */
	@Override
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = this.getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		this.transformerTableModel.setInfoColumnNames(true);
		// Wraps only when the wizard does not already hold the decorator, so the decorator never
		// wraps itself.
		if (previewTableModel != this.transformerTableModel) {
			this.transformerTableModel.setTableModel(previewTableModel);
			this.previewTable.setModel(this.transformerTableModel);
			wizardComponents.setPreviewTableModel(this.transformerTableModel);
		}
		this.loadOptions();
	}

	private void loadOptions() {
		Properties properties = this.getImportWizardComponents().getProperties();
		// Passes the decorator and the properties to typeTransformTableModel.
		ImportWizardTableModelDecorators.typeTransformTableModel(this.transformerTableModel, properties);

		// Starting at the column count, removes "typeK" for each consecutive K until a key is
		// missing. With 3 columns and type3 and type4 present, both are removed and the loop stops
		// at type5. Only the plain "typeK" keys are removed.
		int columnIndex = this.transformerTableModel.getColumnCount();
		// keep removing type options that do not represent the current number of
		// columns:
		for (String key; properties.getProperty(key = "type" + columnIndex) != null; columnIndex++) {
			properties.remove(key);
		}
	}

	/**
	 * store default options for each table column previously not specified with
	 * a more distinct expression
	 */
	private void storeOptions() {
		Properties properties = this.getImportWizardComponents().getProperties();
		int columnCount = this.transformerTableModel.getColumnCount();
		for (int index = 0; index < columnCount; index++) {
			// first lookup...
			String key = "type" + index; //$NON-NLS-1$
			// Only missing keys are set, so types the user already chose are kept.
			if (properties.getProperty(key) == null) {
				// ... then store default type
				properties.setProperty(key, "S"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Stores "S" for each selected column, converting view indexes to model indexes.
	 */
	void storeStandardColumnType() {
		int[] selected = this.previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = this.previewTable.convertColumnIndexToModel(element);
			this.storeStandardColumnType(columnIndex);
		}
	}

	/**
	 * Overwrites the type key only; numeric or date sub-keys from earlier choices remain in the
	 * properties.
	 */
	void storeStandardColumnType(int columnIndex) {
		Properties props = this.getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "S"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	void storeNumericColumnType() {
		int[] selected = this.previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = this.previewTable.convertColumnIndexToModel(element);
			this.storeNumericColumnType(columnIndex);
		}
	}

	/**
	 * Both separators are read from the combos at call time, so a column always gets the pair
	 * currently shown.
	 */
	void storeNumericColumnType(int columnIndex) {
		Properties props = this.getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "N"); //$NON-NLS-1$ //$NON-NLS-2$

		// 1000er-Trennzeichen
		ComboEntry groupingSeparator = (ComboEntry) this.groupingSeparatorComboBox.getSelectedItem();
		// The selected entry's value is stored under "typeK.N.grouping".
		if (groupingSeparator.value != null) {
			String groupingSeparatorKey = "type" + columnIndex + ".N.grouping"; //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty(groupingSeparatorKey, groupingSeparator.value);
		}

		// Dezimal-Trennzeichen
		ComboEntry decimalSeparator = (ComboEntry) this.decimalSeparatorComboBox.getSelectedItem();
		// The selected entry's value is stored under "typeK.N.decimal".
		if (decimalSeparator.value != null) {
			String decimalSeparatorKey = "type" + columnIndex + ".N.decimal"; //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty(decimalSeparatorKey, decimalSeparator.value);
		}
	}

	void storeDateColumnType() {
		int[] selected = this.previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = this.previewTable.convertColumnIndexToModel(element);
			this.storeDateColumnType(columnIndex);
		}
	}

	/**
	 * The pattern is whatever the editable combo currently holds, including text the user typed.
	 */
	void storeDateColumnType(int columnIndex) {
		Properties props = this.getImportWizardComponents().getProperties();
		Object pattern = this.dateFormatComboBox.getSelectedItem();
		// An invalid pattern shows an error dialog and leaves this column's properties unchanged.
		if (this.testDatePattern(pattern, false)) {
			props.setProperty("type" + columnIndex, "D"); //$NON-NLS-1$ //$NON-NLS-2$
			// The pattern is stored through toString.
			props.setProperty("type" + columnIndex + ".D", pattern.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 *
	 * @param item pattern to test
	 * @param silently whether to suppress the error dialog
	 * @return false if the item is an invalid date pattern; true otherwise
	 */
	boolean testDatePattern(Object item, boolean silently) {
		// Null and DateFormat items pass without a test; any other item is checked by building a
		// SimpleDateFormat, which throws IllegalArgumentException for a malformed pattern.
		if (item != null && !(item instanceof DateFormat)) {
			try {
				new SimpleDateFormat(item.toString());
			} catch (IllegalArgumentException exc) {
				if (!silently)
					JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(), "Formatfehler",
							JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	void restoreColumnOptions(int columnIndex) {
		Properties props = this.getImportWizardComponents().getProperties();
		String type = props.getProperty("type" + columnIndex); //$NON-NLS-1$
		// "D" restores the pattern and "N" restores the separators; any other value, including a
		// missing key, selects the standard button.
		if ("D".equals(type)) { //$NON-NLS-1$
			String pattern = readDatePattern(props, columnIndex);
			// A missing or empty stored pattern falls back to DEFAULT_DATE_PATTERN.
			this.dateFormatComboBox.setSelectedItem(pattern);
			this.optionDRadioButton.setSelected(true);
		} else if ("N".equals(type)) { //$NON-NLS-1$
			String groupingSeparator = readGroupingSeparator(props, columnIndex);
			String decimalSeparator = readDecimalSeparator(props, columnIndex);
			// Separators not in the lists map to the first entry of each list.
			this.groupingSeparatorComboBox.setSelectedItem(groupingSeparatorComboEntryOf(groupingSeparator));
			this.decimalSeparatorComboBox.setSelectedItem(decimalSeparatorComboEntryOf(decimalSeparator));
			// The radio button is selected last, so its listener stores the combo values that were
			// just restored.
			this.optionNRadioButton.setSelected(true);
		} else {
			this.optionSRadioButton.setSelected(true);
		}
	}

	/**
	 * Used when zero or several columns are selected, so no type is indicated for a mixed
	 * selection.
	 */
	void resetOptionIndicator() {
		// clear any option indication for current table selection
		this.clearRadioButton.setSelected(true);
	}

	static String readDatePattern(Properties props, int columnIndex) {
		String pattern = props.getProperty("type" + columnIndex + ".D"); //$NON-NLS-1$ //$NON-NLS-2$
		// Missing or empty patterns give DEFAULT_DATE_PATTERN.
		if (pattern == null || pattern.length() == 0) {
			pattern = DEFAULT_DATE_PATTERN;
		}
		return pattern;
	}

	static String readGroupingSeparator(Properties props, int columnIndex) {
		// fall back to the default grouping separator so that null is never
		// returned
		String groupingSeparator = props.getProperty("type" + columnIndex + ".N.grouping"); //$NON-NLS-1$//$NON-NLS-2$
		// Missing or empty values give the default grouping separator.
		if (groupingSeparator == null || groupingSeparator.length() == 0) {
			groupingSeparator = DFEAULT_GROUPING_SEPARATOR;
		}
		return groupingSeparator;
	}

	static String readDecimalSeparator(Properties props, int columnIndex) {
		// Returns null when the key is missing; decimalSeparatorComboEntryOf then finds no match
		// and returns the comma entry.
		return props.getProperty("type" + columnIndex + ".N.decimal"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static ComboEntry groupingSeparatorComboEntryOf(String groupingSeparator) {
		// Compares against entry values, not display names; equals on a null argument is false, so
		// a null separator falls through.
		for (ComboEntry entry : GROUPING_SEPARATORS) {
			if (entry.value.equals(groupingSeparator))
				return entry;
		}
		// Any unknown separator maps to "(Keins)".
		return GROUPING_SEPARATORS[0];
	}

	static ComboEntry decimalSeparatorComboEntryOf(String decimalSeparator) {
		for (ComboEntry entry : DECIMAL_SEPARATORS) {
			if (entry.value.equals(decimalSeparator))
				return entry;
		}
		// Any unknown or null separator maps to the comma entry.
		return DECIMAL_SEPARATORS[0];
	}

	/**
	 * Combo item pairing a display name, returned by toString, with the value written to the
	 * properties.
	 */
	static class ComboEntry {
		String name;

		String value;

		ComboEntry(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

}
