package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Wizard page assigning the columns of the input to the fields of the target. An assignment is
 * kept as "mappings1" in the form {@code FIELD:column,...}, each target field with the index of
 * its input column or -1 for none. With {@link ImportWizardDialog#isMultiFieldAssignmentEnabled()
 * multiple assignments} further sets follow as "mappings2", "mappings3" and so on; every input row
 * is then imported once per set.
 */
final class MultiFieldAssignmentWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Shown for a target field that gets no input column.
	 */
	private static final String NO_COLUMN = "(Keins)";

	private final AssignmentTableModel assignmentTableModel = new AssignmentTableModel();

	private final DefaultComboBoxModel<String> sourceColumnsModel = new DefaultComboBoxModel<>();

	private final JComboBox<Integer> assignmentComboBox = new JComboBox<>();

	private final JLabel assignmentLabel = new JLabel("Zuordnung:");

	private final JButton addButton = new JButton("Neue Zuordnung");

	private final JButton removeButton = new JButton("Entfernen");

	private DataObjectMetaData targetMetaData;

	/**
	 * All assignment sets; set i is stored as "mappings" + (i + 1).
	 */
	private final List<int[]> assignments = new ArrayList<>();

	public MultiFieldAssignmentWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Zuordnung der Felder");
		setBannerText("Ordnen Sie jedem Zielfeld die Spalte Ihrer Daten zu, aus der es gef\u00fcllt wird.");

		JTable assignmentTable = new JTable(assignmentTableModel);
		assignmentTable.getTableHeader().setReorderingAllowed(false);
		// Rows are at least as high as a combo box, so the editor in column 1 fits the row.
		assignmentTable.setRowHeight(Math.max(assignmentTable.getRowHeight(), new JComboBox<String>().getPreferredSize().height));
		// Column 1 is edited with the choice list. Its entry 0 is NO_COLUMN, and
		// AssignmentTableModel relies on that.
		assignmentTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox<>(sourceColumnsModel)));

		// Choosing another set redraws the table for that set.
		assignmentComboBox.addActionListener(event -> assignmentTableModel.fireTableDataChanged());
		addButton.addActionListener(event -> {
			// Requires update() to have set targetMetaData. A new set starts with every field
			// unassigned.
			int[] assignment = new int[targetMetaData.getAttributeCount()];
			Arrays.fill(assignment, -1);
			assignments.add(assignment);
			storeAssignments();
			showAssignmentChoice(assignments.size() - 1);
		});
		removeButton.addActionListener(event -> {
			// At least one set is always kept, because with none the table would show no rows.
			if (assignments.size() > 1) {
				assignments.remove(selectedAssignment());
				storeAssignments();
				// The first set is shown next, since the index just removed may now be past the
				// end.
				showAssignmentChoice(0);
			}
		});

		double[][] sizes = {
				{ TableLayout.PREFERRED, 7, 60, 7, TableLayout.PREFERRED, 7, TableLayout.PREFERRED, TableLayout.FILL },
				{ TableLayout.PREFERRED, 7, TableLayout.FILL } };
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(assignmentLabel, "0,0");
		getWizardPane().add(assignmentComboBox, "2,0");
		getWizardPane().add(addButton, "4,0");
		getWizardPane().add(removeButton, "6,0");
		getWizardPane().add(new JScrollPane(assignmentTable), "0,2,7,2");
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	}

	/**
	 * Shows the stored assignments for the current input columns and target fields; without any, the
	 * proposed one (see {@link #loadAssignments(Properties, DataObjectMetaData, DataObjectMetaData)})
	 * is stored.
	 */
	@Override
	public void update() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		targetMetaData = wizardComponents.getTargetMetaData();
		// The input columns are taken from the preview model left by the earlier pages.
		DataObjectMetaData sourceMetaData = new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel());

		sourceColumnsModel.removeAllElements();
		// Must be added first, so that input column i becomes entry i + 1.
		sourceColumnsModel.addElement(NO_COLUMN);
		for (int i = 0; i < sourceMetaData.getAttributeCount(); i++) {
			sourceColumnsModel.addElement(sourceColumnName(sourceMetaData, i));
		}

		Properties properties = wizardComponents.getProperties();
		assignments.clear();
		assignments.addAll(Arrays.asList(loadAssignments(properties, sourceMetaData, targetMetaData)));
		// Input columns that no longer exist are dropped from the assignments.
		for (int[] assignment : assignments) {
			for (int i = 0; i < assignment.length; i++) {
				// Example: with 4 input columns, a stored index of 5 becomes -1.
				if (assignment[i] >= sourceMetaData.getAttributeCount()) {
					assignment[i] = -1;
				}
			}
		}
		// Stored at once, so the properties hold the cleaned sets and also a proposed set when
		// none was stored.
		storeAssignments();

		// Without multiple assignments the set controls are hidden, so only the first set can be
		// edited.
		boolean multi = wizardComponents.getWizard().isMultiFieldAssignmentEnabled();
		assignmentLabel.setVisible(multi);
		assignmentComboBox.setVisible(multi);
		addButton.setVisible(multi);
		removeButton.setVisible(multi);
		showAssignmentChoice(0);
		toggleDirectSwitchToReadWizardPanel();
	}

	private static String sourceColumnName(DataObjectMetaData sourceMetaData, int index) {
		String name = sourceMetaData.getAttributeName(index);
		// Columns are numbered from 1 for the user, so unnamed columns stay distinguishable.
		return (index + 1) + ": " + (name == null ? "" : name);
	}

	private void showAssignmentChoice(int selectedIndex) {
		Integer[] numbers = new Integer[assignments.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = i + 1;
		}
		assignmentComboBox.setModel(new DefaultComboBoxModel<>(numbers));
		assignmentComboBox.setSelectedIndex(selectedIndex);
		assignmentTableModel.fireTableDataChanged();
	}

	private int selectedAssignment() {
		// getSelectedIndex returns -1 while nothing is selected; the first set is used then.
		return Math.max(0, assignmentComboBox.getSelectedIndex());
	}

	/**
	 * Writes the assignment sets as "mappings1", "mappings2", ... and removes the keys of sets that
	 * no longer exist.
	 */
	private void storeAssignments() {
		Properties properties = getImportWizardComponents().getProperties();
		int count = assignments.size();
		// Removes stale keys after the last set, up to the first gap. Example: with 3 sets stored
		// and one removed, "mappings3" is deleted and sets 1 and 2 are rewritten.
		for (int k = count + 1; properties.getProperty(Profile.Parameter.MAPPINGS_PROPERTY + k) != null; k++) {
			properties.remove(Profile.Parameter.MAPPINGS_PROPERTY + k);
		}
		for (int k = 0; k < count; k++) {
			int[] assignment = assignments.get(k);
			StringBuilder mappings = new StringBuilder();
			for (int i = 0; i < assignment.length; i++) {
				if (i > 0) {
					mappings.append(',');
				}
				// Example: fields A and B, with A filled from column 2 and B unassigned, give
				// "A:2,B:-1".
				mappings.append(targetMetaData.getAttributeName(i)).append(':').append(assignment[i]);
			}
			properties.setProperty(Profile.Parameter.MAPPINGS_PROPERTY + (k + 1), mappings.toString());
		}
	}

	public void next() {
		switchPanel(getWizardPanel(ReadWizardPanel.class));
	}

	/**
	 * Reads the stored assignment sets "mappings1", "mappings2", ... up to the first missing one.
	 * Each set is an array over the target fields holding the index of the input column that fills
	 * the field, or -1; fields not named in a set get -1, names that are not target fields are
	 * ignored.
	 * <p>
	 * Without any stored set, one set is proposed: each target field gets the input column of the
	 * same name (case ignored). If the input column names are unknown ({@code sourceMetaData} is
	 * null) or none of them matches, field i gets input column i.
	 *
	 * @param props the wizard settings.
	 * @param sourceMetaData the input columns, may be null.
	 * @param targetMetaData the target fields.
	 * @return the assignment sets, at least one.
	 * @throws NumberFormatException if a stored column index is not a number.
	 */
	static int[][] loadAssignments(Properties props, DataObjectMetaData sourceMetaData, DataObjectMetaData targetMetaData) {
		int targetCount = targetMetaData.getAttributeCount();
		List<int[]> list = new ArrayList<>();
		String mappings;
		// Stops at the first missing number, so "mappings3" is never read without a "mappings2".
		for (int k = 1; (mappings = props.getProperty(Profile.Parameter.MAPPINGS_PROPERTY + k)) != null; k++) {
			int[] assignment = new int[targetCount];
			Arrays.fill(assignment, -1);
			for (String token : mappings.split(",")) {
				// The last colon is used, so a field name that contains ':' still splits before
				// the index. Tokens without any colon are skipped.
				int delimiter = token.lastIndexOf(':');
				if (delimiter == -1) {
					continue;
				}
				// Stored names must match exactly, case included. Only the proposal ignores case
				// and surrounding spaces.
				int targetIndex = indexOfAttribute(targetMetaData, token.substring(0, delimiter), false);
				if (targetIndex != -1) {
					// If a field is named twice in one set, the last token wins. update() clears
					// indexes that are past the last input column.
					assignment[targetIndex] = Integer.parseInt(token.substring(delimiter + 1).trim());
				}
			}
			list.add(assignment);
		}
		if (list.isEmpty()) {
			list.add(proposeAssignment(sourceMetaData, targetMetaData));
		}
		return list.toArray(new int[0][]);
	}

	private static int[] proposeAssignment(DataObjectMetaData sourceMetaData, DataObjectMetaData targetMetaData) {
		int targetCount = targetMetaData.getAttributeCount();
		int[] assignment = new int[targetCount];
		boolean matched = false;
		for (int i = 0; i < targetCount; i++) {
			// Without input metadata there are no names to match, so every field starts
			// unassigned.
			assignment[i] = sourceMetaData == null ? -1 : indexOfAttribute(sourceMetaData, targetMetaData.getAttributeName(i), true);
			matched |= assignment[i] != -1;
		}
		if (!matched) {
			// Example: 3 target fields and 2 input columns with no matching names give {0, 1, -1}.
			int sourceCount = sourceMetaData == null ? targetCount : sourceMetaData.getAttributeCount();
			for (int i = 0; i < targetCount; i++) {
				assignment[i] = i < sourceCount ? i : -1;
			}
		}
		return assignment;
	}

	private static int indexOfAttribute(DataObjectMetaData metaData, String name, boolean ignoreCase) {
		for (int i = 0; i < metaData.getAttributeCount(); i++) {
			String attributeName = metaData.getAttributeName(i);
			// Unnamed attributes and a null name never match.
			if (attributeName != null && (ignoreCase ? attributeName.trim().equalsIgnoreCase(name == null ? null : name.trim()) : attributeName.equals(name))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The target fields with the input column of the shown assignment set.
	 */
	private final class AssignmentTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// Before the first update(), or with no set at all, the table is empty.
			return targetMetaData == null || assignments.isEmpty() ? 0 : targetMetaData.getAttributeCount();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Zielfeld" : "Spalte der Daten";
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				String label = targetMetaData.getAttributeLabel(rowIndex);
				return label == null ? targetMetaData.getAttributeName(rowIndex) : label;
			}
			// A stored -1 shows entry 0, "(Keins)".
			int sourceIndex = assignments.get(selectedAssignment())[rowIndex];
			// Entry 0 of the choices is "(Keins)", so input column i is entry i + 1.
			return sourceColumnsModel.getElementAt(sourceIndex + 1);
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Choosing "(Keins)", entry 0, stores -1.
			assignments.get(selectedAssignment())[rowIndex] = sourceColumnsModel.getIndexOf(value) - 1;
			// Stored on every edit, so the properties always match the table.
			storeAssignments();
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}
}
