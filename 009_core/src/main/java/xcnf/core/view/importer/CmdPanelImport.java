/*
 * Runs a three-step import of external records into the panel's view model: load, check and store.
 * Load can first refill a local copy table from a copy view, then inserts the load view's rows
 * into the panel's model and numbers them in RECORD_NR. Check compares each I_ column with the
 * column named without that prefix, collects differences and mapping problems in two lazily built
 * models, and sets the row flags PRB, UEN, RCN and RCD. Store acts on rows flagged UEN, deleting,
 * inserting or updating either through direct SQL on myDstTable or through a target view model,
 * with an optional updater around each save. A successful load enables check, and a finished check
 * enables store.
 */
package xcnf.core.view.importer;

import com.google.common.base.Suppliers;

import java.awt.BorderLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.configurable.AbstractConfigType;
import xcnf.core.configurable.ConfigTypeUpdater;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.XJButton;
import xcnf.core.view.CopyDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.value.generator.SequenceNumber;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.FalseCondition;
import xcnf.core.view.updater.Updater;

/**
 * The string fields below select the views, tables and key columns each step uses; init already
 * issues deletes against myGuiTable, so they need their values before init runs.
 */
public abstract class CmdPanelImport extends AbstractCmdPanel {
	private static final long serialVersionUID = 1L;

	private JButton loadButton;
	private JButton checkButton;
	private JButton storeButton;
	/**
	 * Taken from the view panel in init; every step reads and writes its rows and flag columns.
	 */
	private ViewModel myViewModel;

	/**
	 * Memoized, so the model is built on first use and then reused, and problem rows from many
	 * rows of one check collect in one model until they are saved.
	 */
	private final Supplier<ViewModel> problemsModelSupplier = Suppliers
			.memoize(() -> ViewModelGenerators.generateViewModel((getViewContext()), "XCNF_IMPORT_PROBLEM"));
	private final Supplier<ViewModel> changesModelSupplier = Suppliers
			.memoize(() -> ViewModelGenerators.generateViewModel((getViewContext()), "XCNF_IMPORT_CHANGE"));

	/**
	 * Set only by makeTargetModel, when both myTargetView and myTargetTag are given; while it is
	 * non-null, deleteDst, updateDst and insertDst hand over to the target-view methods.
	 */
	private ViewModel myTargetModel;
	private CopyDesc myCopyDesc;
	private Updater myUpdater;
	/**
	 * Both index arrays are filled on the first insertTarget call and reused for every later row.
	 */
	private int[] mySrcIndex;
	private int[] myDstIndex;

	/**
	 * Created in writeDst for the first new record, and only when mySnName is set.
	 */
	private SequenceNumber mySn;

	/**
	 * View name of view in this database to load from
	 */
	public String myCopyView;

	/**
	 * Name of table to load from
	 */
	protected String myRemoteTable;

	/**
	 * Name of table to load to
	 */
	public String myLocalTable;

	/**
	 * View to load
	 */
	public String myLoadView;

	/**
	 * Name of key column for the source table
	 */
	public String mySrcKey;

	/**
	 * Name of key column for the destination table
	 */
	public String myDstKey;

	/**
	 * Name of GUI table to use to store results.
	 */
	public String myGuiTable;

	/**
	 * Key value generator to be used when inserting new records
	 */
	public String mySnName;

	/**
	 * Name of column set to 0 instead of deleting the record
	 */
	public String myValidColumn;

	/**
	 * Name of param to store last import time in
	 */
	public String myLastImport;

	/**
	 * View for editing target data
	 */
	public String myTargetView;

	/**
	 * Tag for cloning new records into the target view
	 */
	public String myTargetTag;

	/**
	 * Name of table for direct write access
	 */
	public String myDstTable;

	/**
	 * Name of key column for direct write access
	 */
	public String myPkColumn;

	/**
	 * Constructor
	 */
	@SuppressWarnings("WeakerAccess")
	protected CmdPanelImport() {
		// init adds the button panel at BorderLayout.CENTER.
		super(new BorderLayout());
	}

