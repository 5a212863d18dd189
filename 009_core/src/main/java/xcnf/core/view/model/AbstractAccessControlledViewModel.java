package xcnf.core.view.model;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.IntFunction;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.dip.DipException;
import xcnf.core.jdbc.Dbi;
import xcnf.core.dip.DipValue;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.AgentType;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.TableModels;
import xcnf.core.view.validator.Validator;

/**
 * The store of a view model held in arrays, with the master link, the sort orders and the checks
 * of access control: which rows may be inserted and deleted, as set by the access expressions
 * ({@code {i...}}, {@code {d...}}) or the agent column of the view description.
 */
public abstract class AbstractAccessControlledViewModel extends AbstractViewModel {

	private static final long serialVersionUID = 1L;

	/** Special orders of columns by a list of values, see {@link #setSortList(int, Object[])}. */
	private Map<Integer, Object[]> sortLists = new HashMap<>();
	/** Special orders of columns by the rows of another model, see {@link #setSortModel(int, ViewModel, int)}. */
	private Map<Integer, SortModel> sortModels = new HashMap<>();

	private boolean editing;

	protected AbstractAccessControlledViewModel(ViewContext context) {
		super(context);
	}

	/**
	 * A copy keeps the special orders of the columns in maps of its own.
	 */
	@Override
	protected AbstractAccessControlledViewModel clone() {
		// super.clone copies fields only; new maps keep setSortList and setSortModel on the copy
		// from changing the original, while the lists and models themselves stay shared.
		AbstractAccessControlledViewModel clone = (AbstractAccessControlledViewModel) super.clone();
		clone.sortLists = new HashMap<>(sortLists);
		clone.sortModels = new HashMap<>(sortModels);
		return clone;
	}

	// ---- table model

	@Override
	public int getRowCount() {
		return myRowCount;
	}

	@Override
	public int getColumnCount() {
		return myColumnCount;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return getColumnDesc(columnIndex).columnName;
	}

	@Override
	public EditDesc getEditDesc(int columnIndex) {
		return getColumnDesc(columnIndex);
	}

	@Override
	public Validator getValidator() {
		return myViewDesc == null ? null : myViewDesc.getValidator();
	}

	/**
	 * @return true if a column, selector or link selector of the model is set as criterion
	 */
	@Override
	public boolean isSelectOn() {
		// A criterion counts when its edit description is enabled.
		return Stream.of(getAllColumnDescs()).anyMatch(EditDesc::isEnabled)
				|| Stream.of(getAllSelectorDescs()).anyMatch(EditDesc::isEnabled)
				|| getLinkSelectorDescs().stream().anyMatch(EditDesc::isEnabled);
	}

	// ---- store

	@Override
	public void init(int rows) {
		reset(rows, myColumnCount);
		fireTableDataChanged();
	}

	/**
	 * Keeps the first rows, e.g. when a sequential load ends early; all of them count as loaded.
	 */
	@Override
	public void resize(int rows) {
		// Only the allocated space can be kept, e.g. 100 allocated and resize(120) throws.
		if (rows > myDataSpace) {
			throw new IllegalArgumentException("can't resize " + getName() + " to " + rows + " rows, only " + myDataSpace + " allocated");
		}
		myRowCount = rows;
		// Rows inserted later go after the kept ones, so the insert index and base both equal the
		// new count.
		myInsertIndex = rows;
		myInsertBase = rows;
		// The kept rows are mapped to themselves, the rest to -1, e.g. resize(3) on a map of 5
		// gives 0,1,2,-1,-1.
		for (int i = 0; i < rows && i < myRowMap.length; i++) {
			myRowMap[i] = i;
		}
		Arrays.fill(myRowMap, Math.min(rows, myRowMap.length), myRowMap.length, -1);
		updateSwitch();
		fireTableDataChanged();
	}

	/**
	 * Takes preset rows as loaded rows; rows beyond the given data stay empty.
	 */
	@Override
	public void setData(int dataSize, Object[][] data) {
		reset(dataSize, myColumnCount);
		// Rows are copied, not shared; longer rows are cut to the column count, and missing rows
		// or cells stay as reset left them.
		for (int i = 0; i < dataSize && i < data.length; i++) {
			System.arraycopy(data[i], 0, myValue[i], 0, Math.min(data[i].length, myColumnCount));
		}
		updateSwitch();
		fireTableDataChanged();
	}

