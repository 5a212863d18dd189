/*
 * Turns one view model into a pass-through for another. Every ViewModel and table model call made
 * on an instance goes unchanged to the model that delegate() returns, and that model's result or
 * exception comes back as is. delegate() is asked again on each call, so a subclass that changes
 * what it returns sends the very next call to the new model. The class holds no state of its own:
 * rows, columns, listeners and parameter values all live in the delegate. The delegate's calls on
 * itself do not pass through the forwarder, so overriding a method here does not change how the
 * delegate behaves internally.
 */
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import xcnf.core.Wrapper;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.validator.Validator;

/**
 * A view model that passes every call to another view model, its {@link #delegate() delegate};
 * subclasses override the calls they handle themselves. The delegate counts as the wrapped
 * instance.
 */
public abstract class ForwardingViewModel implements ViewModel {

	/**
	 * @return the model the calls are passed to
	 */
	protected abstract ViewModel delegate();

	/**
	 * Reports the delegate as the wrapped instance. Optional.of rejects null, so if delegate()
	 * returns null this throws NullPointerException instead of giving an empty Optional. With
	 * SimpleForwardingViewModel the delegate is checked at construction, so the result always
	 * holds a model.
	 */
	@Override
	public Optional<Wrapper> getWrappedInstance() {
		return Optional.of(delegate());
	}

	/**
	 * The context is stored by the delegate, and getViewContext further down reads it back from
	 * there, so the two agree as long as a subclass overrides neither.
	 */
	@Override
	public void setViewContext(ViewContext ctx) {
		delegate().setViewContext(ctx);
	}

	/**
	 * Parameter parsing, pre-initialisation and configuration all run in the delegate, in whatever
	 * order the caller uses; the forwarder adds no steps before or after them.
	 */
	@Override
	public void parseParams(String params) {
		delegate().parseParams(params);
	}

	@Override
	public void preInit() {
		delegate().preInit();
	}

	@Override
	public void configure() {
		delegate().configure();
	}

	/**
	 * The view description is read from and written to the delegate, so a change made through the
	 * forwarder is also seen by anyone holding the delegate directly.
	 */
	@Override
	public ViewDesc getViewDesc() {
		return delegate().getViewDesc();
	}

	@Override
	public void setViewDesc(ViewDesc viewDesc) {
		delegate().setViewDesc(viewDesc);
	}

	@Override
	public String getName() {
		return delegate().getName();
	}

	@Override
	public String getCurrentTitle() {
		return delegate().getCurrentTitle();
	}

	@Override
	public Dbi getDbi() {
		return delegate().getDbi();
	}

	@Override
	public void setDbi(Dbi dbi) {
		delegate().setDbi(dbi);
	}

	/**
	 * Column indices are the delegate's own. No column mapping is added here, so getColumnDesc,
	 * getColumnCount and getColumnName all describe the same columns.
	 */
	@Override
	public AbstractColumnDesc getColumnDesc(int columnIndex) {
		return delegate().getColumnDesc(columnIndex);
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs() {
		return delegate().getAllColumnDescs();
	}

	@Override
	public void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs) {
		delegate().setColumnDesc(ctx, columnDescs);
	}

	/**
	 * Adding and removing columns changes the delegate's column set, and the table model calls
	 * below then report that new set.
	 */
	@Override
	public void addColumns(AbstractColumnDesc[] addCds) {
		delegate().addColumns(addCds);
	}

	@Override
	public void removeColumns(int rem) {
		delegate().removeColumns(rem);
	}

	/**
	 * Selector descriptions, including link selectors, are kept by the delegate; clearing them
	 * here clears them for every holder of the delegate.
	 */
	@Override
	public SelectorDesc getSelectorDesc(int selectorIndex) {
		return delegate().getSelectorDesc(selectorIndex);
	}

	@Override
	public SelectorDesc[] getAllSelectorDescs() {
		return delegate().getAllSelectorDescs();
	}

	@Override
	public void setSelectorDesc(SelectorDesc[] selectorDescs) {
		delegate().setSelectorDesc(selectorDescs);
	}

	@Override
	public void addLinkSelectorDesc(SelectorDesc selectorDesc) {
		delegate().addLinkSelectorDesc(selectorDesc);
	}

	@Override
	public List<SelectorDesc> getLinkSelectorDescs() {
		return delegate().getLinkSelectorDescs();
	}

