package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.ui.swing.table.AppendixTableModelDecorator;

import java.awt.FlowLayout;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Wizard page for extra columns holding one fixed value for every row. The columns are kept as
 * "expand1.name"/"expand1.value", "expand2.name"/"expand2.value" and so on, and appended to the
 * preview by an {@link AppendixTableModelDecorator}.
 */
final class ExpandWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 1L;

	private final AppendixTableModelDecorator<TableModel> expandTableModel = new AppendixTableModelDecorator<>();

	private final JTextField nameTextField = new JTextField();

	private final JTextField valueTextField = new JTextField();

	public ExpandWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Zus\u00e4tzliche Spalten");
		setBannerText("F\u00fcgen Sie bei Bedarf Spalten mit einem festen Wert f\u00fcr alle Zeilen hinzu.");

		JButton addButton = new JButton("Hinzuf\u00fcgen");
		addButton.addActionListener(event -> addColumn());
		JButton removeButton = new JButton("Entfernen");
		removeButton.setToolTipText("Entfernt die markierte oder sonst die letzte zus\u00e4tzliche Spalte.");
		removeButton.addActionListener(event -> removeColumn());

		// Column selection lets the user mark the extra column that the remove button takes out.
		previewTable.setColumnSelectionAllowed(true);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 7, 0));
		buttonPane.add(addButton);
		buttonPane.add(removeButton);

		double[][] sizes = {
				{ TableLayout.PREFERRED, 7, TableLayout.FILL, 14, TableLayout.PREFERRED, 7, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL } };

		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(new JLabel("Spaltenname:"), "0,0");
		getWizardPane().add(nameTextField, "2,0");
		getWizardPane().add(new JLabel("Wert:"), "4,0");
		getWizardPane().add(valueTextField, "6,0");
		getWizardPane().add(buttonPane, "0,2,6,2");
		getWizardPane().add(previewScrollPane, "0,3,6,3");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	@Override
	public void update() {
		try {
			updatePreviewTableModel();
		} catch (Exception exceptionToHandle) {
			handleExceptionOnPreviewTableModelUpdate(exceptionToHandle);
		}
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Puts the decorator around the preview of the previous page (once; coming back from a later
	 * page it is already in place) and appends the stored columns anew.
	 */
	@Override
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		// Compared by identity. Coming back from a later page, the components already hold the
		// decorator, and wrapping it again would make it decorate itself.
		if (previewTableModel != expandTableModel) {
			expandTableModel.setTableModel(previewTableModel);
			wizardComponents.setPreviewTableModel(expandTableModel);
		}
		// The old columns are cleared first, so running update again does not append the stored
		// columns a second time.
		expandTableModel.removeAllColumns();
		ImportWizardTableModelDecorators.expandTableModel(expandTableModel, wizardComponents.getProperties());
		previewTable.setModel(expandTableModel);
	}

	/**
	 * Appends a column named by the name field, holding the value of the value field.
	 */
	void addColumn() {
		String name = nameTextField.getText().trim();
		// Only the trimmed name must be non-empty; the value is stored as typed and may be empty.
		if (name.isEmpty()) {
			handleException("Bitte geben Sie einen Spaltennamen ein.", new IllegalArgumentException("empty column name"));
			return;
		}
		List<String[]> columns = readColumns();
		columns.add(new String[] { name, valueTextField.getText() });
		writeColumns(columns);
		nameTextField.setText("");
		valueTextField.setText("");
		// update rebuilds the preview from the properties, so the new column shows at once.
		update();
	}

	/**
	 * Removes the selected extra column, or the last one if no extra column is selected.
	 */
	void removeColumn() {
		List<String[]> columns = readColumns();
		if (columns.isEmpty()) {
			return;
		}
		// The last stored column is removed unless an extra column is selected.
		int removeIndex = columns.size() - 1;
		int selectedColumn = previewTable.getSelectedColumn();
		if (selectedColumn != -1) {
			int modelColumn = previewTable.convertColumnIndexToModel(selectedColumn);
			if (expandTableModel.isAddedColumn(modelColumn)) {
				// Added columns follow the columns of the decorated model. Example: 5 columns of
				// which 2 are added leaves 3 original ones, so model column 4 gives index 1, the
				// second extra column.
				removeIndex = modelColumn - (expandTableModel.getColumnCount() - expandTableModel.getAddedColumnCount());
			}
		}
		columns.remove(removeIndex);
		writeColumns(columns);
		update();
	}

	/**
	 * @return name and value of each stored column, in order; like the decorators, the first
	 *         missing number ends the list.
	 */
	private List<String[]> readColumns() {
		Properties properties = getImportWizardComponents().getProperties();
		List<String[]> columns = new ArrayList<>();
		// Reading stops at the first missing ".name". A missing ".value" is kept as null.
		for (int i = 1; properties.getProperty(Profile.Parameter.EXPAND_PROPERTY + i + ".name") != null; i++) {
			columns.add(new String[] { properties.getProperty(Profile.Parameter.EXPAND_PROPERTY + i + ".name"),
					properties.getProperty(Profile.Parameter.EXPAND_PROPERTY + i + ".value") });
		}
		return columns;
	}

	private void writeColumns(List<String[]> columns) {
		Properties properties = getImportWizardComponents().getProperties();
		// Old keys are removed up to the first gap, so a shorter list leaves no trailing numbers
		// that readColumns would still pick up.
		for (int i = 1; properties.getProperty(Profile.Parameter.EXPAND_PROPERTY + i + ".name") != null; i++) {
			properties.remove(Profile.Parameter.EXPAND_PROPERTY + i + ".name");
			properties.remove(Profile.Parameter.EXPAND_PROPERTY + i + ".value");
		}
		for (int i = 0; i < columns.size(); i++) {
			String[] column = columns.get(i);
			properties.setProperty(Profile.Parameter.EXPAND_PROPERTY + (i + 1) + ".name", column[0]);
			// A null value is left out, because Properties.setProperty does not accept null.
			if (column[1] != null) {
				properties.setProperty(Profile.Parameter.EXPAND_PROPERTY + (i + 1) + ".value", column[1]);
			}
		}
	}

	/**
	 * Hands the undecorated preview back, so earlier pages never see the extra columns.
	 */
	@Override
	public void back() {
		// This runs before super.back(), so the earlier page gets the undecorated model back.
		getImportWizardComponents().setPreviewTableModel(expandTableModel.getTableModel());
		super.back();
	}

	public void next() {
		switchPanel(getWizardPanel(TypeWizardPanel.class));
	}
}