	/**
	 * Takes the rows read by the dbi, their values already converted by the columns, as loaded
	 * rows.
	 */
	@Override
	public void setRowList(List<Object[]> rowList) {
		setData(rowList.size(), rowList.toArray(new Object[0][]));
	}

	@Override
	public void loadValue(Object value, int rowIndex, int columnIndex) {
		// rowIndex indexes the store directly here, not through myRowMap, unlike isDeleted and
		// isModified.
		myValue[rowIndex][columnIndex] = getColumnDesc(columnIndex).loadValue(value);
	}

	@Override
	public String storeValue(int rowIndex, int columnIndex) {
		return getColumnDesc(columnIndex).storeValue(myValue[rowIndex][columnIndex]);
	}

	@Override
	public boolean[] getDeleted() {
		// The store's own arrays, not copies, so changes to them write through.
		return myDeleted;
	}

	@Override
	public boolean[] getInvalid() {
		return myInvalid;
	}

	@Override
	public boolean[][] getModified() {
		return myModified;
	}

	@Override
	public int getInsertIndex() {
		return myInsertIndex;
	}

	@Override
	public int getInsertBase() {
		return myInsertBase;
	}

	@Override
	public void setInsertBase(int insertBase) {
		myInsertBase = insertBase;
	}

	@Override
	public boolean isDeleted(int rowIndex) {
		// The row shown is mapped to its place in the store first.
		return myDeleted[myRowMap[rowIndex]];
	}

