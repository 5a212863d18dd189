package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import javax.swing.table.TableModel;

import xcnf.core.Wrapper;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.Variables;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.validator.Validator;

/**
 * The model of a view: the rows of its query, their changes until they are saved, the
 * descriptions of its columns and selectors, and its link to a master model.
 *
 * <p>Rows are addressed by the row index of this model. A model may wrap another one (a filter
 * model shows a part of the rows of its base model); {@link #getBaseModel()} and
 * {@link #getBaseRow(int)} lead to the rows of the wrapped model. The value arrays
 * ({@link #getData()}, {@link #getModified()}, ...) are indexed by value index, see
 * {@link #getValueIndex(int)}.
 */
public interface ViewModel extends DataModel, Wrapper {

	// ---- context, description and set-up

	void setViewContext(ViewContext ctx);

	/**
	 * Takes the parameters of the model type of the view description.
	 */
	void parseParams(String params);

	/**
	 * Called right after the model is created, before the view description is set.
	 */
	void preInit();

	/**
	 * Called after the model is set up and loaded.
	 */
	void configure();

	ViewDesc getViewDesc();

	void setViewDesc(ViewDesc viewDesc);

	/**
	 * @return the name of the view, or null without view description
	 */
	String getName();

	/**
	 * @return the title of the view, with the title of the link and a mark when modified
	 */
	String getCurrentTitle();

	Dbi getDbi();

	/**
	 * SequentialViewModelAdapter sets the retrieval size of a sequential dbi before it hands the
	 * dbi on.
	 */
	void setDbi(Dbi dbi);

	AbstractColumnDesc getColumnDesc(int columnIndex);

	AbstractColumnDesc[] getAllColumnDescs();