	@Override
	public void clearLinkSelectorDescs() {
		delegate().clearLinkSelectorDescs();
	}

	@Override
	public AccessDesc[] getAccessDescs() {
		return delegate().getAccessDescs();
	}

	@Override
	public Validator getValidator() {
		return delegate().getValidator();
	}

	@Override
	public ViewPanel getViewPanel() {
		return delegate().getViewPanel();
	}

	@Override
	public void setViewPanel(ViewPanel parent) {
		delegate().setViewPanel(parent);
	}

	/**
	 * Flags such as case sensitivity, showing deleted rows, editability and checks are set on the
	 * delegate and read back from it; the forwarder keeps no copy that could drift.
	 */
	@Override
	public boolean isCaseSensitive() {
		return delegate().isCaseSensitive();
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		delegate().setCaseSensitive(caseSensitive);
	}

	@Override
	public boolean isShowDeletedRows() {
		return delegate().isShowDeletedRows();
	}

	@Override
	public void setShowDeletedRows(boolean showDeletedRows) {
		delegate().setShowDeletedRows(showDeletedRows);
	}

	@Override
	public void setEditable(boolean editable) {
		delegate().setEditable(editable);
	}

	@Override
	public void setMultipleEdit(boolean mode) {
		delegate().setMultipleEdit(mode);
	}

	@Override
	public boolean isSelectOn() {
		return delegate().isSelectOn();
	}

	@Override
	public void enableChecks(boolean enabled) {
		delegate().enableChecks(enabled);
	}

	/**
	 * Row indices passed in here are the delegate's indices, since the forwarder inserts no row
	 * mapping.
	 */
	@Override
	public boolean isSelectable(int rowIndex) {
		return delegate().isSelectable(rowIndex);
	}

	@Override
	public void setWhere(String whereTerm) {
		delegate().setWhere(whereTerm);
	}

	/**
	 * The condition is built by the delegate from its own state, so where terms set through
	 * setWhere and read by getSelectQuery stay within one model.
	 */
	@Override
	public Condition buildWhereUsr(Condition whereTerm, boolean whereTermOnly) {
		return delegate().buildWhereUsr(whereTerm, whereTermOnly);
	}

	@Override
	public ViewQuery getSelectQuery(boolean orderBy) {
		return delegate().getSelectQuery(orderBy);
	}

	@Override
	public Supplier<Map<String, Variable>> getVariableMapSupplier() {
		return delegate().getVariableMapSupplier();
	}

	/**
	 * Parameter values go to the delegate. A value put through the forwarder is seen when the
	 * delegate is read directly, and putParameterValue returns the value the delegate held before.
	 */
	@Override
	public Optional<Object> getParameterValue(String name) {
		return delegate().getParameterValue(name);
	}

	@Override
	public Optional<Object> putParameterValue(String name, Object value) {
		return delegate().putParameterValue(name, value);
	}

	/**
	 * IOException from the delegate's refresh reaches the caller unchanged; nothing is caught or
	 * rolled back here.
	 */
	@Override
	public void refresh(Condition whereTerm) throws IOException {
		delegate().refresh(whereTerm);
	}

	@Override
	public void refresh() throws IOException {
		delegate().refresh();
	}

	@Override
	public void refreshByTerm(Condition whereTerm) throws IOException {
		delegate().refreshByTerm(whereTerm);
	}

	/**
	 * SQLException from the delegate's database refresh passes straight through, as do the fire
	 * flag and where term, unaltered.
	 */
	@Override
	public void refreshDbi(boolean fire, Condition whereTerm, boolean whereTermOnly) throws SQLException {
		delegate().refreshDbi(fire, whereTerm, whereTermOnly);
	}

	@Override
	public void loadFromDbi(boolean fire) {
		delegate().loadFromDbi(fire);
	}

	@Override
	public void loadFromDbi() {
		delegate().loadFromDbi();
	}

	@Override
	public void refresh(int rowIndex, int columnIndex) throws IOException {
		delegate().refresh(rowIndex, columnIndex);
	}

	@Override
	public void refreshRow(int rowIndex) {
		delegate().refreshRow(rowIndex);
	}

	@Override
	public void refreshLink() {
		delegate().refreshLink();
	}