	/**
	 * Initialization
	 */
	@Override
	public void init() {
		JPanel buttonPanel = new JPanel();
		loadButton = new XJButton("Einlesen");
		loadButton.addActionListener(event -> doLoad());
		checkButton = new XJButton("Prüfen");
		// Check and store start disabled; a successful doLoad enables check, and doCheck enables
		// store.
		checkButton.setEnabled(false);
		// doCheck declares Exception, so its failures are reported here; doLoad and doStore report
		// their own errors.
		checkButton.addActionListener(event -> {
			try {
				doCheck();
			} catch (Exception exc1) {
				Global.err(getViewContext(), "Prüfung fehlgeschlagen", exc1);
			}
		});
		storeButton = new XJButton("Übernehmen");
		storeButton.setEnabled(false);
		storeButton.addActionListener(event -> doStore());

		buttonPanel.add(loadButton);
		buttonPanel.add(checkButton);
		buttonPanel.add(storeButton);
		add(buttonPanel, BorderLayout.CENTER);

		// Clears import data left from an earlier run before the panel's model is refreshed.
		deleteTmp();
		myViewModel = getViewPanel().getViewModel();
		try {
			myViewModel.refresh();
		} catch (IOException exc) {
			// refresh can throw IOException, which init cannot declare, so it is rethrown
			// unchecked.
			throw new IllegalStateException(exc);
		}
	}

	/**
	 * Deletes the temporary import data
	 */
	private void deleteTmp() {
		// Each delete runs in its own transaction and reports its own SQLException, so a failure
		// in one does not stop the ones after it.
		deleteGuiTable();
		deleteRecords();
		deleteChanges();
		deleteProblems();
	}

	/**
	 * Delete rows from GUI table.
	 */
	private void deleteGuiTable() {
		// The table name is joined into the statement text because a table name cannot be bound as
		// a parameter.
		executeCmdInTransactionAndHandleErrors("delete from " + myGuiTable);
	}

	/**
	 * Delete records from xcnf_import_record.
	 */
	private void deleteRecords() {
		// No filter here: every row of xcnf_import_record is removed, whatever view it belongs to.
		executeCmdInTransactionAndHandleErrors("delete from xcnf_import_record");
	}

	/**
	 * Delete changes for this view from xcnf_import_change.
	 */
	private void deleteChanges() {
		// Only rows whose view_name equals myGuiTable are removed; rows of other imports stay.
		executeCmdInTransactionAndHandleErrors("delete from xcnf_import_change where view_name=?", myGuiTable);
	}

	/**
	 * Delete problems for this view from xcnf_import_problem.
	 */
	private void deleteProblems() {
		executeCmdInTransactionAndHandleErrors("delete from xcnf_import_problem where view_name=?", myGuiTable);
	}

	/**
	 * Executes an SQL statement, reporting any errors
	 *
	 * @param sql  statement
	 * @param args values for parameters to be filled in
	 */
	private void executeCmdInTransactionAndHandleErrors(String sql, Object... args) {
		// An SQLException is reported and then swallowed, so callers carry on as if the statement
		// had run.
		try {
			SqlExecutor.executeCmdInTransaction(getViewContext(), sql, args);
		} catch (SQLException exc) {
			Global.err(getViewContext(), exc);
		}
	}

	/**
	 * Load records from remote system
	 */
	protected final void doLoad() {
		// The copy step runs only when myCopyView is set; the delete and the save of the copy
		// model both run inside one applyInTransaction call.
		if (myCopyView != null) {
			try {
				ViewContexts.applyInTransaction(getViewContext(), dataSource -> {
					SqlExecutor.executeCmd(dataSource, "delete from " + myLocalTable);
					ViewModel copyModel = ViewModelGenerators.generateViewModel((getViewContext()), myCopyView);
					copyAttributes(copyModel);
					copyModel.setInsertBase(0);
					copyModel.save(false);
					return null;
				});
			} catch (Exception exception) {
				Global.err(getViewContext(), "can't load from " + myRemoteTable, exception);
				// Returning here leaves the buttons as they were, so check stays disabled after a
				// failed load.
				return;
			}
		}

		try {
			ViewModel sourceModel = ViewModelGenerators.generateViewModel((getViewContext()), myLoadView);
			myViewModel.insertModel(sourceModel);
			int rows = myViewModel.getRowCount();
			// RECORD_NR receives the row index, so the third row gets 2; problem and change rows
			// use it to point back to their record.
			for (int i = 0; i < rows; i++) {
				ViewModels.setValueAt(myViewModel, i, i, "RECORD_NR");
			}
			myViewModel.save(true);
		} catch (Exception exc) {
			Global.err(getViewContext(), "can't load from " + myLoadView, exc);
			return;
		}

		// Reached only when both the optional copy and the load succeeded.
		loadButton.setEnabled(false);
		checkButton.setEnabled(true);
	}