	@Override
	public boolean isModified(int rowIndex) {
		boolean[] modified = myModified[myRowMap[rowIndex]];
		for (int columnIndex = 0; columnIndex < myColumnCount; columnIndex++) {
			if (modified[columnIndex]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isModified(int rowIndex, int columnIndex) {
		return myModified[myRowMap[rowIndex]][columnIndex];
	}

	@Override
	public boolean isEditing() {
		return editing;
	}

	/**
	 * Editing counts as a change; the listeners hear of it only if the modified state changes.
	 */
	@Override
	public void setEditing(boolean editing, boolean fire) {
		// The state is compared before and after, so listeners hear only of a change of the
		// modified state.
		boolean modified = isModified();
		this.editing = editing;
		if (fire && modified != isModified()) {
			fireTableDataUpdated();
		}
	}

	/**
	 * A simple model shows its rows flat; it is never expanded.
	 */
	@Override
	public boolean isExpanded() {
		return false;
	}

	/**
	 * Discards the rows without reading them again; with fire, the panel is first asked whether
	 * changes are to be saved, and the listeners are informed.
	 */
	@Override
	public void makeEmpty(boolean fire) {
		ViewPanel viewPanel = getViewPanel();
		// CANCEL keeps the rows; without fire nothing is asked.
		if (fire && viewPanel != null && viewPanel.checkForSave(false) == Viewlet.SaveType.CANCEL) {
			return;
		}
		reset(0, myColumnCount);
		if (getDbi() != null) {
			getDbi().reset();
		}
		if (fire) {
			fireViewModelCleared();
			fireTableDataChanged();
		}
	}

	/**
	 * Drops the rows whose link columns hold the key of the given master row, which no longer
	 * exists; they are not deleted in the database.
	 */
	@Override
	public void removeDependentRows(int satIndex) {
		ViewSatellite satellite = getSatellite();
		int[] detailIndex = getDetailIndex();
		// Without a master satellite or a detail index no rows are dropped.
		if (satellite == null || detailIndex == null) {
			return;
		}
		Object[] keys = satellite.getKeys()[satIndex];
		int[] masterLinkIndex = satellite.getMasterLinkIndex();
		List<Integer> dependent = new ArrayList<>();
		for (int rowIndex = 0; rowIndex < myRowCount; rowIndex++) {
			boolean matches = false;
			for (int k = 0; k < masterLinkIndex.length; k++) {
				// Non-key link columns are skipped; a row matches only if every key column
				// matches, so with no key column none matches.
				if (masterLinkIndex[k] == -1) {
					continue;
				}
				matches = Objects.equals(getValue(rowIndex, detailIndex[k]), keys[masterLinkIndex[k]]);
				if (!matches) {
					break;
				}
			}
			if (matches) {
				// The store position of the row is collected, not its shown index.
				dependent.add(myRowMap[rowIndex]);
			}
		}
		if (!dependent.isEmpty()) {
			removeRows(dependent.stream().mapToInt(Integer::intValue).toArray(), true);
		}
	}

	/**
	 * Reads a cell again from the database; the other cells of the row keep their values and
	 * marks.
	 */
	@Override
	public void refresh(int rowIndex, int columnIndex) throws IOException {
		int valueIndex = myRowMap[rowIndex];
		// Copies taken before the row is read again, since refreshRow replaces all of its cells.
		Object[] values = myValue[valueIndex].clone();
		boolean[] modified = myModified[valueIndex].clone();
		try {
			refreshRow(rowIndex);
		} catch (IllegalStateException failure) {
			// The failure of the reread is passed on as an IOException.
			throw new IOException("can't refresh " + getName() + " at row " + rowIndex, failure);
		}
		// Only the requested cell takes the reread value and loses its modified mark; the other
		// cells get back their values and marks.
		values[columnIndex] = myValue[valueIndex][columnIndex];
		modified[columnIndex] = false;
		myValue[valueIndex] = values;
		myModified[valueIndex] = modified;
		// Recomputed over all rows, since clearing one mark may leave no modified row.
		myMod = IntStream.range(0, myRowCount).anyMatch(this::isModified);
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	// ---- saving

	@Override
	public void store() throws Exception {
		store(true, true, true);
	}

	@Override
	public void rollback() {
		XCNFDataSource dataSource = getViewContext().getDataSource();
		if (dataSource != null) {
			// Without a data source nothing is rolled back.
			dataSource.rollback();
		}
	}

	/**
	 * Updates the columns of the row with the given key in the tables of the view, then shows the
	 * values in the row without marking it modified.
	 */
	@Override
	public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException {
		int[] keyIndizes = getKeyIndizes();
		int row = resolveKeys(rowIndex, key);
		for (AccessDesc accessDesc : getAccessDescs()) {
			int[] writable = accessDesc.getIndex();
			StringBuilder sql = new StringBuilder("update ");
			if (accessDesc.getDbSchema() != null) {
				sql.append(accessDesc.getDbSchema()).append('.');
			}
			sql.append(accessDesc.getDbTable()).append(" set ");
			List<Object> bindings = new ArrayList<>();
			for (int k = 0; k < columnIndex.length; k++) {
				int column = columnIndex[k];
				// Each table of the view updates only the given columns it can write, in a
				// statement of its own.
				if (IntStream.of(writable).noneMatch(index -> index == column)) {
					continue;
				}
				if (!bindings.isEmpty()) {
					sql.append(',');
				}
				// A column without a db column is written under its name.
				sql.append(dbColumnOf(column)).append("=?");
				bindings.add(value[k]);
			}
			if (bindings.isEmpty()) {
				// A table with none of the given columns gets no statement.
				continue;
			}
			sql.append(" where ");
			int[] pkIndex = accessDesc.getPkIndex();
			for (int i = 0; i < pkIndex.length; i++) {
				int pkColumn = pkIndex[i];
				int keyPosition = IntStream.range(0, keyIndizes.length).filter(position -> keyIndizes[position] == pkColumn).findFirst().orElse(-1);
				// The key value comes from the given key if the primary key column is among the
				// key columns, else from the resolved row, else null.
				Object pkValue = keyPosition != -1 && keyPosition < key.length ? key[keyPosition] : row == -1 ? null : getValue(row, pkColumn);
				if (i > 0) {
					sql.append(" and ");
				}
				sql.append(dbColumnOf(pkColumn));
				if (pkValue == null) {
					// E.g. "update S.T set A=?,B=? where ID=? and SUB is null"; a null key value
					// can't be bound as =?.
					sql.append(" is null");
				} else {
					sql.append("=?");
					bindings.add(pkValue);
				}
			}
			SqlExecutor.executeCmd(getViewContext(), sql.toString(), bindings.toArray());
		}
		// With row -1 the database is still updated, but no loaded row shows the values.
		if (row != -1) {
			// Values are shown without marking the row modified, as they are already saved.
			ViewModels.silentSetValues(this, row, columnIndex, value);
		}
	}

	private String dbColumnOf(int columnIndex) {
		AbstractColumnDesc columnDesc = getColumnDesc(columnIndex);
		return columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
	}

	// ---- query

	/**
	 * The query of the dbi with the where term of the current criteria, as a refresh would load
	 * the rows; without dbi the stored query of the view.
	 */
	@Override
	public ViewQuery getSelectQuery(boolean orderBy) {
		Dbi dbi = getDbi();
		if (dbi == null) {
			// Without a dbi, the view's stored query, or an empty query if there is none.
			return new SimpleViewQuery(myViewDesc == null ? "" : Strings.nullToEmpty(myViewDesc.getQuery()));
		}
		// The loaded criteria are put back in finally, so building this query never changes what a
		// refresh loads.
		Condition loadedWhereUsr = dbi.getWhereUsr();
		try {
			dbi.setWhereUsr(buildWhereUsr(Condition.of(), false));
			return dbi.buildQuery(this, orderBy, false);
		} finally {
			dbi.setWhereUsr(loadedWhereUsr);
		}
	}

	/**
	 * The link condition is built once per selection of master rows.
	 */
	@Override
	public Condition getLinkSql() {
		// Cached until setMasterModel drops it for a new master.
		if (myLastLinkSql == null) {
			myLastLinkSql = ViewModels.linkConditionOf(this);
		}
		return myLastLinkSql;
	}

	// ---- master

	@Override
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
		if (myMaster != null) {
			// The old satellite stops watching its master before it is replaced.
			myMaster.deregister();
		}
		myLastLinkSql = null;
		myMasterModel = masterModel;
		// a model without master, e.g. the dialog of a new row, has no satellite of it
		myMaster = masterModel == null ? null : new SimpleViewSatellite(masterModel, -1, this);
		if (myMaster != null) {
			myMaster.register();
		}
		setLinkDesc(linkDesc);
		// Only a link with columns sets up the detail indexes; the copy keeps the sort index from
		// later changes of myDetailIndex.
		if (linkDesc != null && linkDesc.linkColumn.length > 0) {
			initializeMasterDetailIndiciesWith(linkDesc.linkColumn);
			// the rows are sorted by the order of their master rows along the link columns
			mySortDetailIndex = myDetailIndex.clone();
		}
	}

	// ---- access control

	/**
	 * A new row needs an editable model and a master row that is saved; under access control the
	 * insert expression of the view must allow it, and a row whose agent comes from the master
	 * needs the user's key there.
	 */
	@Override
	public boolean canInsert(boolean accessControl) {
		if (!isEditEnabled()) {
			return false;
		}
		// The master satellite can forbid rows for its master rows, e.g. an unsaved master.
		if (myMaster != null && !myMaster.canInsert()) {
			return false;
		}
		// Nothing is checked without access control, without a view description, with the ignore
		// right or for a super user.
		if (!accessControl || !isAccessChecked()) {
			return true;
		}
		// With key type 3 an insert is allowed unless an expression {i...} denies it.
		if (myViewDesc.getKeyType() == 3) {
			return hasDipAccess('i') ? evaluateDipAccess(DIP_INSERT, -1) : true;
		}
		if (myViewDesc.getAgentColumn() != null) {
			initAccessControl();
			// Only an agent taken from the master is checked for inserts; a null agent allows
			// them.
			if (agentControlled && externalAgent) {
				Integer agent = getExternalAgent();
				return agent == null || agent == AgentType.getKey(getViewContext(), myViewDesc.getKeyType());
			}
		}
		return true;
	}

	/**
	 * A row may be deleted in an editable model; under access control the delete expression of
	 * the view must allow it, or the agent of the row must be the user's key.
	 */
	@Override
	public boolean canDelete(int rowIndex) {
		// Out-of-range rows are never deletable.
		if (!isEditEnabled() || rowIndex < 0 || rowIndex >= myRowCount) {
			return false;
		}
		// A new row isn't saved yet, so it may always be removed.
		if (!isAccessChecked() || isNew(rowIndex)) {
			return true;
		}
		if (myViewDesc.getKeyType() == 3) {
			return hasDipAccess('d') ? evaluateDipAccess(DIP_DELETE, rowIndex) : true;
		}
		if (myViewDesc.getAgentColumn() != null) {
			initAccessControl();
			if (agentControlled) {
				// An agent-controlled view without an agent column denies every delete.
				if (myAgentIndex == -1) {
					return false;
				}
				// The agent comes from the master when external, else from the row's own agent
				// column.
				Integer agent = externalAgent ? getExternalAgent() : (Integer) getValueAt(rowIndex, myAgentIndex);
				return agent == null || agent == AgentType.getKey(getViewContext(), myViewDesc.getKeyType());
			}
		}
		return true;
	}

	private boolean isAccessChecked() {
		return myViewDesc != null && !myViewDesc.hasIgnoreAcRight() && !ViewContexts.isSuperUser(getViewContext());
	}

	private boolean hasDipAccess(char type) {
		// The access expressions are held in the agent column text, e.g. "{d" marks a delete
		// expression.
		return Strings.nullToEmpty(myViewDesc.getAgentColumn()).contains("{" + type);
	}

	/**
	 * Evaluates an access expression; an integer result allows for values other than 0, a boolean
	 * result as it is, anything else and a failure deny.
	 */
	private boolean evaluateDipAccess(int type, int rowIndex) {
		try {
			makeDipAccess(type, rowIndex, -1);
			// An insert has no row; the other checks evaluate for the whole given row, column -1.
			if (type != DIP_INSERT) {
				myDipAccess[type].params.setColumn(-1);
				myDipAccess[type].params.setRow(rowIndex);
			}
			DipValue result = myDipAccess[type].node.evaluate(myDipAccess[type].params);
			Object value = result.getValue();
			if (value instanceof Integer integer) {
				return integer != 0;
			}
			// null and any other type deny; a DipException throws IllegalStateException.
			return value instanceof Boolean bool && bool;
		} catch (DipException failure) {
			throw new IllegalStateException("access check of " + getName() + " failed", failure);
		}
	}

	// ---- sorting

	/**
	 * Rows can be moved up and down when the model has a sort column and may be edited.
	 */
	@Override
	public boolean canSort() {
		// -1 means the model has no sort column.
		return mySortIndex != -1 && isEditEnabled();
	}

	@Override
	public boolean canCtrlSort(int columnIndex) {
		// Only columns with a registered list or model have a special order.
		return sortLists.containsKey(columnIndex) || sortModels.containsKey(columnIndex);
	}

	/**
	 * Sorts stably by the special order of the column if it has one, else by its values.
	 *
	 * @return false, since the rows are sorted
	 */
	@Override
	public boolean sort(int columnIndex, boolean ascending) {
		Object[] sortList = sortLists.get(columnIndex);
		SortModel sortModel = sortModels.get(columnIndex);
		if (sortList != null) {
			sort(columnIndex, ascending, sortList);
		} else if (sortModel != null) {
			sort(columnIndex, ascending, sortModel.model, sortModel.columnIndex);
		} else {
			sortComplex(columnIndex, ascending);
			// The special orders update and fire in sortRows; this path has to do it here.
			updateSwitch();
			fireTableDataChanged();
		}
		// Always false, whichever order was used.
		return false;
	}

	@Override
	public void setSortList(int columnIndex, Object[] list) {
		// The list is kept, not copied, and replaces an earlier one of the column.
		sortLists.put(columnIndex, list);
	}

	@Override
	public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
		sortModels.put(columnIndex, new SortModel(model, modelColumnIndex));
	}

	/**
	 * Sorts by the position of the values in the list; values not in it come last.
	 */
	@Override
	public void sort(int columnIndex, boolean ascending, Object[] list) {
		List<Object> order = Arrays.asList(list);
		// Position in the list, -1 if absent, e.g. the list {"B","A"} puts rows with B before rows
		// with A.
		sortRows(row -> order.indexOf(getValueAt(row, columnIndex)), ascending);
	}

	/**
	 * Sorts by the first row of the model holding the value in its column; values not in it come
	 * last.
	 */
	@Override
	public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
		sortRows(row -> TableModels.findRowByValue(model, modelColumnIndex, getValueAt(row, columnIndex)), ascending);
	}

	/**
	 * Sorts by the order of the given rows of the model whose columns hold the values of the
	 * columns of a row; rows matching none come last.
	 */
	@Override
	public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
		sortRows(row -> {
			// The first selected row that matches gives the position, counted in selected, not in
			// the model.
			for (int position = 0; position < selected.length; position++) {
				int modelRow = selected[position];
				if (IntStream.range(0, columnIndex.length)
						.allMatch(k -> Objects.equals(getValueAt(row, columnIndex[k]), model.getValueAt(modelRow, modelColumnIndex[k])))) {
					return position;
				}
			}
			return -1;
		}, ascending);
	}