	/**
	 * Clearing and emptying act on the delegate's rows; any events those calls fire come from the
	 * delegate.
	 */
	@Override
	public void clear() {
		delegate().clear();
	}

	@Override
	public void makeEmpty(boolean fire) {
		delegate().makeEmpty(fire);
	}

	@Override
	public void init(int rows) {
		delegate().init(rows);
	}

	@Override
	public void resize(int rows) {
		delegate().resize(rows);
	}

	@Override
	public void setData(int dataSize, Object[][] data) {
		delegate().setData(dataSize, data);
	}

	@Override
	public void setRowList(List<Object[]> rowList) {
		delegate().setRowList(rowList);
	}

	@Override
	public void loadValue(Object value, int rowIndex, int columnIndex) {
		delegate().loadValue(value, rowIndex, columnIndex);
	}

	@Override
	public String storeValue(int rowIndex, int columnIndex) {
		return delegate().storeValue(rowIndex, columnIndex);
	}

	@Override
	public void remap(boolean fire) {
		delegate().remap(fire);
	}

	/**
	 * Values are read and written in the delegate's data, addressed by the delegate's row and
	 * column indices.
	 */
	@Override
	public Object getValue(int rowIndex, int columnIndex) {
		return delegate().getValue(rowIndex, columnIndex);
	}

	@Override
	public void setValue(Object value, int rowIndex, int columnIndex) {
		delegate().setValue(value, rowIndex, columnIndex);
	}

	@Override
	public void silentSetValue(Object value, int rowIndex, int columnIndex) {
		delegate().silentSetValue(value, rowIndex, columnIndex);
	}

	@Override
	public void setVal(Object value, int rowIndex, int columnIndex) {
		delegate().setVal(value, rowIndex, columnIndex);
	}

	/**
	 * Modified, new and deleted state is tracked per row and cell by the delegate; getDeleted,
	 * getInvalid and getModified below return whatever arrays the delegate hands out.
	 */
	@Override
	public void setModified(boolean mod, int row, int column) {
		delegate().setModified(mod, row, column);
	}

	@Override
	public boolean isNew(int rowIndex) {
		return delegate().isNew(rowIndex);
	}

	@Override
	public boolean isModified(int rowIndex) {
		return delegate().isModified(rowIndex);
	}

	@Override
	public boolean isModified(int row, int column) {
		return delegate().isModified(row, column);
	}

	@Override
	public boolean isDeleted(int rowIndex) {
		return delegate().isDeleted(rowIndex);
	}

	@Override
	public boolean isEditing() {
		return delegate().isEditing();
	}

	@Override
	public boolean[] getDeleted() {
		return delegate().getDeleted();
	}

	@Override
	public boolean[] getInvalid() {
		return delegate().getInvalid();
	}

	@Override
	public boolean[][] getModified() {
		return delegate().getModified();
	}

	@Override
	public Object[][] getData() {
		return delegate().getData();
	}

	@Override
	public int getInsertIndex() {
		return delegate().getInsertIndex();
	}

	@Override
	public int getInsertBase() {
		return delegate().getInsertBase();
	}

	@Override
	public void setInsertBase(int insertBase) {
		delegate().setInsertBase(insertBase);
	}

	/**
	 * Conversion between row indices and value indices is the delegate's, so getValueIndex and
	 * getRowIndex here form the same pair as on the delegate.
	 */
	@Override
	public int getValueIndex(int rowIndex) {
		return delegate().getValueIndex(rowIndex);
	}

	@Override
	public int getRowIndex(int valueIndex) {
		return delegate().getRowIndex(valueIndex);
	}

	@Override
	public void copyKeyValues(int valueIndex) {
		delegate().copyKeyValues(valueIndex);
	}

	@Override
	public void resetInserted() {
		delegate().resetInserted();
	}

	@Override
	public void resetModified() {
		delegate().resetModified();
	}

	/**
	 * The returned row index comes from the delegate and refers to the delegate's rows.
	 */
	@Override
	public int insertRow() {
		return delegate().insertRow();
	}

	@Override
	public int insertRow(int linkRowIndex) {
		return delegate().insertRow(linkRowIndex);
	}

	@Override
	public List<Integer> insertRowsForMasterSelection() {
		return delegate().insertRowsForMasterSelection();
	}