	/**
	 * Copies all attributes whose name starts with "I_" to the column with the
	 * name with that prefix stripped off
	 *
	 * @param model view model to copy from
	 */
	static void copyAttributes(ViewModel model) {
		int columns = model.getColumnCount();
		// Sized for the worst case of every column being an I_ column; count tells how many pairs
		// were filled.
		int[] srcIndex = new int[columns];
		int[] dstIndex = new int[columns];

		int count = 0;
		for (int k = 0; k < columns; k++) {
			AbstractColumnDesc columnDesc = model.getColumnDesc(k);
			String srcName = columnDesc.columnName;
			if (srcName.startsWith("I_")) {
				// Takes the index from the column description, not the loop counter k.
				srcIndex[count] = columnDesc.columnIndex;
				String dstName = srcName.substring(2);
				dstIndex[count] = model.findColumn(dstName);
				// A missing counterpart is reported, but the pair is still counted.
				if (dstIndex[count] == -1) {
					Global.err(model.getViewContext(), "can't find column " + dstName);
				}
				count++;
			}
		}

		int rows = model.getRowCount();
		for (int i = 0; i < rows; i++) {
			for (int k = 0; k < count; k++) {
				Object value = model.getValueAt(i, srcIndex[k]);
				model.setValueAt(value, i, dstIndex[k]);
			}
		}
	}

	/**
	 * Check the loaded values
	 */
	protected final void doCheck() throws Exception {
		// For each row, keys in both columns lead to a column-by-column comparison. A row with a
		// source key only is marked RCN as new, a row with a destination key only is marked RCD.
		// For example, source key 17 and no destination key gives RCN true, RCD false and UEN true
		// unless PRB is set. A row with neither key keeps its RCN and RCD values.
		int rows = myViewModel.getRowCount();
		for (int current = 0; current < rows; current++) {
			Object srcKey = ViewModels.getValueAt(myViewModel, current, mySrcKey);
			boolean srcPresent = srcKey != null;

			Object dstKey = ViewModels.getValueAt(myViewModel, current, myDstKey);
			boolean dstPresent = dstKey != null;

			if (srcPresent && dstPresent) {
				checkChanged(current);
			}

			// Read after checkChanged so that a problem just reported for this row clears UEN; PRB
			// is unboxed, so it must hold a value in every row.
			boolean prb = ViewModels.getValueAt(myViewModel, current, "PRB", Boolean.class);
			ViewModels.setValueAt(myViewModel, !prb, current, "UEN");

			if (srcPresent) {
				ViewModels.setValueAt(myViewModel, !dstPresent, current, "RCN");
				ViewModels.setValueAt(myViewModel, Boolean.FALSE, current, "RCD");
			} else if (dstPresent) {
				ViewModels.setValueAt(myViewModel, Boolean.FALSE, current, "RCN");
				ViewModels.setValueAt(myViewModel, Boolean.TRUE, current, "RCD");
				// A row found only in the destination gets RCD but UEN false, and doStore acts
				// only on UEN rows, so it is left alone unless UEN is turned on before storing.
				ViewModels.setValueAt(myViewModel, Boolean.FALSE, current, "UEN");
			}
		}

		// save results
		myViewModel.save(true);
		myViewModel.refresh();

		ViewModel problemsModel = problemsModelSupplier.get();
		// The memoized models hold the rows added by reportProblem and reportChange during the
		// loop above; they are saved only when something was recorded.
		if (problemsModel.getRowCount() > 0) {
			problemsModel.save(true);
		}

		ViewModel changesModel = changesModelSupplier.get();
		if (changesModel.getRowCount() > 0) {
			changesModel.save(true);
		}

		checkButton.setEnabled(false);
		storeButton.setEnabled(true);
	}