	/**
	 * Orders the rows stably by a position, -1 meaning none, which comes last in both directions.
	 */
	private void sortRows(IntFunction<Integer> positionOfRow, boolean ascending) {
		int[] positions = new int[myRowCount];
		for (int row = 0; row < myRowCount; row++) {
			positions[row] = positionOfRow.apply(row);
		}
		// -1 becomes MAX_VALUE ascending and MIN_VALUE before reversing, so it is last either way;
		// e.g. positions 2,-1,0 give the order 0,2,-1 ascending and 2,0,-1 descending.
		Comparator<Integer> byPosition = Comparator.comparingInt(row -> positions[row] == -1 ? Integer.MAX_VALUE : positions[row]);
		if (!ascending) {
			byPosition = Comparator.comparingInt(row -> positions[row] == -1 ? Integer.MIN_VALUE : positions[row]);
			byPosition = byPosition.reversed();
		}
		Integer[] rows = IntStream.range(0, myRowCount).boxed().toArray(Integer[]::new);
		// Arrays.sort on objects is stable, so rows of equal position keep their current order.
		Arrays.sort(rows, byPosition);
		// Cloned so map entries beyond the row count stay as they were.
		int[] rowMap = myRowMap.clone();
		for (int i = 0; i < rows.length; i++) {
			// rows[i] is a shown index, mapped through the old map to its store position.
			rowMap[i] = myRowMap[rows[i]];
		}
		myRowMap = rowMap;
		updateSwitch();
		fireTableDataChanged();
	}