	@Override
	public int restoreRow(int keyIndex, Object key) {
		return delegate().restoreRow(keyIndex, key);
	}

	/**
	 * Deleting and removing rows changes the delegate's rows; indices the caller holds for later
	 * rows may shift, exactly as on the delegate.
	 */
	@Override
	public void deleteRow(int rowIndex) {
		delegate().deleteRow(rowIndex);
	}

	@Override
	public void deleteRows(int[] rowIndex) {
		delegate().deleteRows(rowIndex);
	}

	@Override
	public void removeRows(int[] selected, boolean fire) {
		delegate().removeRows(selected, fire);
	}

	@Override
	public void removeDependentRows(int satIndex) {
		delegate().removeDependentRows(satIndex);
	}

	@Override
	public void insertModel(ViewModel model) {
		delegate().insertModel(model);
	}

	/**
	 * Pasting runs in the delegate, which receives the source model and index arrays as given and
	 * returns its own result array.
	 */
	@Override
	public int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {
		return delegate().paste(srcModel, selected, srcIndex, dstIndex, accessControl, bypassAccCtrl);
	}

	@Override
	public boolean canInsert(boolean accessControl) {
		return delegate().canInsert(accessControl);
	}

	@Override
	public boolean canDelete(int rowIndex) {
		return delegate().canDelete(rowIndex);
	}

	@Override
	public void setRowInitializationEnabled(boolean enabled) {
		delegate().setRowInitializationEnabled(enabled);
	}

	@Override
	public boolean isRowInitalizationEnabled() {
		return delegate().isRowInitalizationEnabled();
	}

	@Override
	public RowInitializer getRowInitializer() {
		return delegate().getRowInitializer();
	}

	/**
	 * save and store may throw any Exception from the delegate; it reaches the caller unchanged,
	 * with no cleanup done here.
	 */
	@Override
	public void save(boolean commit) throws Exception {
		delegate().save(commit);
	}

	@Override
	public void store() throws Exception {
		delegate().store();
	}

	@Override
	public void store(boolean ins, boolean upd, boolean del) throws Exception {
		delegate().store(ins, upd, del);
	}

	@Override
	public void confirm() {
		delegate().confirm();
	}

	@Override
	public void commit() {
		delegate().commit();
	}

	@Override
	public void rollback() {
		delegate().rollback();
	}

	@Override
	public void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException {
		delegate().storeSetValues(rowIndex, key, columnIndex, value);
	}

	/**
	 * Key column indices and key values are the delegate's, read from its rows.
	 */
	@Override
	public int[] getKeyIndizes() {
		return delegate().getKeyIndizes();
	}

	@Override
	public void setKeys(int[] idKey) {
		delegate().setKeys(idKey);
	}

	@Override
	public Object[] getKeys(int rowIndex) {
		return delegate().getKeys(rowIndex);
	}

	@Override
	public Object[] getDbiKey(int rowIndex) {
		return delegate().getDbiKey(rowIndex);
	}

	@Override
	public int resolveKeys(int rowIndex, Object[] keys) {
		return delegate().resolveKeys(rowIndex, keys);
	}

	/**
	 * Answered by the delegate, so a chain of forwarders resolves to whatever base the innermost
	 * model reports; this forwarder is returned only if the delegate names it.
	 */
	@Override
	public ViewModel getBaseModel() {
		return delegate().getBaseModel();
	}

	@Override
	public int getBaseRow(int rowIndex) {
		return delegate().getBaseRow(rowIndex);
	}

	@Override
	public int getInverseRow(int baseRow) {
		return delegate().getInverseRow(baseRow);
	}

	@Override
	public void setParentModel(ViewModel model) {
		delegate().setParentModel(model);
	}

	/**
	 * The clone is made by the delegate and is not wrapped again, so the returned model lacks this
	 * forwarder and any overrides of its subclass.
	 */
	@Override
	public ViewModel makeClone() {
		return delegate().makeClone();
	}

	/**
	 * Copies are likewise built by the delegate and returned without a forwarding layer around
	 * them.
	 */
	@Override
	public ViewModel copy(int[] sel, boolean simple) {
		return delegate().copy(sel, simple);
	}

	@Override
	public ViewModel copy(int[] sel, SimpleViewModel newModel) {
		return delegate().copy(sel, newModel);
	}