	/**
	 * Check whether anything changed, and report it if so
	 */
	private void checkChanged(int rowIndex) {
		// Compares each I_ value with the value of the column named without the prefix. For
		// example, I_NAME "Meier" against NAME "Maier" records a change with old value "Maier" and
		// new value "Meier". The first I_ column whose counterpart is missing records a problem
		// and ends the comparison, so columns after it in that row are not compared.
		int columns = myViewModel.getColumnCount();
		for (int k = 0; k < columns; k++) {
			String srcName = myViewModel.getColumnName(k);
			if (srcName.startsWith("I_")) {
				String dstName = srcName.substring(2);
				Object srcObj = myViewModel.getValueAt(rowIndex, k);
				int dstIndex = myViewModel.findColumn(dstName);

				if (dstIndex == -1) {
					reportProblem(srcName, "Ungültige Abbildung", "Attribut '" + dstName + "' existiert nicht",
							rowIndex);
					return;
				}
				Object dstObj = myViewModel.getValueAt(rowIndex, dstIndex);
				// Objects.equals treats two nulls as equal, so an empty value on both sides is no
				// change.
				if (!Objects.equals(srcObj, dstObj)) {
					reportChange(dstName, dstObj, srcObj, rowIndex);
				}
			}
		}
	}

	/**
	 * Record a problem in xcnf_import_problem
	 */
	private void reportProblem(String srcColumn, String problem, String zusatz, int rowIndex) {
		ViewModel problemsModel = problemsModelSupplier.get();
		// The new problem row is tied to this import through myGuiTable and to the record through
		// its RECORD_NR.
		int row = problemsModel.insertRow();
		Object recordNr = ViewModels.getValueAt(myViewModel, rowIndex, "RECORD_NR");

		ViewModels.setValueAt(problemsModel, myGuiTable, row, "VIEW_NAME");
		ViewModels.setValueAt(problemsModel, recordNr, row, "RECORD_NR");
		ViewModels.setValueAt(problemsModel, srcColumn, row, "COLUMN_NAME");
		ViewModels.setValueAt(problemsModel, problem, row, "PROBLEM");
		ViewModels.setValueAt(problemsModel, zusatz, row, "ZUSATZ");

		// Setting PRB makes doCheck clear UEN for this row, so a row with a mapping problem is not
		// stored.
		ViewModels.setValueAt(myViewModel, Boolean.TRUE, rowIndex, "PRB");
	}

	/**
	 * Record a change in remote system in xcnf_import_change
	 */
	private void reportChange(String dstColumn, Object oldValue, Object newValue, int rowIndex) {
		ViewModel changesModel = changesModelSupplier.get();
		int row = changesModel.insertRow();
		Object recordNr = ViewModels.getValueAt(myViewModel, rowIndex, "RECORD_NR");

		ViewModels.setValueAt(changesModel, myGuiTable, row, "VIEW_NAME");
		ViewModels.setValueAt(changesModel, recordNr, row, "RECORD_NR");
		ViewModels.setValueAt(changesModel, dstColumn, row, "COLUMN_NAME");
		// Objects.toString with a null default keeps a null value null rather than the text
		// "null".
		ViewModels.setValueAt(changesModel, Objects.toString(oldValue, null), row, "OLD_VALUE");
		ViewModels.setValueAt(changesModel, Objects.toString(newValue, null), row, "NEW_VALUE");

		ViewModels.setValueAt(myViewModel, Boolean.TRUE, rowIndex, "RCM");
	}

	/**
	 * Pumps out the data, either changed or new
	 */
	private void writeDst(int rowIndex) throws Exception {
		// Rows reach here with UEN true and RCD false; RCN is unboxed, so a row that doCheck gave
		// no RCN value cannot be written.
		Boolean rcn = ViewModels.getValueAt(myViewModel, rowIndex, "RCN", Boolean.class);
		if (rcn) {
			if (mySn == null && mySnName != null) {
				mySn = new SequenceNumber(getViewContext(), mySnName, true);
			}
			insertDst(rowIndex);
		} else {
			updateDst(rowIndex);
		}
	}