	// ---- paste

	/**
	 * Appends a row per source row, taking the values of the source columns into the destination
	 * columns, converted by the columns of this model. Under access control nothing is pasted
	 * without the right to insert, and only editable cells take values, unless it is bypassed.
	 */
	@Override
	public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {
		// Bypassing drops both the insert check and the check of editable cells.
		boolean checked = accessControl && !bypassAccCtrl;
		if (checked && !canInsert(true)) {
			return new int[0];
		}
		// A null selection pastes all source rows.
		int[] srcRows = selected != null ? selected : IntStream.range(0, srcModel.getRowCount()).toArray();
		int[] result = new int[srcRows.length];
		for (int i = 0; i < srcRows.length; i++) {
			// Every source row gets a new row, even if none of its columns can be taken.
			int row = insertRow();
			result[i] = row;
			// Pairs beyond the shorter index array and negative indexes are skipped.
			for (int k = 0; k < srcIndex.length && k < dstIndex.length; k++) {
				int dstColumn = dstIndex[k];
				if (srcIndex[k] < 0 || dstColumn < 0 || (checked && !isCellEditable(row, dstColumn))) {
					continue;
				}
				Object value = srcModel.getValueAt(srcRows[i], srcIndex[k]);
				// Converted by the destination column, as for values typed in.
				setValue(getColumnDesc(dstColumn).transform(value), row, dstColumn);
			}
		}
		return result;
	}

	private static final class SortModel {

		final ViewModel model;
		final int columnIndex;

		SortModel(ViewModel model, int columnIndex) {
			this.model = model;
			this.columnIndex = columnIndex;
		}
	}
}