	/**
	 * The master model, link description and master rows are held by the delegate, so the
	 * master-detail link belongs to it rather than to the forwarder.
	 */
	@Override
	public void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
		delegate().setMasterModel(masterModel, linkDesc);
	}

	@Override
	public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
		delegate().setMasterModel(masterModel, masterRow, linkDesc);
	}

	@Override
	public ViewModel getMasterModel() {
		return delegate().getMasterModel();
	}

	@Override
	public ViewModel getM() {
		return delegate().getM();
	}

	@Override
	public ViewSatellite getSatellite() {
		return delegate().getSatellite();
	}

	@Override
	public LinkDesc getLinkDesc() {
		return delegate().getLinkDesc();
	}

	@Override
	public int[] getMasterIndex() {
		return delegate().getMasterIndex();
	}

	@Override
	public int[] getDetailIndex() {
		return delegate().getDetailIndex();
	}

	@Override
	public void setMasterRow(int masterRow) {
		delegate().setMasterRow(masterRow);
	}

	@Override
	public void setMasterRows(int[] masterRow) {
		delegate().setMasterRows(masterRow);
	}

	@Override
	public void setMasterRows() {
		delegate().setMasterRows();
	}

	@Override
	public int getMasterBaseRow() {
		return delegate().getMasterBaseRow();
	}

	@Override
	public int getLinkedBaseRowCount() {
		return delegate().getLinkedBaseRowCount();
	}

	@Override
	public Condition getLinkSql() {
		return delegate().getLinkSql();
	}

	@Override
	public boolean canSort() {
		return delegate().canSort();
	}

	@Override
	public boolean canCtrlSort(int columnIndex) {
		return delegate().canCtrlSort(columnIndex);
	}

	/**
	 * Sorting reorders the delegate's rows; row indices seen through the forwarder change with it,
	 * since both use the same indices.
	 */
	@Override
	public boolean sort(int columnIndex, boolean ascending) {
		return delegate().sort(columnIndex, ascending);
	}

	@Override
	public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
		return delegate().sort(columnIndex, ascending, ctrl, passThrough);
	}

	@Override
	public void sort(int columnIndex, boolean ascending, Object[] list) {
		delegate().sort(columnIndex, ascending, list);
	}

	@Override
	public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
		delegate().sort(columnIndex, ascending, model, modelColumnIndex);
	}

	@Override
	public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
		delegate().sort(columnIndex, ascending, model, modelColumnIndex, selected);
	}

	@Override
	public void setSortList(int columnIndex, Object[] list) {
		delegate().setSortList(columnIndex, list);
	}

	@Override
	public void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
		delegate().setSortModel(columnIndex, model, modelColumnIndex);
	}

	@Override
	public void revertSort() {
		delegate().revertSort();
	}

	@Override
	public boolean linkSort() {
		return delegate().linkSort();
	}

	/**
	 * The null order for sorting is set on the delegate, which decides how it is applied.
	 */
	@Override
	public void setNullFirst(boolean nullFirst) {
		delegate().setNullFirst(nullFirst);
	}

	@Override
	public void setSortColumn(String columnName, boolean detailOnly) {
		delegate().setSortColumn(columnName, detailOnly);
	}

	@Override
	public int getSortIndex() {
		return delegate().getSortIndex();
	}

	@Override
	public void adjustSortColumn() {
		delegate().adjustSortColumn();
	}

	/**
	 * Moving rows up or down returns the delegate's new row index for the moved row.
	 */
	@Override
	public int upElement(int modelRowIndex) {
		return delegate().upElement(modelRowIndex);
	}

	@Override
	public int downElement(int modelRowIndex) {
		return delegate().downElement(modelRowIndex);
	}

	@Override
	public void exchangeRows(int rowIndex1, int rowIndex2) {
		delegate().exchangeRows(rowIndex1, rowIndex2);
	}

	@Override
	public void setExpanded(boolean expanded) {
		delegate().setExpanded(expanded);
	}

	@Override
	public boolean isExpanded() {
		return delegate().isExpanded();
	}

	/**
	 * Colours and alignment are computed by the delegate for its own rows and columns.
	 */
	@Override
	public Color getTableColor(int rowIndex, int columnIndex) {
		return delegate().getTableColor(rowIndex, columnIndex);
	}

	@Override
	public int getAlignment(int columnIndex) {
		return delegate().getAlignment(columnIndex);
	}

	@Override
	public void setSwitchColumn(int column, Color color) {
		delegate().setSwitchColumn(column, color);
	}

	@Override
	public int getSwitchColumn() {
		return delegate().getSwitchColumn();
	}

	/**
	 * View model listeners are registered with the delegate, so they receive the events the
	 * delegate fires; removing one needs the same listener object that was added.
	 */
	@Override
	public void addViewModelListener(ViewModelListener listener) {
		delegate().addViewModelListener(listener);
	}

	@Override
	public void removeViewModelListener(ViewModelListener listener) {
		delegate().removeViewModelListener(listener);
	}

	/**
	 * Acts on the delegate's listeners, which also include any added to the delegate directly, not
	 * only those added through this forwarder.
	 */
	@Override
	public void removeAllListeners() {
		delegate().removeAllListeners();
	}

	/**
	 * Returns the delegate's result unchanged.
	 */
	@Override
	public boolean setListenersDisabled(boolean disabled) {
		return delegate().setListenersDisabled(disabled);
	}

	@Override
	public void fireEvent() {
		delegate().fireEvent();
	}

	/**
	 * The delegate is destroyed, but this forwarder is not altered: delegate() still returns the
	 * same model afterwards unless a subclass changes it.
	 */
	@Override
	public void destroy() {
		delegate().destroy();
	}

	@Override
	public ViewContext getViewContext() {
		return delegate().getViewContext();
	}

	@Override
	public EditDesc getEditDesc(int columnIndex) {
		return delegate().getEditDesc(columnIndex);
	}

	/**
	 * Value checks run in the delegate; an Exception thrown by checkValue reaches the caller
	 * unchanged.
	 */
	@Override
	public Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception {
		return delegate().checkValue(value, rowIndex, columnIndex);
	}

	@Override
	public String checkValueAt(Object value, int rowIndex, int columnIndex) {
		return delegate().checkValueAt(value, rowIndex, columnIndex);
	}

	@Override
	public boolean isNotNull(int rowIndex, int columnIndex) {
		return delegate().isNotNull(rowIndex, columnIndex);
	}

	@Override
	public Color getMaskColor(int rowIndex, int columnIndex) {
		return delegate().getMaskColor(rowIndex, columnIndex);
	}

	@Override
	public Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
		return delegate().getForegroundColor(rowIndex, columnIndex);
	}

	@Override
	public boolean isModified() {
		return delegate().isModified();
	}

	@Override
	public void setEditing(boolean editing, boolean fire) {
		delegate().setEditing(editing, fire);
	}

	@Override
	public void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
		delegate().confirm(onConfirmBeforeFireConsumer);
	}

	/**
	 * Lookup by name uses the delegate's columns, so the index found matches getColumnName below.
	 */
	@Override
	public int findColumn(String columnName) {
		return delegate().findColumn(columnName);
	}

	/**
	 * The plain table model calls also go to the delegate, so a table using the forwarder sees the
	 * delegate's rows, columns and values unless a subclass overrides these.
	 */
	@Override
	public int getRowCount() {
		return delegate().getRowCount();
	}

	@Override
	public int getColumnCount() {
		return delegate().getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return delegate().getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return delegate().getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return delegate().isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return delegate().getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		delegate().setValueAt(aValue, rowIndex, columnIndex);
	}

	/**
	 * Table listeners are kept by the delegate, so they are told of changes only when the delegate
	 * fires; the forwarder has no listener list of its own to fire from.
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
		delegate().addTableModelListener(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		delegate().removeTableModelListener(l);
	}

	/**
	 * A forwarding view model over a fixed delegate.
	 */
	public static class SimpleForwardingViewModel extends ForwardingViewModel {

		/**
		 * Set once in the constructor and checked there for null, so delegate() always has a model
		 * to return and every call goes to that same model.
		 */
		private final ViewModel delegate;

		/**
		 * A null delegate throws NullPointerException here, at construction, instead of on the
		 * first forwarded call.
		 */
		public SimpleForwardingViewModel(ViewModel delegate) {
			this.delegate = Objects.requireNonNull(delegate);
		}

		/**
		 * Returns the fixed delegate, so no call on this class can be redirected to another model
		 * later.
		 */
		@Override
		protected ViewModel delegate() {
			return delegate;
		}
	}
}
