package xcnf.core.view.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.DbiException;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.matcher.ViewModelRowMatcher;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.Variables;

public class SimpleViewModel extends AbstractAccessControlledViewModel implements
		AnnotatedConfigurable<ViewContext, ConfigurableFactory> {
	private static final long serialVersionUID = 1L;

	/**
	 * Both suppliers are memoized, so the variable map is built from the view annotations on first
	 * use, and one parameter map is kept for the life of this model.
	 */
	private final Supplier<Map<String, Variable>> variableMapSupplier = Suppliers.memoize(() -> Variables
			.variableMapOf(getViewDesc().getAnnotations()));
	private final Supplier<Map<String, Object>> parameterMapSupplier = Suppliers.memoize(Maps::newHashMap);

	/**
	 * A hash set, so adding the same matcher twice keeps it only once, and the order in which
	 * matchers run is not fixed.
	 */
	private final Collection<ViewModelRowMatcher<? super SimpleViewModel>> validSelectionMatchers = new HashSet<>();

	/**
	 * 
	 * @deprecated use the "public SimpleViewModel(ViewContext viewContext)"
	 *             constructor
	 */
	@Deprecated(forRemoval = true)
	public SimpleViewModel() {
		this(null);
	}

	/**
	 * 
	 * @param viewContext the provided view context
	 */
	@ConfigurableConstructor
	public SimpleViewModel(
			@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) ViewContext viewContext) {
		super(viewContext);
	}

	/**
	 * Add a <code>ViewModelRowMatcher</code> which is used when the
	 * <code>ViewModel</code> is going to get displayed in a table. The
	 * combination of matchers is used to determine when a table row can be
	 * selected or not. The ViewModel will disable the row selection when there
	 * is at least one matcher which does not match the row index.
	 * 
	 * @param validSelectionMatcher the provided matcher
	 * @see SimpleViewModel#isSelectable(int)
	 */
	public final void addValidSelectionMatcher(ViewModelRowMatcher<? super SimpleViewModel> validSelectionMatcher) {
		this.validSelectionMatchers.add(validSelectionMatcher);
	}

	/**
	 * Remove a <code>ViewModelRowMatcher</code> which was previously added by
	 * the method "addValidSelectionMatcher(ViewModelRowMatcher)". This will
	 * affect the selectability of the table rows.
	 * 
	 * @param validSelectionMatcher the provided matcher
	 * @see SimpleViewModel#addValidSelectionMatcher(ViewModelRowMatcher)
	 */
	public final void removeValidSelectionMatcher(ViewModelRowMatcher<? super SimpleViewModel> validSelectionMatcher) {
		this.validSelectionMatchers.remove(validSelectionMatcher);
	}

	/**
	 * When no <code>ViewModelRowMatcher</code> have been defined, this method
	 * returns true. Otherwise returns true if all Matchers match rowIndex.
	 * 
	 * @param rowIndex the provided index
	 * @return False if at least one ViewModelRowMatcher doesn't match the
	 *         provided rowIndex; True otherwise.
	 * @see SimpleViewModel#addValidSelectionMatcher(ViewModelRowMatcher)
	 */
	@Override
	public final boolean isSelectable(int rowIndex) {
		if (validSelectionMatchers.isEmpty()) {
			return true;
		}

		// A row is selectable only when every matcher accepts it; with no matchers every row is
		// selectable.
		return validSelectionMatchers.stream().allMatch(matcher -> matcher.matches(this, rowIndex));
	}

	/**
	 * Provides the memoized variable map built from the annotations of the
	 * view description.
	 */
	@Override
	public final Supplier<Map<String, Variable>> getVariableMapSupplier() {
		return variableMapSupplier;
	}

	/**
	 * The lookup is carried out in the following order. <br/>
	 * <ol>
	 * <li>the <code>parameterMap</code> of this <code>ViewModel</code>,</li>
	 * <li>if not found, the <code>parameterMap</code> of the
	 * <code>masterModel</code> if any.</li>
	 * </ol>
	 * 
	 * @param name the provided name to get the value for
	 * @return the value which corresponds to the provided name
	 * @see SimpleViewModel#putParameterValue(String, Object)
	 */
	@Override
	public final Optional<Object> getParameterValue(String name) {
		final Map<String, Object> parameterMap = parameterMapSupplier.get();

		// A name that is set locally, even to null, hides the master's value; only names that are
		// absent locally are looked up in the master.
		if (myMasterModel != null && !parameterMap.containsKey(name)) {
			return myMasterModel.getParameterValue(name);
		}

		// A name stored with a null value gives an empty Optional, the same as a name that is
		// absent.
		return Optional.ofNullable(parameterMap.get(name));
	}

	/**
	 * Puts a value into the parameter map of this <code>ViewModel</code>.
	 * 
	 * @param name  the provided name of the entry whose value is going to be
	 *              put as parameter
	 * @param value the provided value of the entry which is going to be put as
	 *              parameter
	 * @return the previous associated value with the provided key
	 * @see SimpleViewModel#getParameterValue(String)
	 */
	@Override
	public final Optional<Object> putParameterValue(String name, Object value) {
		return Optional.ofNullable(parameterMapSupplier.get().put(name, value));
	}

	/**
	 * The implementation does nothing. Do not override this, except you really
	 * know what you are doing.
	 */
	@Override
	public void parseParams(String params) {
		// INTENTIONALLY EMPTY
	}

	/**
	 * The implementation does nothing. Do not override this, except you really
	 * know what you are doing.
	 * 
	 * @see SimpleViewModel#configure()
	 */
	@Override
	public void preInit() {
		// INTENTIONALLY EMPTY
	}

	/**
	 * This implementation does the following:
	 * <ol>
	 * <li>adjusts the sort column if rows were inserted, modified or
	 * deleted.</li>
	 * <li>removes shown deleted rows from the row map.</li>
	 * <li>saves the changes through the database interface; on failure the
	 * deleted rows are re-inserted.</li>
	 * <li>resets the change tracker.</li>
	 * <li>fires the table change event.</li>
	 * </ol>
	 */
	@Override
	public void save(boolean commit) throws DbiException, Exception {
		if (myIns > 0 || myMod || myDel > 0) {
			// if modified (insert, modification or delete)
			// adjust the sort column
			adjustSortColumn();
		}

		try {
			// Shown deleted rows are removed from the row map before the database call, so the
			// save works on the map without them.
			adjustShownDeletedRows();
			myDbi.save(this, myIns > 0, myMod, myDel > 0, commit);
		} catch (DbiException exc) {
			// On failure the deleted rows are restored first, and the exception then carries the
			// index of the last row restored, or -1 if no row was restored.
			throw reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(exc);
		}

		// The delete count is read before the reset sets it to zero, because it decides which
		// table event is fired below.
		int deletedRows = myDel;
		resetChangeTracker();
		updateSwitch();

		// the following statement differentiates content from schema changes
		if (isShowDeletedRows() && deletedRows > 0) {
			fireTableDataChanged(); // deleted rows had to vanish
		} else {
			fireTableDataUpdated(); // no changes in schema: row map untouched
		}
	}

	/**
	 * Stores the changes i.e. deleted, modified and newly inserted rows in the
	 * underlying database relations, but neither confirm those changes in the
	 * table model nor commit them physically into the underlying database.
	 * 
	 * @param ins set to true to allow inserts to be stored
	 * @param upd set to true to allow updates to be stored
	 * @param del set to true to allow deletes to be stored
	 * @throws DbiException if storing fails; the deleted rows are re-inserted
	 *                      before
	 * @see SimpleViewModel#reInsertAllRows()
	 */
	@Override
	public void store(boolean ins, boolean upd, boolean del) throws Exception {
		// The sort column is only adjusted when at least one kind of change that is both pending
		// and allowed will be stored.
		if ((myIns > 0 && ins) || (myMod && upd) || (myDel > 0 && del)) {
			adjustSortColumn();
		}

		try {
			// A store does not reset the change tracker, so the counters keep their values until a
			// later confirm or save.
			adjustShownDeletedRows();
			myDbi.store(this, myIns > 0 && ins, myMod && upd, myDel > 0 && del);
		} catch (DbiException exc) {
			throw reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(exc);
		}

		updateSwitch();
	}

	/**
	 * Adjusts the shown deleted rows.
	 */
	private void adjustShownDeletedRows() {
		// Only runs when deleted rows are still shown; otherwise they are not in the row map and
		// there is nothing to remove.
		if (!isShowDeletedRows() || myDel <= 0) {
			return;
		}

		// The original count is kept as the loop bound because the row count itself shrinks with
		// every removed row.
		int rowsToAdjust = myRowCount;
		int leftShifts = 0;
		for (int row = 0; row < rowsToAdjust; row++) {
			if (myDeleted[myRowMap[row - leftShifts]]) {
				myRowCount--;
				// Earlier removals have already moved later rows left, so the index in the row map
				// is the loop index minus the number of removals so far. With rows 1 and 3
				// deleted, row 3 is removed at index 2.
				int deletedRowIndex = row - leftShifts;
				// Closes the gap left by one deleted row: each entry after it moves one slot to
				// the left, and the row count has already been lowered so the last valid slot is
				// not read past.
				for (int j = deletedRowIndex; j < myRowCount; ++j) {
					myRowMap[j] = myRowMap[j + 1];
				}
				leftShifts++;
				fireTableRowsDeleted(deletedRowIndex, deletedRowIndex);
			}
		}
	}

	/**
	 * Re-inserts all rows on a <code>DbiException</code> occurrence
	 * 
	 * @param exc the provided exception
	 * @return the provided exception carrying the recorded row index
	 */
	private DbiException reInsertRowsOnDbiExceptionAndUpdateRecordedRowIndex(DbiException exc) {
		// re-insert the deleted rows
		int row = reInsertAllRows();
		exc.setRowIndex(row);
		return exc;
	}

	/**
	 * Confirms the changes at the database interface and resets the
	 * modification, insert and delete tracking of this table model.
	 * 
	 * @param onConfirmBeforeFireConsumer a hook to do some stuff before the
	 *                                    table data changed event is fired
	 */
	@Override
	public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
		if (myDbi != null) {
			myDbi.confirm(this);
		}

		// The delete count is read before the reset clears it, for the same event choice as in
		// save.
		int deletedRows = myDel;
		resetChangeTracker();

		// The consumer is called with null and runs after the reset, before any event is fired.
		onConfirmBeforeFireConsumer.accept(null);

		// the following statement differentiates content from schema changes
		if (isShowDeletedRows() && deletedRows > 0) {
			fireTableDataChanged(); // deleted rows had to vanish
		} else {
			fireTableDataUpdated(); // no changes in schema: row map untouched
		}
	}

	/**
	 * Reset the changes which were made
	 */
	private final void resetChangeTracker() {
		if (myMod) {
			// The flags of rows up to the row count are cleared, and only when a change was
			// recorded.
			for (int i = 0; i < myRowCount; ++i) {
				Arrays.fill(myModified[i], false);
			}
			myMod = false;
		}
		myIns = 0;
		myDel = 0;
	}

	/**
	 * Commit changes to the database
	 */
	@Override
	public final void commit() {
		// Commits the data source of the view context and does nothing when there is none.
		XCNFDataSource dataSource = getViewContext().getDataSource();
		if (dataSource != null) {
			dataSource.commit();
		}
	}

	/**
	 * This method is for forcing a refresh for rebuilding the entire row map.
	 */
	@Override
	public void refresh(Condition whereTerm) throws IOException {
		try {
			// The model is cleared before reloading, and a SQLException is wrapped in an
			// IOException that names the view.
			clear();

			refreshDbi(true, whereTerm, false);
			loadFromDbi();
		} catch (SQLException exc) {
			throw new IOException("Refresh failed in View: " + getName(), exc);
		}
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void refreshLink() {
		// INTENTIONALLY EMPTY
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public int getSortIndex() {
		return mySortIndex;
	}

	/**
	 * This method moves the element at the provided model row index up by one
	 * view row by swapping the values of the sort column and the row map
	 * entries with its predecessor.
	 * 
	 * @param modelRowIndex the provided model row index
	 * @see SimpleViewModel#downElement(int)
	 */
	@Override
	public int upElement(int modelRowIndex) {
		int viewRowIndex = convertRowIndexToView(modelRowIndex);
		// Returns the index unchanged for the first view row, or when no sort column is set, since
		// there is nothing to swap with.
		if (viewRowIndex <= 0 || mySortIndex == -1) {
			return modelRowIndex;
		}

		// The neighbour is found in view order and then turned back into a model index, so the
		// move follows the order the table shows.
		int predModelRowIndex = convertRowIndexToModel(viewRowIndex - 1);
		Object vCurr = getValue(modelRowIndex, mySortIndex);
		Object vPred = getValue(predModelRowIndex, mySortIndex);
		// Both the sort values and the row map entries are swapped, so the sort column stays in
		// step with the new row positions.
		setValue(vPred, modelRowIndex, mySortIndex);
		setValue(vCurr, predModelRowIndex, mySortIndex);
		int iCurr = myRowMap[modelRowIndex], iPred = myRowMap[predModelRowIndex];
		myRowMap[modelRowIndex] = iPred;
		myRowMap[predModelRowIndex] = iCurr;

		return predModelRowIndex;
	}

	/**
	 * This method moves the element at the provided model row index down by
	 * one view row by swapping the values of the sort column and the row map
	 * entries with its successor.
	 * 
	 * @param modelRowIndex the provided model row index
	 * @see SimpleViewModel#upElement(int)
	 */
	@Override
	public final int downElement(int modelRowIndex) {
		int viewRowIndex = convertRowIndexToView(modelRowIndex);
		// Returns the index unchanged for the last view row, or when no sort column is set.
		if (viewRowIndex + 1 >= myRowCount || mySortIndex == -1) {
			return modelRowIndex;
		}

		int succModelRowIndex = convertRowIndexToModel(viewRowIndex + 1);
		Object vCurr = getValue(modelRowIndex, mySortIndex);
		Object vSucc = getValue(succModelRowIndex, mySortIndex);
		setValue(vSucc, modelRowIndex, mySortIndex);
		setValue(vCurr, succModelRowIndex, mySortIndex);
		int iCurr = myRowMap[modelRowIndex], iSucc = myRowMap[succModelRowIndex];
		myRowMap[modelRowIndex] = iSucc;
		myRowMap[succModelRowIndex] = iCurr;

		return succModelRowIndex;
	}

	/**
	 * Retrieves the view row index for the provided model row index.
	 * 
	 * @param modelRowIndex the provided model row index
	 * @return the view row index
	 */
	private int convertRowIndexToView(int modelRowIndex) {
		final ViewPanel viewPanel = getViewPanel();
		if (viewPanel == null) {
			// no view panel; assume an equal row order
			return modelRowIndex;
		}

		// Without a table the model order is taken as the view order.
		return viewPanel.getOptionalJTable().map(viewTable -> viewTable.convertRowIndexToView(modelRowIndex))
				.orElse(modelRowIndex);
	}

	/**
	 * Retrieves the model row index for the provided view row index.
	 * 
	 * @param viewRowIndex the provided view row index
	 * @return the model row index
	 */
	private int convertRowIndexToModel(int viewRowIndex) {
		final ViewPanel viewPanel = getViewPanel();
		if (viewPanel == null) {
			// no view panel; assume an equal row order
			return viewRowIndex;
		}

		return viewPanel.getOptionalJTable().map(viewTable -> viewTable.convertRowIndexToModel(viewRowIndex))
				.orElse(viewRowIndex);
	}

	/**
	 * This method exchanges two rows of the table model by swapping their index
	 * tracker.
	 * 
	 * @param rowIndex1
	 * @param rowIndex2
	 */
	@Override
	public final void exchangeRows(int rowIndex1, int rowIndex2) {
		int index1 = myRowMap[rowIndex1];
		int index2 = myRowMap[rowIndex2];
		myRowMap[rowIndex1] = index2;
		myRowMap[rowIndex2] = index1;
	}

	/**
	 * This method does nothing.
	 */
	@Override
	public final void setExpanded(boolean expanded) {
		// INTENTIONALLY EMPTY
	}

	/**
	 * Determines whether this model is modified (is a distortion of the
	 * corresponding row it represents in the underlying database) or not.
	 * 
	 * @return true for yes and false for no
	 */
	@Override
	public boolean isModified() {
		// Cell editing in progress also counts as a change, besides pending inserts, updates and
		// deletes.
		return myMod || myIns > 0 || myDel > 0 || isEditing();
	}

	/**
	 * This method tests whether the row has not yet been stored.
	 * 
	 * @param rowIndex the provided row index
	 * @return true if the row lies beyond the row map or at or after the insert
	 *         base
	 */
	@Override
	public boolean isNew(int rowIndex) {
		// An index beyond the row map counts as new, so the check is not limited to row map
		// entries.
		return rowIndex >= myRowMap.length || myRowMap[rowIndex] >= myInsertBase;
	}

	/**
	 * Calls the inherited method <code>insert(int)</code> with -1 as the passed
	 * variable.
	 */
	@Override
	public int insertRow() {
		return insert(-1);
	}

	/**
	 * This method delegates to the inherited method of the same name.
	 * 
	 * @param idKey the primary key indizes
	 */
	@Override
	public final void setKeys(int[] idKey) {
		super.setKeys(idKey);
	}

	/**
	 * Re-inserts all rows which are marked as deleted and are not invalid.
	 * 
	 * @return the index of the last re-inserted row, or -1 if none
	 * @see SimpleViewModel#restoreRow(int, Object)
	 */
	private int reInsertAllRows() {
		int res = -1;
		// Rows marked invalid are skipped. The result is the index of the last restored row, or
		// -1.
		for (int i = 0; i < myDeleted.length; i++) {
			if (myDeleted[i] && !myInvalid[i]) {
				res = reInsertRow(i);
			}
		}

		return res;
	}

	/**
	 * Re-inserts the first row whose value at index keyIndex equals key
	 * 
	 * @param keyIndex the provided key index
	 * @param key      the provided key
	 * @return the result of the re-insertion, or -1 if no row matched
	 * @see SimpleViewModel#myInsertIndex
	 */
	@Override
	public final int restoreRow(int keyIndex, Object key) {
		// Only the rows below the insert index are searched. The first row whose key value matches
		// is restored, and key values are compared with equals, so null matches null.
		for (int i = 0; i < myInsertIndex; i++) {
			if (Objects.equals(key, myValue[i][keyIndex])) {
				return reInsertRow(i);
			}
		}
		return -1;
	}

	/**
	 * This method copies the contents of the specified <code>ViewModel</code>
	 * <code>m</code> to the end of the corresponding model.
	 * 
	 * <p>
	 * {@inheritDoc }
	 * 
	 * @param m the 'inserted' provided model
	 */
	@Override
	public void insertModel(ViewModel m) {
		int c = myColumnCount, rc = m.getRowCount();
		if (rc == 0) {
			return;
		}

		// add rc rows to end of this table's list
		int from = getRowCount();
		for (int i = 0; i < rc; ++i) {
			int index = insertRow();
			for (int k = 0; k < c; ++k) {
				setValue(m.getValueAt(i, k), index, k);
			}
		}

		// This test is always true here, since rc is never 0 past the early return.
		if (rc > 0) {
			// The insert counter is raised by rc after the inserts, and one event covers the whole
			// block from the old row count to from + rc - 1.
			myIns += rc;
			fireTableRowsInserted(from, from + rc - 1);
		}
	}

	/**
	 * This method calls the inherited protected method
	 * {@link AbstractViewModel#getMasterBaseRow()} and returns its result.
	 * 
	 * @return The result of {@link AbstractViewModel#getMasterBaseRow()}
	 * @see AbstractViewModel#getMasterBaseRow()
	 */
	@Override
	public final int getMasterBaseRow() {
		return super.getMasterBaseRow();
	}

	/**
	 * This method causes the deletion of the row having the provided index of
	 * the underlying <code>TableModel</code>.
	 * 
	 * @param row the 'deleted' provided index row
	 * @see ViewModel#deleteRow(int)
	 */
	@Override
	public void deleteRow(int row) {
		delete(row);
	}

	/**
	 * This method causes the deletion of the provided rows in one operation, or
	 * of all rows if the provided index is null.
	 * 
	 * @param index the 'deleted' provided index
	 * @see ViewModel#deleteRows(int[])
	 */
	@Override
	public final void deleteRows(int[] index) {
		// Returns early, before the sort column and the hook, when there are no rows or the array
		// is empty.
		if (myRowCount == 0 || (index != null && index.length == 0)) {
			return;
		}

		// delete the rows specified through the parameter index.
		// important: delete in reverse sense to keep the remaining indizes valid.
		if (index == null) {
			for (int i = myRowCount - 1; i >= 0; --i) {
				deleteRow(i);
			}
		} else {
			for (int i = index.length - 1; i >= 0; --i) {
				deleteRow(index[i]);
			}
		}

		adjustSortColumn();
		afterDeleteHook();
	}

	/**
	 * This method represents a hook for view descendants that requires stuff to
	 * be carried through after delete happened.
	 */
	protected void afterDeleteHook() {
		// INTENTIONALLY EMPTY
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void configure() {
		// INTENTIONALLY EMPTY
	}

	/**
	 * Retrieves the satellite of this view.
	 * 
	 * @return the satellite
	 */
	@Override
	public final ViewSatellite getSatellite() {
		return super.getSatellite();
	}

	/**
	 * This method returns a copy of this model which shares the data arrays
	 * with this model.
	 * 
	 * @return the copy of this model
	 */
	@Override
	public ViewModel makeClone() {
		SimpleViewModel m = new SimpleViewModel(getViewContext());
		// copy inplaceableComponent attributes
		m.myViewDesc = myViewDesc;
		// copy model header attributes
		m.myDbi = myDbi;
		m.myColumnCount = myColumnCount;
		m.myColumnDescs = myColumnDescs;
		// copy view attributes
		m.mySelectorDesc = getAllSelectorDescs();
		getLinkSelectorDescs().stream().forEach(m::addLinkSelectorDesc);
		m.setKeys(getKeyIndizes());
		// copy viewModel
		m.myMaster = myMaster;
		m.setLinkDesc(getLinkDesc());
		m.myMasterIndex = myMasterIndex;
		m.myDetailIndex = myDetailIndex;
		m.mySortDetailIndex = mySortDetailIndex;
		// copy model rows
		m.myRowCount = myRowCount;
		// Only the row map is cloned. Values, flags and counters are shared with this model, so a
		// change to them in one model shows in the other.
		m.myRowMap = myRowMap.clone();
		// The clone of the row map is put in place before updateSwitch is called on the new model.
		m.updateSwitch();

		m.myDeleted = myDeleted;
		m.myInvalid = myInvalid;
		m.myInsertIndex = myInsertIndex;
		m.myInsertBase = myInsertBase;
		m.myModified = myModified;
		m.myValue = myValue;
		m.myDataSpace = myDataSpace;
		m.myIndexSpace = myIndexSpace;
		m.myMod = myMod;
		m.myIns = myIns;
		m.myDel = myDel;

		return m;
	}

	/**
	 * This method extract all the key values for a row in this view.
	 * 
	 * @param row the provided row
	 * @return All key values for this row.
	 */
	@Override
	public final Object[] getKeys(int row) {
		// A negative row gives an empty array instead of a failing lookup.
		if (row < 0) {
			return new Object[0];
		}

		return Arrays.stream(getKeyIndizes()).mapToObj(i -> getValue(row, i)).toArray();
	}

	/**
	 * The method checks if the current index <code>rowIndex</code> holds the
	 * key, and if not, returns the first row index where that row occurs, which
	 * requires keys which double up as ID's to be in fact unique.
	 * 
	 * @param rowIndex current row index
	 * @param keys     key set to look for
	 * @return the row index matching the keys, or -1 if no matching row was
	 *         found
	 */
	@Override
	public final int resolveKeys(int rowIndex, Object[] keys) {
		if (keys == null) {
			return -1;
		}

		int[] keyIndexes = getKeyIndizes();

		// (1) check if the current rowIndex already is the line looked for:
		if (rowIndex != -1) {
			if (rowIndex >= myRowCount) {
				rowIndex = -1;
			} else {
				// The key array is matched against the key indexes by position, so it must not be
				// longer than the array of key indexes.
				for (int keyIndex = 0; keyIndex < keys.length; ++keyIndex) {
					Object value = getValue(rowIndex, keyIndexes[keyIndex]);
					if (!Objects.equals(value, keys[keyIndex])) {
						rowIndex = -1;
						break;
					}
				}
			}
		}

		// (2) if the current rowIndex did not refer to the matching row,
		// scan over all rows:

		if (rowIndex != -1) {
			return rowIndex;
		}

		int n = keys.length;
		// A row matches only when every key is equal, and the first such row is returned. With an
		// empty key array this loop never returns, so the result is -1.
		for (int line = 0; line < myRowCount; ++line) {
			for (int i = 0; i < n; ++i) {
				Object value = getValue(line, keyIndexes[i]);
				if (!Objects.equals(value, keys[i])) {
					break;
				}
				if (i == n - 1) {
					return line;
				}
			}
		}

		return -1;
	}

	@Override
	public ViewModel copy(int[] selected, boolean simple) {
		// A simple copy starts from a new model with the same context; otherwise the copy starts
		// from a clone of this model.
		SimpleViewModel targetModel = simple ? new SimpleViewModel(getViewContext()) : (SimpleViewModel) clone();

		return copy(selected, targetModel);
	}

	/**
	 * Reset the recently inserted row.
	 */
	@Override
	public final void resetInserted() {
		// With one insert pending, that row already sits at the insert base, so moving the base to
		// the insert index is enough.
		if (myIns == 1) {
			myInsertBase = myInsertIndex;
			myIns = 0;
			return;
		}
		// move the most recently inserted row to the insert base
		Object[] v0 = myValue[myInsertIndex - 1];
		for (int i = myInsertIndex - 1; i > myInsertBase; --i) {
			myValue[i] = myValue[i - 1];
		}
		myValue[myInsertBase] = v0;

		boolean[] m0 = myModified[myInsertIndex - 1];
		for (int i = myInsertIndex - 1; i > myInsertBase; --i) {
			myModified[i] = myModified[i - 1];
		}
		myModified[myInsertBase] = m0;

		for (int i = myInsertIndex - 1; i > myInsertBase; --i) {
			myDeleted[i] = myDeleted[i - 1];
		}
		myDeleted[myInsertBase] = false;

		// The moved row now counts as stored, because isNew compares row map entries with the
		// insert base.
		myInsertBase++;
		myIns--;
	}

	/**
	 * Resets the modification and insert counters.
	 */
	@Override
	public final void resetModified() {
		resetChangeTracker();
		// Every row present now counts as stored, so none is reported as new after this.
		myInsertBase = myInsertIndex;
	}

	/**
	 * Retrieves the value array of this <code>TableModel</code>.
	 */
	@Override
	public final Object[][] getData() {
		return myValue;
	}

	/**
	 * Retrieves the link to the <code>ViewPanel</code> where this
	 * <code>ViewModel</code> is attached.
	 * 
	 * @return The link to the <code>ViewPanel</code>.
	 * @see ViewModel#getViewPanel
	 */
	@Override
	public final ViewPanel getViewPanel() {
		return super.getViewPanel();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final void setViewPanel(ViewPanel panel) {
		super.setViewPanel(panel);
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void setWhere(String where) {
		// INTENTIONALLY EMPTY
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void remap(boolean all) {
		// INTENTIONALLY EMPTY
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public void enableChecks(boolean enabled) {
		// INTENTIONALLY EMPTY
	}

	/**
	 * Retrieves the row index which corresponds to the provided inner index.
	 * 
	 * @param index
	 * @return the row index
	 */
	@Override
	public final int getRowIndex(int index) {
		return super.getRowIndex(index);
	}

	/**
	 * Overrides {@link Object#toString} to provide a helpful representation of
	 * this {@code SimpleViewModel}.
	 * 
	 * @return A representation of this {@code SimpleViewModel}.
	 */
	@Override
	public String toString() {
		// The view name is shown as null when no view description is set.
		return MoreObjects.toStringHelper(this).add("viewName", getViewDesc() == null ? null : getViewDesc().getViewName())
				.add("state", state).toString();
	}
}