	/**
	 * Saves changes to remote system and updates tmp table
	 */
	protected final void doStore() {
		// Declared outside the try so the catch block can tie its problem report to the row that
		// was being stored; it is 0 if the failure comes before the loop.
		int rowIndex = 0;
		try {
			// Saving first stores any flag edits made in the panel since the check.
			myViewModel.save(true);
			if (myTargetView != null && myTargetTag != null) {
				makeTargetModel(getViewContext());
			}
			int rows = myViewModel.getRowCount();
			for (rowIndex = 0; rowIndex < rows; rowIndex++) {
				Boolean uen = ViewModels.getValueAt(myViewModel, rowIndex, "UEN", Boolean.class);
				if (uen) {
					Boolean rcd = ViewModels.getValueAt(myViewModel, rowIndex, "RCD", Boolean.class);
					if (rcd) {
						deleteDst(rowIndex);
					} else {
						writeDst(rowIndex);
					}
					// UNN is set on every row that was acted on, whether it was deleted, inserted
					// or updated.
					ViewModels.setValueAt(myViewModel, Boolean.TRUE, rowIndex, "UNN");
				}
			}
			// Read before the save below; the last import time is updated only when this pass left
			// the model modified.
			boolean isModified = myViewModel.isModified();
			myViewModel.save(true);
			myViewModel.refresh();
			if (isModified) {
				updateLastImport();
			}
		} catch (Exception exc) {
			// Any failure rolls back the data source, reports the error, shows a dialog and
			// records a problem row; that problem model is saved in its own try, so a failure
			// there is only reported.
			getViewContext().getDataSource().rollback();
			Global.err(getViewContext(), exc);
			JOptionPane.showMessageDialog(
					(JPanel) getViewPanel(), "Beim Übernehmen ist ein Fehler aufgetreten", "Fehler",
					JOptionPane.ERROR_MESSAGE);
			reportProblem("<Exception>", exc.getMessage(), "Problem beim Speichern", rowIndex);
			ViewModel problemsModel = problemsModelSupplier.get();
			if (problemsModel.getRowCount() > 0) {
				try {
					problemsModel.save(true);
				} catch (Exception saveException) {
					Global.err(getViewContext(), "can't save problems model", saveException);
				}
			}
		}
	}

	/**
	 * Updates last import date in parameters
	 *
	 * @throws SQLException if an error occurs
	 */
	protected void updateLastImport() throws SQLException {
		// Nothing is stored when no parameter name is configured; otherwise the current time is
		// saved under that name.
		if (myLastImport != null) {
			getViewContext().getInstance(VariableManager.class).setDate(myLastImport, Global.getCurrentTime());
		}
	}

	/**
	 * Deletes the record at the specified index from the remote system
	 */
	private void deleteDst(int row) throws Exception {
		// With a target model, the delete goes through the view instead of SQL.
		if (myTargetModel != null) {
			deleteTarget(row);
			return;
		}
		Object dstKey = ViewModels.getValueAt(myViewModel, row, myDstKey);
		AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(myViewModel, myDstKey);

		// Without myValidColumn this builds "delete from T where K=?"; with valid column V it
		// builds "update T set V=0 where K=?", keeping the record but marking it. The key column
		// name myDstKey is used both in the view model and in the destination table.
		String sql = (myValidColumn == null ? "delete from " + myDstTable
				: "update " + myDstTable + " set " + myValidColumn + "=0 ") + " where " + myDstKey + "=?";
		SqlExecutor.executeCmd(getViewContext(), sql, columnDesc.storeValue(dstKey));
	}

	/**
	 * Updates an existing record
	 */
	private void updateDst(int row) throws Exception {
		if (myTargetModel != null) {
			updateTarget(row);
			return;
		}
		// Builds the SET list only from I_ columns whose value differs from the column named
		// without the prefix. For example, a changed I_NAME and an unchanged I_CITY give "update T
		// set NAME=? where K=?" with the converted new name and key as arguments.
		StringBuilder values = new StringBuilder();
		List<Object> args = new ArrayList<>();
		boolean first = true;
		int columns = myViewModel.getColumnCount();
		for (int column = 0; column < columns; column++) {
			String srcName = myViewModel.getColumnName(column);
			if (srcName.startsWith("I_")) {
				Object srcObj = myViewModel.getValueAt(row, column);
				String dstName = srcName.substring(2);
				Object dstObj = ViewModels.getValueAt(myViewModel, row, dstName);
				if (!Objects.equals(srcObj, dstObj)) {
					if (first) {
						first = false;
					} else {
						values.append(',');
					}
					AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(column);
					values.append(dstName).append("=?");
					args.add(columnDesc.storeValue(srcObj));
				}
			}
		}

		// No differing column means no statement is sent at all.
		if (first) {
			return;
		}
		Object dstKey = ViewModels.getValueAt(myViewModel, row, myDstKey);
		AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(myViewModel, myDstKey);
		String updateString = "update " + myDstTable + " set " + values + " where " + myDstKey + "=?";
		// The key argument is added last to match the final placeholder in the WHERE clause.
		args.add(columnDesc.storeValue(dstKey));
		SqlExecutor.executeCmd(getViewContext(), updateString, args.toArray());
	}