	void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs);

	void addColumns(AbstractColumnDesc[] addCds);

	/**
	 * Removes the last columns; -1 removes all of them.
	 */
	void removeColumns(int rem);

	SelectorDesc getSelectorDesc(int selectorIndex);

	SelectorDesc[] getAllSelectorDescs();

	void setSelectorDesc(SelectorDesc[] selectorDescs);

	void addLinkSelectorDesc(SelectorDesc selectorDesc);

	List<SelectorDesc> getLinkSelectorDescs();

	void clearLinkSelectorDescs();

	/**
	 * @return the descriptions of the tables the rows are written to
	 */
	AccessDesc[] getAccessDescs();

	Validator getValidator();

	ViewPanel getViewPanel();

	void setViewPanel(ViewPanel parent);

	boolean isCaseSensitive();

	void setCaseSensitive(boolean caseSensitive);

	boolean isShowDeletedRows();

	void setShowDeletedRows(boolean showDeletedRows);

	void setEditable(boolean editable);

	void setMultipleEdit(boolean mode);

	boolean isSelectOn();

	void enableChecks(boolean enabled);

	/**
	 * @return true if the row may be selected in a table
	 */
	boolean isSelectable(int rowIndex);

	// ---- query and loading

	/**
	 * Sets the where term of a model that has no query of its own.
	 */
	void setWhere(String whereTerm);

	/**
	 * Combines the user, link, selector and program conditions to the where condition of the
	 * query.
	 *
	 * @param whereTerm the program condition, may be null
	 * @param whereTermOnly true to use only the user and program condition and the OR-selectors
	 */
	Condition buildWhereUsr(Condition whereTerm, boolean whereTermOnly);

	/**
	 * @return the query that would load the rows of the model
	 */
	ViewQuery getSelectQuery(boolean orderBy);

	/**
	 * @return the variables of the query, by name
	 */
	Supplier<Map<String, Variable>> getVariableMapSupplier();

	/**
	 * @return the value of a query parameter
	 */
	Optional<Object> getParameterValue(String name);

	/**
	 * Sets the value of a query parameter.
	 *
	 * @return the value held before
	 */
	Optional<Object> putParameterValue(String name, Object value);

	/**
	 * Runs the query with the given condition and loads the rows.
	 */
	void refresh(Condition whereTerm) throws IOException;

	void refresh() throws IOException;

	/**
	 * Like {@link #refresh(Condition)}, with only the user and program condition.
	 */
	void refreshByTerm(Condition whereTerm) throws IOException;

	/**
	 * Runs the query at the dbi, without loading the rows.
	 */
	void refreshDbi(boolean fire, Condition whereTerm, boolean whereTermOnly) throws SQLException;

	/**
	 * Loads the rows queried by the dbi.
	 */
	void loadFromDbi(boolean fire);

	/**
	 * Loads and informs the listeners.
	 */
	default void loadFromDbi() {
		loadFromDbi(true);
	}

	/**
	 * Reads a cell again from the database.
	 */
	void refresh(int rowIndex, int columnIndex) throws IOException;

	/**
	 * Reads a row again from the database.
	 */
	void refreshRow(int rowIndex);

	/**
	 * Reloads the rows for the current master rows.
	 */
	void refreshLink();

	/**
	 * Discards all rows.
	 */
	void clear();

	/**
	 * Discards all rows after asking the panel whether changes are to be saved.
	 */
	void makeEmpty(boolean fire);

	/**
	 * Prepares an empty store for the given number of rows.
	 */
	void init(int rows);

	/**
	 * Cuts the rows down to the given number.
	 */
	void resize(int rows);

	/**
	 * GridColumnModel passes the number of rows of data as dataSize.
	 */
	void setData(int dataSize, Object[][] data);

	void setRowList(List<Object[]> rowList);

	/**
	 * Stores a value read from the database, converted by its column, at a value index.
	 */
	void loadValue(Object value, int rowIndex, int columnIndex);

	/**
	 * @return the value at a value index as SQL literal
	 */
	String storeValue(int rowIndex, int columnIndex);

	/**
	 * Rebuilds the rows shown, e.g. after the rows of the base model changed.
	 */
	void remap(boolean fire);

	// ---- values and changes

	Object getValue(int rowIndex, int columnIndex);

	/**
	 * Sets a value and marks the cell modified if it changes.
	 */
	void setValue(Object value, int rowIndex, int columnIndex);

	/**
	 * Sets a value without marking the cell modified.
	 */
	void silentSetValue(Object value, int rowIndex, int columnIndex);

	/**
	 * Sets a value without any mark or event.
	 */
	void setVal(Object value, int rowIndex, int columnIndex);

	void setModified(boolean mod, int row, int column);

	boolean isNew(int rowIndex);

	boolean isModified(int rowIndex);

	boolean isModified(int row, int column);

	boolean isDeleted(int rowIndex);

	boolean isEditing();

	/**
	 * Like the other value arrays, indexed by value index, not by row index.
	 */
	boolean[] getDeleted();

	boolean[] getInvalid();

	boolean[][] getModified();

	Object[][] getData();

	/**
	 * @return the value index after the last row
	 */
	int getInsertIndex();

	/**
	 * @return the first value index of the rows inserted since the last save
	 */
	int getInsertBase();

	void setInsertBase(int insertBase);

	/**
	 * @return the value index of a row
	 */
	int getValueIndex(int rowIndex);

	/**
	 * @return the row of a value index, or -1 if it is not shown
	 */
	int getRowIndex(int valueIndex);

	void copyKeyValues(int valueIndex);

	void resetInserted();

	void resetModified();

	// ---- rows

	int insertRow();

	/**
	 * Inserts a row linked to the given master row (-1 for the selected master rows).
	 *
	 * @return the new row
	 */
	int insertRow(int linkRowIndex);

	/**
	 * Inserts one row per selected master row.
	 *
	 * @return the new rows
	 */
	List<Integer> insertRowsForMasterSelection();

	/**
	 * Shows a deleted row again, found by a key value.
	 */
	int restoreRow(int keyIndex, Object key);

	void deleteRow(int rowIndex);

	void deleteRows(int[] rowIndex);

	/**
	 * Drops the given value indices and all deleted rows from the store.
	 */
	void removeRows(int[] selected, boolean fire);

	/**
	 * Removes the rows that depend on a master row that no longer exists.
	 */
	void removeDependentRows(int satIndex);

	/**
	 * Appends the rows of another model.
	 */
	void insertModel(ViewModel model);

	/**
	 * Pastes rows of another table model.
	 *
	 * @return the new rows
	 */
	int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl);

	boolean canInsert(boolean accessControl);

	boolean canDelete(int rowIndex);

	void setRowInitializationEnabled(boolean enabled);

	boolean isRowInitalizationEnabled();

	RowInitializer getRowInitializer();

	// ---- saving

	/**
	 * Writes the changes to the database, takes them as saved and commits if asked.
	 */
	void save(boolean commit) throws Exception;

	/**
	 * Writes all changes to the database without taking them as saved.
	 */
	void store() throws Exception;

	void store(boolean ins, boolean upd, boolean del) throws Exception;

	/**
	 * Takes the current state as the saved one.
	 */
	default void confirm() {
		confirm(unused -> {
			// nothing to do before the listeners are informed
		});
	}

	void commit();

	void rollback();

	/**
	 * Writes values of a row, found by its key, directly to the database.
	 */
	void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException;

	// ---- keys

	int[] getKeyIndizes();

	/**
	 * The indices of the columns forming the key. GridColumnModel keys its rows by NAME.
	 */
	void setKeys(int[] idKey);

	Object[] getKeys(int rowIndex);

	/**
	 * @return the key values at a value index
	 */
	Object[] getDbiKey(int rowIndex);

	/**
	 * @return the row holding the keys, tried first at rowIndex, or -1
	 */
	int resolveKeys(int rowIndex, Object[] keys);

	// ---- wrapping and copies

	ViewModel getBaseModel();

	int getBaseRow(int rowIndex);

	/**
	 * @return the row of this model showing a row of the base model, or -1
	 */
	int getInverseRow(int baseRow);

	void setParentModel(ViewModel model);

	ViewModel makeClone();

	ViewModel copy(int[] sel, boolean simple);

	ViewModel copy(int[] sel, SimpleViewModel newModel);

	// ---- master and detail

	void setMasterModel(ViewModel masterModel, LinkDesc linkDesc);

	void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc);

	/**
	 * @return the base model of the master, or null
	 */
	ViewModel getMasterModel();

	/**
	 * @return the master model as it was set, or null
	 */
	ViewModel getM();

	ViewSatellite getSatellite();

	LinkDesc getLinkDesc();

	int[] getMasterIndex();

	/**
	 * SimpleRowInitializer takes the columns listed here as link columns; null means none.
	 */
	int[] getDetailIndex();

	void setMasterRow(int masterRow);

	void setMasterRows(int[] masterRow);

	/**
	 * Takes the rows selected in the panel of the master model.
	 */
	void setMasterRows();

	int getMasterBaseRow();

	int getLinkedBaseRowCount();

	/**
	 * The condition restricting the rows to those of the selected master rows: for each master
	 * row the detail link columns equal the values of the master link columns, the rows joined by
	 * OR. Without master or link columns it is the empty condition, with no master row selected
	 * no row satisfies it.
	 *
	 * @return see description
	 */
	default Condition getLinkSql() {
		// Built by ViewModels.linkConditionOf, so an implementation gets the condition described
		// above unless it overrides this.
		return ViewModels.linkConditionOf(this);
	}

	// ---- sorting

	boolean canSort();

	/**
	 * SortGridColumnModel lets SORT_CTRL be edited only where this returns true.
	 */
	boolean canCtrlSort(int columnIndex);

	boolean sort(int columnIndex, boolean ascending);

	/**
	 * @param ctrl true to sort within the order of the columns sorted before
	 * @param passThrough true to sort the base model
	 */
	boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough);

	/**
	 * Sorts by the position of the values in a list.
	 */
	void sort(int columnIndex, boolean ascending, Object[] list);

	/**
	 * Sorts by the position of the values in a column of another model.
	 */
	void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex);

	/**
	 * Sorts by the order of the given rows of another model, matched by column values.
	 */
	void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected);

	void setSortList(int columnIndex, Object[] list);

	void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex);

	/**
	 * Restores the order in which the rows were loaded.
	 */
	void revertSort();

	/**
	 * Sorts the rows by the order of the master rows.
	 */
	boolean linkSort();

	void setNullFirst(boolean nullFirst);

	/**
	 * Sets the column that holds the order of the rows.
	 */
	void setSortColumn(String columnName, boolean detailOnly);

	int getSortIndex();

	/**
	 * Renumbers the sort column.
	 */
	void adjustSortColumn();

	int upElement(int modelRowIndex);

	int downElement(int modelRowIndex);

	void exchangeRows(int rowIndex1, int rowIndex2);

	void setExpanded(boolean expanded);

	boolean isExpanded();

	// ---- rendering

	Color getTableColor(int rowIndex, int columnIndex);

	int getAlignment(int columnIndex);

	void setSwitchColumn(int column, Color color);

	int getSwitchColumn();

	// ---- listeners and events

	void addViewModelListener(ViewModelListener listener);

	void removeViewModelListener(ViewModelListener listener);

	/**
	 * Removes all table model and view model listeners.
	 */
	void removeAllListeners();

	/**
	 * Detaches all listeners while disabled; calls nest.
	 *
	 * @return true when the last enable attached them again
	 */
	boolean setListenersDisabled(boolean disabled);

	/**
	 * Tells the listeners that all rows may have changed.
	 */
	void fireEvent();

	/**
	 * Releases the model: removes its listeners and discards its rows.
	 */
	default void destroy() {
		// The listeners are removed first, so discarding the rows reaches none of them.
		removeAllListeners();
		clear();
	}

	/**
	 * Gives the operations that a model without own handling answers alike: every row may be
	 * selected, an empty value is rejected only where the cell must not stay empty, the variables come from the annotations of the view, the tables written to are
	 * those of the view description, a base row is shown as itself, sorting within other columns
	 * is not offered, and inserted rows are taken as saved by moving the insert base.
	 */
	interface ViewModelAdapter extends ViewModel {

		@Override
		default boolean isSelectable(int rowIndex) {
			return true;
		}

		@Override
		default Supplier<Map<String, Variable>> getVariableMapSupplier() {
			// The map is built anew on every call of the supplier. Without view description it
			// comes from an empty list of annotations.
			return () -> Variables.variableMapOf(getViewDesc() == null ? List.of() : getViewDesc().getAnnotations());
		}

		@Override
		default AccessDesc[] getAccessDescs() {
			// Without view description a new empty array is returned, never null.
			return getViewDesc() == null ? new AccessDesc[0] : getViewDesc().getAccessDescs();
		}

		@Override
		default int getInverseRow(int baseRow) {
			// A model that wraps no other shows each base row at its own index.
			return baseRow;
		}

		/**
		 * A cell that must not stay empty rejects null; every other value passes, since the
		 * column has checked it before.
		 */
		@Override
		default String checkValueAt(Object value, int rowIndex, int columnIndex) {
			// The message names the column by its label.
			if (value == null && isNotNull(rowIndex, columnIndex)) {
				return "Die Spalte '" + getColumnDesc(columnIndex).getColumnLabel() + "' muss einen Wert haben.";
			}
			return null;
		}

		@Override
		default boolean canCtrlSort(int columnIndex) {
			// No column offers a special sort order, so a SortGridColumnModel for such a model
			// keeps every SORT_CTRL cell read only.
			return false;
		}

		@Override
		default void resetInserted() {
			// The rows from the insert base up to the insert index count as inserted. Moving the
			// base to the index empties that range: base 10 and index 13 mean three new rows,
			// afterwards base 13 means none.
			setInsertBase(getInsertIndex());
		}
	}
}
