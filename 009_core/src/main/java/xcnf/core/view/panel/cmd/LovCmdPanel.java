package xcnf.core.view.panel.cmd;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.annotation.Internal;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Loggers;
import xcnf.core.view.ColumnMapper;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.table.ExtendedTableModel;

/**
 * The command panel for editing the lov values.
 */
@Internal
public final class LovCmdPanel extends AbstractCmdPanel {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LovCmdPanel.class);

	/**
	 * The ok button.
	 */
	private final JButton okButton;

	/**
	 * dataModel base row.<br>
	 * (this apparently means the row coming from the masters data model with the base tables content.)
	 */
	private int myDstBaseRow;

	/**
	 * Is modification allowed.
	 */
	private boolean modAllowed;

	/**
	 * Other parameters.
	 */
	private String myParams;

	/**
	 * Defaults for parameters (dstIndex).
	 */
	private String myDefaults[];

	/**
	 * dataModel indizes for parameters (dstIndex).
	 */
	private int myDstIndex[];

	/**
	 * Lov indizes for parameters (srcIndex).
	 */
	private int mySrcIndex[];

	/**
	 * dataModel indizes for lov key attributes (dstIndex).
	 */
	private int[] myKeyMap;

	/**
	 * LovModel indizes for lov key attributes (dstIndex).
	 */
	private int[] myKeyIndex;

	/**
	 * Panel is cancelled.
	 */
	private boolean cancelled;

	/**
	 * The null value is allowed;.
	 */
	private boolean nullable;

	/**
	 * Updater spec.
	 */
	private String myUpdaterSpec;

	/**
	 * Updater.
	 */
	private ValueGenerator myUpdater;

	/**
	 * Starter.
	 */
	private ValueGenerator myStarter;

	/**
	 * Use valuemap for mapping of the columns treated as values.
	 */
	private boolean mySelectFlag;

	/**
	 * Other parameters for select routine.
	 */
	private String mySelectParams;

	/**
	 * Constructor.
	 */
	public LovCmdPanel() {
		super(new BorderLayout());

		// -1 marks that no base row is known yet; it is only replaced when the data model is a
		// ViewModel.
		myDstBaseRow = -1;
		okButton = new XJButton(Labels.okLabel());
	}

	public void setOkButtonActionEnabled(boolean enabled) {
		okButton.setEnabled(enabled);
	}

	@Override
	public void parseParams(Object params) {
		myParams = (String) params;
	}

	/**
	 * Parse the command params ( short version for preliminary use ).
	 *
	 * @param tok The tokenizer to parse.
	 *
	 * @return The last token.
	 */
	private String parse(StringTokenizer tok) {
		// Tokens starting with '$' are flags and bracketed groups are skipped; the first other
		// token, or a "$a" token, is returned as the start of the column mapping.
		String obj;
		while (true) {
			obj = tok.nextToken();
			if (obj.charAt(0) == '$') {
				switch (obj.charAt(1)) {
				// There is no break here, so 'x' sets modAllowed and then runs into the 'e'/'r'
				// case and leaves the switch there.
				case 'x':
					// modification allowed
					modAllowed = true;
				// Any other '$' letter throws, so an unknown flag in myParams stops the parse
				// rather than being skipped.
				case 'e':
				case 'r':
					// use 'modified' source ( no effect here )
					break;
				case 'm':
				case 'n':
					// number of records modified
					// name of addressed column
					// NOT USED HERE only used in other panel types
					logger.warn("Unsed parameter token {}", obj.charAt(1));
					break;
				case 'a':
					// use alltable data
					return obj;
				default:
					throw new IllegalArgumentException("can't parse " + myParams);
				}
			} else if ("[".equals(obj) || "[s".equals(obj)) {
				// drill down access
				while (!"]".equals(obj)) {
					obj = tok.nextToken();
				}
			} else {
				// a "real" parameter
				return obj;
			}
		}
	}

	/**
	 * Temporarily set this panel for the parse method.
	 *
	 * @param pysTab   The table to be edited.
	 * @param dataModel The data model assigned to the table.
	 * @param row     The row being edited in the table.
	 */
	public void setEnvironment(JTable pysTab, DataModel dataModel, int row) {
		editingTable = pysTab;
		this.dataModel = dataModel;
		rowIndex = row;
	}

	@Override
	public void setEditingTable(JTable pysTab, DataModel dataModel, int rowIndex, int colIndex) {
		super.setEditingTable(pysTab, dataModel, rowIndex, colIndex);
		if (dataModel instanceof ViewModel) {
			// The view row is turned into a base row here, because updateValues writes to the base
			// model at myDstBaseRow rather than at rowIndex.
			myDstBaseRow = ((ViewModel) dataModel).getBaseRow(rowIndex);
		}
		// The column mapping and the current selection must be set up before the starter runs on
		// the edited cell.
		setEditing();
		if (myStarter != null) {
			if (dataModel instanceof ViewModel) {
				try {
					myStarter.makeValue((ViewModel) dataModel, rowIndex, colIndex, null);
				} catch (Exception e) {
					// A failing starter is logged and ignored, so the dialog still opens.
					Loggers.logIgnoredThrowable(logger, e);
				}
			}
		}
	}

	/**
	 * @param updaterSpec The new updater spec from the model.
	 */
	public void setUpdater(String updaterSpec) {
		if (!Objects.equals(updaterSpec, myUpdaterSpec)) {
			myUpdaterSpec = updaterSpec;
			// Clearing the updater makes updateModel build a new one from the changed spec the
			// next time it is needed.
			myUpdater = null;
		}
	}

	/**
	 * Sets the starter identified by starterSpec.
	 *
	 * @param starterSpec The starter Spec.
	 */
	public void setStarter(String starterSpec) {
		// Only the first starter is kept; later specs are ignored, even if they differ.
		if (myStarter != null) {
			return;
		}
		try {
			final ViewContext viewContext = getViewContext();
			final ValueGeneratorFactory starterFact = ViewContexts.newInstanceOf(
				viewContext, starterSpec, ValueGeneratorFactory.class);
			myStarter = starterFact.newGenerator(viewContext, null);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			Global.err(getViewContext(), "can't make starter: " + starterSpec, e);
		}
	}

	/**
	 * Editing init routine when no lov columns are specified.
	 */
	private void setEditing() {

		final ViewPanel viewPanel = getViewPanel();
		if (viewPanel == null) {
			doCancel();
			return;
		}
		// The mapping is parsed from myParams only once; later calls reuse the cached indexes.
		if (mySrcIndex == null) {
			final ExtendedTableModel lovModel = viewPanel.getViewModel();
			final ExtendedTableModel baseModel = dataModel;
			StringTokenizer tok = new StringTokenizer(myParams);
			String obj = parse(tok);
			final ColumnMapper.ColumnMap columnMap = ColumnMapper.map(lovModel, baseModel, tok, obj, mySelectFlag);
			mySrcIndex = columnMap.getSrcIndex();
			myDefaults = columnMap.getDefaults();
			myDstIndex = columnMap.getDstIndex();
			mySelectParams = columnMap.getSelectParams();
		}
		setCurrentSelection();
	}

	/**
	 * Sets the current selection, if baseTab cell value matches.
	 */
	private void setCurrentSelection() {
		final ViewModel viewModel = getViewPanel().getViewModel();
		int[] keyIndex = viewModel.getKeyIndizes();
		if (keyIndex == null) {
			getViewPanel().start();
			return;
		}
		if (myKeyMap == null) {
			makeKeyMap(keyIndex);
		}
		final DataModel model = dataModel;
		// A single decimal key shown in a string column is treated as a multi-select list such as
		// "(1,2,3)".
		if (myKeyMap.length == 1
			&& viewModel.getColumnDesc(myKeyIndex[0]) instanceof ColumnDescDecimal) {
			if (model.getEditDesc(myKeyMap[0]) instanceof ColumnDescString) {
				setMultipleSelection(viewModel, myKeyIndex[0], model, myKeyMap[0]);
				return;
			}
		}
		setCurrentSelection(model, viewModel);
	}

	/**
	 * Sets the current selection, if baseTab cell value matches (multiple key variant).
	 */
	private void setCurrentSelection(DataModel model, ViewModel viewModel) {
		boolean found;
		int rowCount = viewModel.getRowCount();
		for (int i = 0; i < rowCount; ++i) {
			Object value;
			found = true;
			for (int k = 0; k < myKeyIndex.length; ++k) {
				// Key columns with no mapped column in the base model are not compared, so they
				// match any row.
				if (myKeyMap[k] == -1) {
					continue;
				}
				if (rowIndex == -1) {
					logger.warn("rowIndex should not be -1");
					continue;
				}
				Object baseValue = model.getValueAt(rowIndex, myKeyMap[k]);
				// A base value starting with "(" holds a list of keys, so matching switches to the
				// multi-select variant for the first key.
				if (baseValue instanceof String && ((String) baseValue).startsWith("(")) {
					// multiselect active -> abort here
					setMultipleSelection(viewModel, myKeyIndex[0], model, myKeyMap[0]);
					return;
				}
				value = viewModel.getValueAt(i, myKeyIndex[k]);
				if (!Objects.equals(baseValue, value)) {
					found = false;
					break;
				}
			}
			if (found) {
				ViewPanel viewPanel = viewModel.getViewPanel();
				if (viewPanel != null) {
					final int currentRow = i;
					ViewPanels.selectModelRowOf(viewPanel, currentRow, true);
				}
				return;
			}
		}
		// When no row matches, the lov panel is started with no preselection.
		getViewPanel().start();
	}

	/**
	 * Sets the current selection, if baseTab cell value matches (single key multiple select variant).
	 *
	 * @param viewModel      The table model of lov table.
	 * @param lovKeyIndex The single index (in viewTab)
	 * @param model       The table model if the table being edited.
	 * @param masterKeyIndex The single index (in editingTable)
	 */
	private void setMultipleSelection(ViewModel viewModel, int lovKeyIndex, DataModel model, int masterKeyIndex) {

		// This cast assumes the master column holds a string, as checked by the caller for the
		// single-key case.
		String baseValue = (String) model.getValueAt(rowIndex, masterKeyIndex);
		String baseValues[] = getMasterValues(baseValue);
		ViewPanel vt = viewModel.getViewPanel();
		JTable table = vt.getOptionalJTable().orElseThrow();
		table.clearSelection();
		int firstRow = -1;
		final int rowCount = viewModel.getRowCount();
		for (int i = 0; i < rowCount; ++i) {
			// A null key value in the lov would throw here.
			String dstValue = viewModel.getValueAt(i, lovKeyIndex).toString();
			for (String str : baseValues) {
				if (!Objects.equals(str, dstValue)) {
					continue;
				}
				table.addRowSelectionInterval(i, i);
				if (firstRow == -1) {
					firstRow = i;
				}
				break;
			}
		}

		if (firstRow != -1) {
			// Only the first matching row is scrolled into view.
			Rectangle rec = table.getCellRect(firstRow, 0, true);
			table.scrollRectToVisible(rec);
		} else {
			getViewPanel().start();
		}
	}

	/**
	 * @param baseValue The value from base table specifying the keys.
	 *
	 * @return The keys as array of string.
	 */
	private static String[] getMasterValues(String baseValue) {
		if (baseValue == null) {
			return new String[0];
		}
		// Brackets and commas become blanks, so "(1, 2,3)" yields ["1", "2", "3"]; a null value
		// yields an empty array.
		String normalizedValue = baseValue.replace('(',' ').replace(')',' ').replace(',',' ').trim();
		return Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(normalizedValue)
			.toArray(new String[0]);
	}

	/**
	 * creates the key map.
	 *
	 * @param viewKeys The keys from LOV panel. (myKeyIndex is set to the ones matched in the original dataModel).
	 */
	private void makeKeyMap(int[] viewKeys) {
		// A lov key with a mapped column is matched to its base column. If any key is not mapped,
		// all mapped column pairs are used as the key instead.
		myKeyIndex = viewKeys.clone();
		myKeyMap = new int[viewKeys.length];
		Arrays.fill(myKeyMap, -1);
		// if all key columns are present with correct name set keymap now
		for (int k = 0; k < viewKeys.length; ++k) {
			for (int i = 0; i < mySrcIndex.length; ++i) {
				if (mySrcIndex[i] != viewKeys[k]) {
					continue;
				}
				myKeyMap[k] = myDstIndex[i]; // map keyindex to corresponding column in model
				break;
			}
		}
		if (IntStream.of(myKeyMap).noneMatch(elem -> elem == -1)) {
			// all keys correctly matched
			return;
		}

		// now set the first found columns from mapping
		List<Integer> srcIndexes = new ArrayList<>();
		List<Integer> dstIndexes = new ArrayList<>();
		// Pairs where either side is -1 are skipped, so myKeyIndex and myKeyMap always have the
		// same length.
		for (int i = 0; i < myDstIndex.length; ++i) {
			if (myDstIndex[i] == -1 || mySrcIndex[i] == -1) {
				continue;
			}
			srcIndexes.add(mySrcIndex[i]);
			dstIndexes.add(myDstIndex[i]);
		}
		myKeyIndex = srcIndexes.stream().mapToInt(Integer::intValue).toArray();
		myKeyMap = dstIndexes.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public void init() {
		// construct The lov panel with edit buttons

		JPanel pnlRight = new JPanel();
		JButton cmdEmpty;

		// The clear button is offered only for nullable fields; it empties the selection and then
		// confirms, which writes nulls.
		if (nullable) {
			cmdEmpty = new XJButton("Auswahl aufheben");
			cmdEmpty.addActionListener(event -> {
				getViewPanel().getOptionalJTable().ifPresent(JTable::clearSelection);
				doOK();
			});
			pnlRight.add(cmdEmpty);
		}

		cmdEmpty = new XJButton(Labels.cancelLabel());
		cmdEmpty.addActionListener(event -> doCancel());

		Action okAction = new AbstractAction() {
			/**
			 * serialVersionUID.
			 */
			private static final long serialVersionUID = 1L;

			/**
			 * Redirect to modifier.
			 * @param event    The action event.
			 */
			@Override
			public void actionPerformed(ActionEvent event) {
				doOK();
			}
		};
		// The ok action is enabled only for non-nullable fields that have at least one selected
		// row.
		getViewPanel().getActionHandler().add(okAction, (view, indexes) -> !nullable && indexes.length > 0);
		okButton.addActionListener(okAction);

		// The button order follows the platform option setting, with OK either last or first.
		if (JDialogs.isOptionYesLast()) {
			pnlRight.add(cmdEmpty);
			pnlRight.add(okButton);
		} else {
			pnlRight.add(okButton);
			pnlRight.add(cmdEmpty);
		}

		add(new JPanel(), BorderLayout.WEST);
		add(pnlRight, BorderLayout.EAST);
	}

	/**
	 * Indicates that not empty row is required.
	 *
	 * @param  not The new not null.
	 */
	public void setNotNull(boolean not) {
		nullable = !not;
	}

	/**
	 * Do the update operation.
	 *
	 * @param  check check for save operation before doing the update.
	 *
	 * @return True if the dialog has to stay open.
	 */
	public boolean doUpdate(boolean check) {
		ViewPanel vt = getViewPanel();
		// Returning true keeps the dialog open while there are unsaved lov edits that still need
		// an answer.
		if (check && vt.checkForSaveOnClose()) {
			return true;
		}
		// find selected entry in viewTab

		ViewModel viewModel = vt.getViewModel();
		if (viewModel.isModified()) {
			// Modified lov data may only be taken over when the "$x" flag was given.
			if (!modAllowed) {
				return true;
			}
		}

		int selRowCount = ViewPanels.getSelectedRowCount(vt);
		if (selRowCount > 1) {
			return multipleUpdate(viewModel, ViewPanels.selectedModelRowsOf(vt));
		}

		boolean isNull = false;
		int viewRow = ViewPanels.selectedModelRowOf(vt);
		// With no selection, row 0 is only a placeholder; isNull makes every value null or its
		// default.
		if (viewRow == -1) { // null
			isNull = true;
			viewRow = 0;
		}
		cancelled = false;

		final int baseRow = rowIndex;
		if (baseRow == -1 || viewRow == -1) {
			return false;
		}
		// found a row perform update

		final DataModel model = dataModel;
		int len, i;
		len = mySrcIndex.length;

		Object[] values = new Object[len];
		for (i = 0; i < len; ++i) {
			Object value;
			if (isNull || mySrcIndex[i] == -1) {
				value = null;
			} else {
				value = viewModel.getValueAt(viewRow, mySrcIndex[i]);
			}
			if (value == null && myDefaults[i] != null) {
				// Defaults are given as text and loaded through the column's type; for example,
				// "0" in a decimal column becomes a number.
				value = viewModel.getColumnDesc(mySrcIndex[i]).loadValue(myDefaults[i]);
			}
			if (model instanceof ViewModel &&
				mySrcIndex[i] != -1 && myDstIndex[i] != -1) {
				// Each value is checked against the target column. A cancel result aborts the
				// dialog, and an OK error keeps it open; in both cases nothing is written.
				values[i] = Editors.checkValue(value, model, baseRow, myDstIndex[i], getViewPanel().getComponent());
				switch (Editors.resultType(values[i])) {
				case ERR_CANCEL:
					cancelled = true;
					return false;
				case ERR_OK:
					return true;
				default:
					break;
				}
			} else {
				values[i] = value;
			}
		}
		updateValues(values);

		if (model instanceof ViewModel) {
			updateModel((ViewModel) model);
		}
		return false;
	}

	/**
	 * @param values The new values.
	 */
	private void updateValues(Object[] values) {
		Object value;
		int i, len;

		len = values.length;
		for (i = 0; i < len; ++i) {
			value = values[i];

			// now set the value
			if (dataModel instanceof ViewModel) {
				ViewModel baseModel = ((ViewModel) dataModel).getBaseModel();
				AbstractColumnDesc cd = baseModel.getColumnDesc(myDstIndex[i]);
				if (cd instanceof ColumnDescKeylist && value instanceof String) {
					// lov may return value as string, but keylist has to have a list instance as value
					value = cd.loadInitialValue(value);
				}
				// The base model is addressed by the base row, not by the view row.
				baseModel.setValueAt(value, myDstBaseRow, myDstIndex[i]);
			} else if (value != null && dataModel.getEditDesc(myDstIndex[i]) instanceof ColumnDescString) {
				dataModel.setValueAt(value.toString(), rowIndex, myDstIndex[i]);
			} else {
				dataModel.setValueAt(value, rowIndex, myDstIndex[i]);
			}
		}

	}

	/**
	 * Calls the master table's viewToBase updater and starts recalculation.
	 *
	 * @param model The data model.
	 */
	private void updateModel(ViewModel model) {

		ViewPanel vw = model.getViewPanel();
		if (vw != null) {
			vw.refreshLov(myDstIndex, true);
		}
		if (myUpdaterSpec == null) {
			return;
		}
		try {
			if (myUpdater == null) {
				final ValueGeneratorFactory updaterFact = ViewContexts.newInstanceOf(
					getViewContext(), myUpdaterSpec, ValueGeneratorFactory.class);
				myUpdater = updaterFact.newGenerator(getViewContext(), null);
			}

			// The updater runs once, with the first target column standing for the whole update.
			myUpdater.makeValue(model.getBaseModel(), myDstBaseRow, myDstIndex[0], null);
		} catch (Exception e) {
			Loggers.logIgnoredThrowable(logger, e);
		}
	}

	/**
	 * @param srcIndex  The source index.
	 * @param sourceModel The lov table model.
	 * @param rows     The selected rows of lov panel.
	 *
	 * @return The new String builder.
	 */
	private static StringBuilder createValueBuilderFor(int srcIndex, ViewModel sourceModel, int[] rows) {
		if (srcIndex == -1) {
			return new StringBuilder();
		}
		// Decimal columns are joined as "(1,2)". Other columns are joined with " or ", for example
		// a or 'b c'. Values that contain blanks are put in single quotes, and null becomes
		// "<null>".
		boolean needQuotes = sourceModel.getColumnDesc(srcIndex) instanceof ColumnDescDecimal;
		StringBuilder sb = new StringBuilder();
		for (int aRow: rows) {
			if (needQuotes) {
				sb.append(sb.length() == 0 ? '(' : ',');
			} else {
				if (sb.length() > 0) {
					sb.append(" or ");
				}
			}
			String val = Objects.toString(sourceModel.getValueAt(aRow, srcIndex), "<null>");
			boolean hasBlanks = val.indexOf(' ') != -1;
			if (hasBlanks) {
				sb.append('\'').append(val).append('\'');
			} else {
				sb.append(val);
			}
		}
		if (needQuotes) {
			sb.append(')');
		}
		return sb;
	}

	/**
	 * Updates the values.
	 *
	 * @param sourceModel The viewtab panel.
	 * @param rows       The selected rows in the viewtab table.
	 */
	private void updateValues(ViewModel sourceModel, int[] rows) {
		DataModel model = dataModel;
		if (model instanceof ViewModel) {
			((ViewModel) model).setListenersDisabled(true);
			((ViewModel) model).getViewPanel().saveSelection();
		}
		for (int i = 0; i < mySrcIndex.length; ++i) {
			StringBuilder sb = createValueBuilderFor(mySrcIndex[i], sourceModel, rows);
			if (model instanceof ViewModel) {
				((ViewModel) model).getBaseModel().setValueAt(sb.toString(), myDstBaseRow, myDstIndex[i]);
			} else {
				model.setValueAt(sb.toString(), rowIndex, myDstIndex[i]);
			}
		}
	}

	/**
	 * Do multiple update operation.
	 *
	 * @param sourceModel The table model of viewPanel.
	 * @param rows     The selected rows of baseTab panel.
	 *
	 * @return Always false.
	 */
	private boolean multipleUpdate(ViewModel sourceModel, int[] rows) {
		DataModel model;
		final int baseRow;

		cancelled = false;
		model = dataModel;
		baseRow = rowIndex;
		if (baseRow == -1) {
			if (model instanceof ViewModel) {
				((ViewModel) model).setListenersDisabled(false);
				if (((ViewModel) model).getViewPanel() != null) {
					((ViewModel) model).getViewPanel().restoreSelection();
				}
			}
			return false;
		}
		// found rows perform update

		updateValues(sourceModel, rows);
		if (model instanceof ViewModel) {
			((ViewModel) model).setListenersDisabled(false);
			if (((ViewModel) model).getViewPanel() != null) {
				((ViewModel) model).getViewPanel().restoreSelection();
			}
		}
		return false;
	}

	/**
	 * @return True if the panel was cancelled.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	// Actions for Command buttons and marked actions

	public boolean doCancel() {
		// Any pending cell edit must be committed first; if it cannot be, the dialog stays open.
		if (!EditorControl.stopEditing()) {
			return false;
		}
		return onCancel();
	}

	/**
	 * @return True if cancelled.
	 */
	private boolean onCancel() {
		// Unsaved lov edits are offered for saving, and choosing cancel keeps the dialog open.
		if (getViewPanel().getViewDesc().isEditable()) {
			Viewlet.SaveType res = getViewPanel().checkForSave(true);
			if (res == Viewlet.SaveType.CANCEL) {
				return false;
			}
		}
		cancelled = true;
		SwingUtilities.closeParent(getParent());
		return true;
	}

	public boolean doOK() {
		if (!EditorControl.stopEditing()) {
			return false;
		}
		return onOk();
	}

	/**
	 * On ok.
	 *
	 * @return True if the dialog was closed.
	 */
	private boolean onOk() {
		// The emptiness of the selection is read before the save check, because saving can clear
		// the selection.
		final boolean setEmpty = ViewPanels.isSelectionEmpty(getViewPanel());
		if (getViewPanel().getViewDesc().isEditable()) {
			final Viewlet.SaveType res = getViewPanel().checkForSave(true);
			if (!setEmpty) {
				if (ViewPanels.isSelectionEmpty(getViewPanel())) {
					// All subdialogs are closed, get back to this dialog.
					getViewPanel().start();
					return false;
				}
				if (res == Viewlet.SaveType.CANCEL) {
					return false;
				}
			}
		}
		if (doUpdate(false)) {
			return false;
		}
		SwingUtilities.closeParent(getParent());
		return true;
	}

	@Override
	public void doubleClick() {
		doOK();
	}

	@Override
	public boolean reactsOnEnter() {
		return true;
	}

	@Override
	public void processEnter() {
		doOK();
	}

	/**
	 * Gets the dstIndex.
	 *
	 * @param table the table model.
	 *
	 * @return the new dstIndex.
	 */
	public int[] getDstIndex(DataModel table) {
		// Calling this before the dialog opens sets the data model and parses the mapping early.
		// Unlike setEditingTable, it does not set rowIndex.
		if (myDstIndex == null) {
			dataModel = table;
			setEditing();
		}
		return myDstIndex.clone();
	}

	public void setSelectFlag() {
		mySelectFlag = true;
	}

	public String getSelectParams() {
		return mySelectParams;
	}

}