	/**
	 * Inserts a new record into the remote system
	 */
	private void insertDst(int row) throws Exception {
		if (myTargetModel != null) {
			insertTarget(row);
			return;
		}
		StringBuilder columnList = new StringBuilder();
		StringBuilder valueList = new StringBuilder();
		List<Object> args = new ArrayList<>();
		boolean first = true;
		// The generated key is written into the statement text as a literal, not bound; myPkColumn
		// must name the key column whenever mySnName is set.
		if (mySn != null) {
			columnList.append(myPkColumn);
			valueList.append(mySn.generateValue());
			first = false;
		}
		int columns = myViewModel.getColumnCount();
		// Unlike updateDst, every I_ column is inserted whatever its value. With a sequence value
		// of 42 and columns I_A and I_B the statement reads "insert into T (PK, A, B) values (42,
		// ?, ?)".
		for (int k = 0; k < columns; k++) {
			String srcName = myViewModel.getColumnName(k);
			if (srcName.startsWith("I_")) {
				String dstName = srcName.substring(2);
				Object srcObj = myViewModel.getValueAt(row, k);
				AbstractColumnDesc columnDesc = myViewModel.getColumnDesc(k);
				if (!first) {
					columnList.append(", ");
					valueList.append(", ");
				}
				columnList.append(dstName);
				valueList.append('?');
				args.add(columnDesc.storeValue(srcObj));
				first = false;
			}
		}

		String insertString = "insert into " + myDstTable + " (" + columnList + ") values (" + valueList + ")";
		SqlExecutor.executeCmd(getViewContext(), insertString, args.toArray());
	}

	/**
	 * Inserts a new record into a target view
	 */
	private void insertTarget(int row) throws Exception {
		// Refreshing with a false condition leaves the target model empty, so the pasted record is
		// row 0, which the code below reads.
		myTargetModel.refresh(FalseCondition.get());
		int[] selected = new int[1];
		selected[0] = row;

		// When paste returns true, the method ends without copying values back or saving the
		// target model.
		if (myCopyDesc.paste(null, null, myTargetTag, myViewModel.copy(selected, true), myTargetModel, false, false,
				false)) {
			return;
		}

		// Maps the paste's source columns to the columns without the I_ prefix in the import
		// model, so values the target produced are written back into the import row; entries
		// mapped to -1 are skipped.
		if (mySrcIndex == null) {
			mySrcIndex = getSrcIndex(myCopyDesc.getSrcIndices());
		}
		if (myDstIndex == null) {
			myDstIndex = myCopyDesc.getDstIndices();
		}
		for (int k = 0; k < mySrcIndex.length; k++) {
			if (mySrcIndex[k] == -1) {
				continue;
			}
			Object value = myTargetModel.getValueAt(0, myDstIndex[k]);
			myViewModel.setValueAt(value, row, mySrcIndex[k]);
		}

		// With an updater, its hooks run around the save, and both get the innermost model rather
		// than the wrapper.
		makeUpdater();
		if (myUpdater != null) {
			myUpdater.updateBeforeStore(getModelForUpdater());
			myTargetModel.save(false);
			myUpdater.updateAfterStore(getModelForUpdater());
		} else {
			myTargetModel.save(false);
		}
	}

	/**
	 * Convenience routine to return the innermost model wrapped by the target
	 * model.
	 */
	private ViewModel getModelForUpdater() {
		return ViewModels.getInnermostViewModel(myTargetModel);
	}

	/**
	 * Deletes an existing record from a target view
	 */
	private void deleteTarget(int row) throws Exception {
		// The key value is converted by its column description and put straight into the condition
		// text, so the target model holds only the matching records.
		Object dstKey = ViewModels.getValueAt(myViewModel, row, myDstKey);
		AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(myViewModel, myDstKey);
		myTargetModel.refresh(Condition.of(myDstKey + "=" + columnDesc.storeValue(dstKey)));
		int rows = myTargetModel.getRowCount();
		// Rows are deleted from the highest index down, so deleting one does not shift the rows
		// still to be deleted.
		for (int i = rows - 1; i >= 0; i--) {
			myTargetModel.deleteRow(i);
		}

		makeUpdater();
		if (myUpdater != null) {
			myUpdater.updateBeforeStore(getModelForUpdater());
			myTargetModel.save(false);
			myUpdater.updateAfterStore(getModelForUpdater());
		} else {
			myTargetModel.save(false);
		}
	}

	/**
	 * Updates an existing record in a target view
	 */
	private void updateTarget(int row) throws Exception {
		Object dstKey = ViewModels.getValueAt(myViewModel, row, myDstKey);
		AbstractColumnDesc columnDesc = ViewModels.findColumnDesc(myViewModel, myDstKey);
		// Loads the record with the same key and writes each I_ value into row 0 of the target
		// model; a row with this key must exist there.
		myTargetModel.refresh(Condition.of(myDstKey + "=" + columnDesc.storeValue(dstKey)));

		int columns = myViewModel.getColumnCount();
		for (int column = 0; column < columns; column++) {
			String srcName = myViewModel.getColumnName(column);
			if (srcName.startsWith("I_")) {
				String dstName = srcName.substring(2);
				int dstIndex = myTargetModel.findColumn(dstName);
				// I_ columns that have no counterpart in the target view are skipped rather than
				// reported.
				if (dstIndex != -1) {
					Object value = myViewModel.getValueAt(row, column);
					myTargetModel.setValueAt(value, 0, dstIndex);
				}
			}
		}

		makeUpdater();
		if (myUpdater != null) {
			myUpdater.updateBeforeStore(getModelForUpdater());
			myTargetModel.save(false);
			myUpdater.updateAfterStore(getModelForUpdater());
		} else {
			myTargetModel.save(false);
		}
	}

	/**
	 * Creates an updater
	 */
	protected final void makeUpdater() {
		// Nothing is created when no updater is described, when one already exists, or when the
		// target view is not editable, so the first updater created is reused for all later rows.
		String updaterDesc = myTargetModel.getViewDesc().getUpdater();
		if ((updaterDesc == null) || (myUpdater != null) || !myTargetModel.getViewDesc().isEditable()) {
			return;
		}
		try {
			Optional<Updater> optionalConfiguredUpdater = AbstractConfigType
					.initFrom(new ConfigTypeUpdater(), getViewContext(), updaterDesc);
			if (optionalConfiguredUpdater.isPresent()) {
				myUpdater = optionalConfiguredUpdater.get();
			} else {
				// When no configured updater matches, the first whitespace-separated token is
				// taken as the class name and the whole description is passed to parseParams.
				StringTokenizer tokenizer = new StringTokenizer(updaterDesc);
				String className = tokenizer.nextToken();
				myUpdater = ViewContexts.newInstanceOf((getViewContext()), className, Updater.class);
				myUpdater.parseParams(updaterDesc);
			}
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
			// Reflection failures are rethrown unchecked; doStore's catch block then rolls back
			// and reports the failure.
			throw new IllegalStateException("can't create updater: " + updaterDesc, exc);
		}
	}

	/**
	 * Convert destination index array to source index array
	 */
	private int[] getSrcIndex(int[] index) {
		// Rewrites the given array in place: an I_ column index becomes the index of the column
		// without the prefix, and any other column becomes -1.
		for (int k = 0; k < index.length; k++) {
			String srcName = myViewModel.getColumnName(index[k]);
			if (srcName.startsWith("I_")) {
				String dstName = srcName.substring(2);
				index[k] = myViewModel.findColumn(dstName);
			} else {
				index[k] = -1;
			}
		}
		return index;
	}

	/**
	 * Prepares a model for the view specified by parameters
	 */
	private void makeTargetModel(ViewContext ctx) {
		// The target view is loaded with its sort column cleared, and the copy description is
		// parsed from that view's paste description; both are rebuilt on every doStore call that
		// uses a target view.
		myTargetModel = ViewModelGenerators.generateViewModel(ctx, myTargetView, true,
				(viewContext, viewDesc) -> viewDesc.setSortColumn(null));
		myCopyDesc = new CopyDesc(getViewContext());
		myCopyDesc.parseParams(myTargetModel.getViewDesc().getPasteDesc());
	}

}
