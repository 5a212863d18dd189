/*
 * Shows a filtered, row-reordered subset of another ViewModel's rows through the ViewModel and
 * Swing TableModel interfaces. The int array myRowMap maps each visible row to a row index of the
 * wrapped model. Most calls go to the wrapped model, with visible rows translated through that
 * array first. After any change that can move, add or drop wrapped rows (sort, save, delete,
 * paste, load), mapRowsToBase rebuilds the array from the enabled selectors and a table event is
 * fired. Two listener objects registered on the wrapped model refire its events on this model,
 * remapping first where the row set may have changed. Selectors must be registered with
 * addSelector before they can be enabled or evaluated.
 */
package xcnf.core.view.model.filter;

import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Wrapper;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.Dbi;
import xcnf.core.jdbc.DbiException;
import xcnf.core.util.TableModelEvents;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.AbstractViewTableModel;
import xcnf.core.view.model.RowInitializer;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelEvent;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.Variable;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.ViewTableModelEvent;
import xcnf.core.view.validator.Validator;

/**
 * Wraps one ViewModel, named by the "filteredViewModel" configurable field, and keeps its own
 * visible-row mapping, selector sets, selection and alternating-colour state on top of it.
 */
public non-sealed class SimpleFilterModel extends AbstractViewTableModel implements FilterModel, Cloneable, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger(SimpleFilterModel.class);

    // The same key links the JSON constructor parameter to the annotated field, so a configured
    // instance and one built in code fill the same field.
    protected static final String FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER = "filteredViewModel";

    /** Formally a listener, but it is treated like a final field. Must not be copied. */
    protected TableModelListener filteredModelTableListener = new RefiringWrappedViewModelTableListener(this);

    /** Formally a listener, but it is treated like a final field. Must not be copied. */
    protected ViewModelListener filteredModelViewModelListener = new RefiringWrappedViewModelViewModelListener(this);

    // Taken from the wrapped model at construction; parseParams uses it to instantiate and
    // configure a wrapped model by class name.
    private ViewContext viewContext;

    // Almost every method dereferences this without a null check, so it must be set, by the
    // constructor, parseParams or preInit, before any other call.
    @EditorSubclass.EdOptsSubclass(iface = ViewModel.class, shortenClassNames = false)
    @ConfigurableField(editor = EditorSubclass.class, label = FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER, description = "The filtered ViewModel to use.", optional = false)
    protected ViewModel filteredViewModel;

    // View row of the current selection, or -1. mapRowsToBase turns it into a wrapped row before
    // rebuilding and back into a view row afterwards, so the selection follows its data across
    // filtering.
    private int mySelectedRow = -1;

    /** The row count of this model */
    protected int myRowCount;

    /** Maps to the base model rows */
    protected int[] myRowMap = new int[0];

    /** Keeps the last updated row within this filtered model */
    private int myLastRow;
    // Listeners removed while listeners are disabled, together with the nesting depth of disable
    // calls; both are read only by setListenersDisabled.
    private TableModelListener[] myTml;
    private int myTmlCount;

    /**
     * The available {@link AbstractSelector selectors}. <br>
     * Subclasses need direct access to the all selectors.
     */
    protected Set<AbstractSelector> mySelectors = new HashSet<>();
    /**
     * The enabled {@link AbstractSelector selectors}. <br>
     * Subclasses need direct access to the enabled selectors.
     */
    protected Set<AbstractSelector> myEnabledSelectors = new HashSet<>();

    // Column whose value changes drive the alternating row colouring, or -1 when that colouring is
    // off; myFirstColor decides the state of row 0 and mySwitchStatus holds one flag per row.
    private int mySwitchColumn = -1;
    private Color myFirstColor;
    private boolean[] mySwitchStatus;

    // TODO: This constructor should not be needed.
    @Deprecated(forRemoval = true)
    public SimpleFilterModel() {
    }

    // Only the wrapped model is set here; listeners are attached later by preInit, not by this
    // constructor.
    @ConfigurableConstructor
    public SimpleFilterModel(@ConfigurableParameter(jsonField = FILTERED_VIEW_MODEL_CONFIGURABLE_PARAMETER) ViewModel viewModelToFilter) {
        // A null model fails at once with NullPointerException rather than on the first delegated
        // call.
        this.filteredViewModel = Objects.requireNonNull(viewModelToFilter);
        this.viewContext = viewModelToFilter.getViewContext();
    }

    @Override
    public final ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public final void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    /**
     * Returns whether character case is considered during matching.
     *
     * @return the case sensitivity of the filtered model
     */
    @Override
    public final boolean isCaseSensitive() {
        return filteredViewModel.isCaseSensitive();
    }

    /**
     * Set a flag to switch case sensitivity for equal searches.
     *
     * @param caseSensitive is the sensitivity to set
     */
    @Override
    public final void setCaseSensitive(boolean caseSensitive) {
        filteredViewModel.setCaseSensitive(caseSensitive);
    }

    /** Allow/disallow showing deleted rows */
    @Override
    public final void setShowDeletedRows(boolean showDeletedRows) {
        filteredViewModel.setShowDeletedRows(showDeletedRows);
    }

    @Override
    public final boolean isShowDeletedRows() {
        return filteredViewModel.isShowDeletedRows();
    }

    @Override
    public final boolean isSelectable(int rowIndex) {
        // Each row-based delegate translates the view row through myRowMap, so the index must be
        // below the array length or an ArrayIndexOutOfBoundsException is thrown.
        return filteredViewModel.isSelectable(myRowMap[rowIndex]);
    }

    @Override
    public final Optional<Wrapper> getWrappedInstance() {
        // Always present, since the wrapped model is the one this filter sits on.
        return Optional.of(filteredViewModel);
    }

    @Override
    public void parseParams(String params) {
        // A configurable specification is handled through the annotated constructor and field, so
        // this method then does nothing.
        if (Configurables.isConfigurableSpecification(params)) {
            return;
        }
        // A null string leaves the current wrapped model in place.
        if (params != null) {
            try {
                StringTokenizer tokenizer = new StringTokenizer(params);
                // The first whitespace-separated token is the class name; for example "pkg.Model :
                // a b" gives class "pkg.Model", and " a b" (the text after the first colon) goes
                // to the new model's own parseParams.
                String className = tokenizer.nextToken();
                filteredViewModel = ViewContexts.newInstanceOf(getViewContext(), className, ViewModel.class);
                filteredViewModel.setViewContext(getViewContext());
                int pos = params.indexOf(':');
                if (pos != -1) {
                    filteredViewModel.parseParams(params.substring(pos + 1));
                }
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException exc) {
                Global.err(getViewContext(), "invalid params " + params, exc);
            }
        }
    }

    /**
     * Set the {@link ViewModel} in case this was initilized with default constructor or the ViewModel shall be changed.
     *
     * @param model is the ViewModel
     */
    private final void setModel(ViewModel model) {
        // Listeners are taken off the old model first so it stops refiring into this filter once
        // it is replaced; preInit then registers them on the new one.
        if (filteredViewModel != null) {
            filteredViewModel.removeTableModelListener(filteredModelTableListener);
            filteredViewModel.removeViewModelListener(filteredModelViewModelListener);
        }
        filteredViewModel = model;
        preInit();
    }

    // Supplies a default wrapped model when none is set, makes this filter its parent and
    // registers both refiring listeners.
    @Override
    public final void preInit() {
        if (filteredViewModel == null) {
            filteredViewModel = getDefaultViewModel();
        }
        filteredViewModel.setParentModel(this);
        addListener();
    }

    // Hook that subclasses can override to choose the model created when none was configured.
    protected ViewModel getDefaultViewModel() {
        return new SimpleViewModel(getViewContext());
    }

    private final void addListener() {
        filteredViewModel.addTableModelListener(filteredModelTableListener);
        filteredViewModel.addViewModelListener(filteredModelViewModelListener);
    }

    /* (non-Javadoc)
     * @see ViewModel#getInverseRow(int)
     */
    @Override
    public final int getInverseRow(int baseRow) {
        int inerseBaseRow = filteredViewModel.getInverseRow(baseRow);
        if (myLastRow >= 0 && myLastRow < getRowCount() && myRowMap[myLastRow] == inerseBaseRow) {
            return myLastRow;  // try last referenced row first
        }
        return indexOf(myRowMap, inerseBaseRow, 0, myRowCount);
    }

    @Override
    public final void save(boolean commit) throws Exception {
        // On a database failure the mapping is rebuilt and a full data change fired before
        // rethrowing, so the table matches whatever state the wrapped model kept.
        try {
            filteredViewModel.save(commit);
        } catch (DbiException exc) {
            mapRowsToBase();
            fireTableDataChanged();
            throw exc;
        }
        // Row values may have changed, so the alternating colour flags are recomputed.
        updateSwitch();
        // With deleted rows shown, the row set can change on save, so the mapping is rebuilt and a
        // full change fired; otherwise the row set is kept and only an update event is fired.
        if (isShowDeletedRows()) {
            mapRowsToBase();
            fireTableDataChanged();
        } else {
            fireTableDataUpdated();
        }
    }

    @Override
    public void store() throws Exception {
        store(true, true, true);
    }

    @Override
    public final void store(boolean ins, boolean upd, boolean del) throws Exception {
        // Same failure handling as save; on success no event is fired here, only the colour flags
        // are refreshed.
        try {
            filteredViewModel.store(ins, upd, del);
        } catch (DbiException exc) {
            mapRowsToBase();
            fireTableDataChanged();
            throw exc;
        }
        updateSwitch();
    }

    @Override
    public final void confirm(Consumer<Void> onConfirmBeforeFireConsumer) {
        filteredViewModel.confirm(onConfirmBeforeFireConsumer);
        // As in save, only the mode that shows deleted rows needs a remap after confirming.
        if (isShowDeletedRows()) {
            mapRowsToBase();
            fireTableDataChanged();
        }
    }

    @Override
    public final void commit() {
        filteredViewModel.commit();
    }

    @Override
    public final void rollback() {
        filteredViewModel.rollback();
    }

    @Override
    public final void refresh() throws IOException {
        refresh(Condition.of());
    }

    @Override
    public void refresh(Condition whereTerm) throws IOException {
        filteredViewModel.refresh(whereTerm);
    }

    @Override
    public void refreshByTerm(Condition whereTerm) throws IOException {
        filteredViewModel.refreshByTerm(whereTerm);
    }

    @Override
    public final void refreshLink() {
        filteredViewModel.refreshLink();
    }

    @Override
    public void clear() {
        LOGGER.debug("About to clear: {}", this);
        myRowCount = 0;
        myRowMap = createEmptyRowMap(myRowCount);
        mySelectedRow = -1;
        filteredViewModel.clear();
    }

    @Override
    public final void refreshDbi(boolean fire, Condition whereTerm, boolean whereTermOnly) throws SQLException {
        // The wrapped model is always called with fire set to false, whatever value is passed in.
        filteredViewModel.refreshDbi(false, whereTerm, whereTermOnly);
    }

    @Override
    public final void loadFromDbi(boolean fire) {
        filteredViewModel.loadFromDbi(fire);
    }

    @Override
    public void refresh(int rowIndex, int columnIndex) throws IOException {
        // The view row is translated, while the column index is passed unchanged because both
        // models share the same columns.
        filteredViewModel.refresh(myRowMap[rowIndex], columnIndex);
    }

    @Override
    public final void storeSetValues(int rowIndex, Object[] key, int[] columnIndex, Object[] value) throws SQLException {
        filteredViewModel.storeSetValues(myRowMap[rowIndex], key, columnIndex, value);
    }

    @Override
    public void refreshRow(int rowIndex) {
        filteredViewModel.refreshRow(myRowMap[rowIndex]);
    }

    @Override
    public final void removeDependentRows(int satIndex) {
        filteredViewModel.removeDependentRows(satIndex);
    }

    @Override
    public final void remap(boolean fire) {
        mapRowsToBase();
        if (fire) {
            fireEvent();
        }
    }

    @Override
    public final Supplier<Map<String, Variable>> getVariableMapSupplier() {
        return filteredViewModel.getVariableMapSupplier();
    }

    @Override
    public final Optional<Object> getParameterValue(String name) {
        return filteredViewModel.getParameterValue(name);
    }

    @Override
    public final Optional<Object> putParameterValue(String name, Object value) {
        return filteredViewModel.putParameterValue(name, value);
    }

    @Override
    public final Dbi getDbi() {
        // The only delegate that tolerates a missing wrapped model, returning null instead of
        // throwing.
        return filteredViewModel == null ? null : filteredViewModel.getDbi();
    }

    @Override
    public final ViewDesc getViewDesc() {
        // TODO: Consider returning a copy
        return filteredViewModel.getViewDesc();
    }

    @Override
    public EditDesc getEditDesc(int columnIndex) {
        return filteredViewModel.getEditDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int columnIndex) {
        return filteredViewModel.getColumnDesc(columnIndex);
    }

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        return filteredViewModel.getAllColumnDescs();
    }

    @Override
    public final SelectorDesc getSelectorDesc(int selectorIndex) {
        return filteredViewModel.getSelectorDesc(selectorIndex);
    }

    @Override
    public final SelectorDesc[] getAllSelectorDescs() {
        return filteredViewModel.getAllSelectorDescs();
    }

    @Override
    public int findColumn(String columnName) {
        return filteredViewModel.findColumn(columnName);
    }

    /**
     * Set the editing flag of the underlying ViewModel
     */
    @Override
    public final void setEditing(boolean editing, boolean fire) {
        // The wrapped model is told not to fire; this model fires one update event only when the
        // modified flag actually changed and fire is true.
        boolean oldState = filteredViewModel.isModified();
        filteredViewModel.setEditing(editing, false);
        if (filteredViewModel.isModified() != oldState && fire) {
            fireTableDataUpdated();
        }
    }

    @Override
    public boolean isNew(int rowIndex) {
        return filteredViewModel.isNew(myRowMap[rowIndex]);
    }

    @Override
    public final boolean isModified(int rowIndex) {
        return filteredViewModel.isModified(myRowMap[rowIndex]);
    }

    @Override
    public boolean isModified(int row, int column) {
        return filteredViewModel.isModified(myRowMap[row], column);
    }

    @Override
    public final boolean isDeleted(int rowIndex) {
        return filteredViewModel.isDeleted(myRowMap[rowIndex]);
    }

    @Override
    public boolean isModified() {
        return filteredViewModel.isModified();
    }

    @Override
    public boolean isEditing() {
        return filteredViewModel.isEditing();
    }

    @Override
    public final List<Integer> insertRowsForMasterSelection() {
        // Inserts one new row for each base row index the satellite reports, each linked to that
        // master row. With no satellite, or no indices, a single unlinked row is inserted with -1.
        // Example: indices [4,7] on a 10-row view return [10,11].
        ViewSatellite satellite = getSatellite();
        int[] masterRowIndizes = satellite == null ? new int[0] : satellite.getBaseRowIndizes();
        List<Integer> insertedRows = new ArrayList<>();
        if (masterRowIndizes == null || masterRowIndizes.length == 0) {
            insertedRows.add(insertRow(-1));
            return insertedRows;
        }

        for (int masterRowIndize : masterRowIndizes) {
            insertedRows.add(insertRow(masterRowIndize));
        }
        return insertedRows;
    }

    @Override
    public final int insertRow() {
        return insertRow(-1);
    }

    @Override
    public final int insertRow(int linkRowIndex) {
        // The new row is always appended to the end of the view mapping, whether or not the
        // enabled selectors would accept it; its view index is the old row count. Example: 5
        // visible rows and wrapped row 42 give myRowMap[5] = 42 and return 5.
        int current = myRowCount;
        int newRow = filteredViewModel.insertRow(linkRowIndex);
        insertIntoRowMap(newRow, current);
        updateSwitch();
        fireTableRowsInserted(current, current);
        return current;
    }

    /**
     * Restore a buffered row.
     */
    @Override
    public final int restoreRow(int keyIndex, Object key) {
        // Works like insertRow, but the colour flags are not recomputed.
        int newRow = filteredViewModel.restoreRow(keyIndex, key);
        int current = myRowCount;
        insertIntoRowMap(newRow, current);
        fireTableRowsInserted(current, current);
        return current;
    }

    @Override
    public final void deleteRows(int[] rowIndex) {
        // A null or empty array does nothing.
        if (rowIndex == null || rowIndex.length == 0) {
            return;
        }
        // Indices are walked from last to first; entries outside the visible range are skipped,
        // and each deletion goes to the wrapped model by its mapped row.
        for (int i = rowIndex.length - 1; i >= 0; i--) {
            int drow = rowIndex[i];
            if (drow >= 0 && drow < myRowCount) {
                filteredViewModel.deleteRow(myRowMap[drow]);
            }
        }
        // The mapping is rebuilt once after all deletions rather than after each one.
        mapRowsToBase(); //FIXME Data refresh via fireTableDataChanged()
        // When deleted rows stay visible no row disappears, so no deletion event is fired;
        // otherwise the event spans rowIndex[0] to the last entry of the array.
        if (!isShowDeletedRows()) {
            fireTableRowsDeleted(rowIndex[0], rowIndex[rowIndex.length - 1]);
        }
        adjustSortColumn();
    }

    @Override
    public final void adjustSortColumn() {
        // Goes to the wrapped model's own base model, not to the wrapped model itself.
        filteredViewModel.getBaseModel().adjustSortColumn();
    }

    /**
     * @param model is the ViewModel to insert
     */
    @Override
    public final void insertModel(ViewModel model) {
        // The row count is captured before the insert, and the event assumes the new rows appear
        // at the end of this view. Example: 8 visible rows plus a 3-row model fires rows 8 to 10.
        int from = getRowCount();
        int newRows = model.getRowCount();
        filteredViewModel.insertModel(model);
        mapRowsToBase(); //FIXME Data refresh via fireTableDataChanged()
        if (newRows > 0) {
            fireTableRowsInserted(from, from + newRows - 1);
        }
    }

    // TODO: Implement row initialization for filtered model.
    @Override
    public final void setRowInitializationEnabled(boolean enabled) {
        filteredViewModel.setRowInitializationEnabled(enabled);
    }

    @Override
    public boolean isRowInitalizationEnabled() {
        return filteredViewModel.isRowInitalizationEnabled();
    }

    @Override
    public final RowInitializer getRowInitializer() {
        return filteredViewModel.getRowInitializer();
    }

    @Override
    public void setMasterModel(ViewModel masterModel, int masterRow, LinkDesc linkDesc) {
        filteredViewModel.setMasterModel(masterModel, masterRow, linkDesc);
    }

    @Override
    public final void setMasterModel(ViewModel masterModel, LinkDesc linkDesc) {
        filteredViewModel.setMasterModel(masterModel, linkDesc);
    }

    @Override
    public final boolean canInsert(boolean accessControl) {
        return filteredViewModel.canInsert(accessControl);
    }

    @Override
    public boolean canDelete(int rowIndex) {
        return filteredViewModel.canDelete(myRowMap[rowIndex]);
    }

    @Override
    public final boolean canSort() {
        return filteredViewModel.canSort();
    }

    @Override
    public final ViewModel getMasterModel() {
        return filteredViewModel.getMasterModel();
    }

    @Override
    public final ViewModel getM() {
        return filteredViewModel.getM();
    }

    /**
     * @param masterRow the master row index
     */
    @Override
    public final void setMasterRow(int masterRow) {
        filteredViewModel.setMasterRow(masterRow);
    }

    @Override
    public final void setMasterRows(int[] masterRow) {
        filteredViewModel.setMasterRows(masterRow);
    }

    @Override
    public final void setMasterRows() {
        filteredViewModel.setMasterRows();
    }

    @Override
    public final int getMasterBaseRow() {
        return filteredViewModel.getMasterBaseRow();
    }

    /**
     * @return the current title
     */
    @Override
    public final String getCurrentTitle() {
        return filteredViewModel.getCurrentTitle();
    }

    /**
     * @param rowIndex is filtered row index of the underlying table
     */
    @Override
    public final void deleteRow(int rowIndex) {
        // Out-of-range view rows, including -1, are ignored.
        if (rowIndex < 0 || rowIndex >= myRowCount) {
            return;
        }
        filteredViewModel.deleteRow(myRowMap[rowIndex]);
        mapRowsToBase(); //FIXME Data refresh via fireTableDataChanged()
        if (!isShowDeletedRows()) {
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
    }

    // Every sort variant reorders rows in the wrapped model, which leaves the old mapping pointing
    // at wrong positions, so each one remaps and fires a full data change.
    @Override
    public final void revertSort() {
        filteredViewModel.revertSort();
        mapRowsToBase();
        fireTableDataChanged();
    }

    @Override
    public final boolean linkSort() {
        boolean result = filteredViewModel.linkSort();
        mapRowsToBase();
        fireTableDataChanged();
        return result;
    }

    @Override
    public boolean sort(int columnIndex, boolean ascending) {
        boolean result = filteredViewModel.sort(columnIndex, ascending);
        mapRowsToBase();
        fireTableDataChanged();
        return result;
    }

    @Override
    public boolean canCtrlSort(int columnIndex) {
        return filteredViewModel.canCtrlSort(columnIndex);
    }

    @Override
    public boolean sort(int columnIndex, boolean ascending, boolean ctrl, boolean passThrough) {
        boolean result = filteredViewModel.sort(columnIndex, ascending, ctrl, passThrough);
        mapRowsToBase();
        fireTableDataChanged();
        return result;
    }

    @Override
    public void sort(int columnIndex, boolean ascending, Object[] list) {
        filteredViewModel.sort(columnIndex, ascending, list);
        mapRowsToBase();
        fireTableDataChanged();
    }

    @Override
    public void sort(int columnIndex, boolean ascending, ViewModel model, int modelColumnIndex) {
        filteredViewModel.sort(columnIndex, ascending, model, modelColumnIndex);
        mapRowsToBase();
        fireTableDataChanged();
    }

    @Override
    public void sort(int[] columnIndex, boolean ascending, ViewModel model, int[] modelColumnIndex, int[] selected) {
        // Selected view rows are translated to wrapped rows before the wrapped model sorts them.
        int[] baseSelected = null;
        if (selected != null) {
            baseSelected = new int[selected.length];
            for (int i = 0; i < selected.length; i++) {
                baseSelected[i] = myRowMap[selected[i]];
            }
        }
        filteredViewModel.sort(columnIndex, ascending, model, modelColumnIndex, baseSelected);
        mapRowsToBase();
        fireTableDataChanged();
    }

    @Override
    public final void setSortList(int columnIndex, Object[] list) {
        filteredViewModel.setSortList(columnIndex, list);
    }

    @Override
    public final void setSortModel(int columnIndex, ViewModel model, int modelColumnIndex) {
        filteredViewModel.setSortModel(columnIndex, model, modelColumnIndex);
    }

    /**
     * Set a single columns sort index
     */
    @Override
    public final void setSortColumn(String columnName, boolean detailOnly) {
        filteredViewModel.setSortColumn(columnName, detailOnly);
    }

    @Override
    public final int getSortIndex() {
        return filteredViewModel.getSortIndex();
    }

    // Moves a row one place up in the JTable's display order. It swaps the sort-column values of
    // the row and its display predecessor and then exchanges their wrapped rows. Returns -1
    // without a sort column, the same index when there is no table or the row is already at the
    // top, and otherwise the predecessor's model index. Example: model row 4 shown at view row 1
    // above model row 7 at view row 0 swaps the two sort values and returns 7.
    @Override
    public final int upElement(int modelRowIndex) {
        int sortIndex = filteredViewModel.getSortIndex();
        if (sortIndex == -1) {
            return -1;
        }
        Optional<JTable> optionalTable = getViewPanel().getOptionalJTable();
        if (optionalTable.isEmpty()) {
            return modelRowIndex;
        }
        JTable table = optionalTable.get();
        // Display order can differ from model order when the table sorts itself, so the neighbour
        // is found in view space and converted back.
        int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
        if (viewRowIndex > 0) {
            int predModelRowIndex = table.convertRowIndexToModel(viewRowIndex - 1);
            // For an ExtendedFilterModel the dependent handling of both rows is switched off
            // during the swap and back on afterwards.
            if (filteredViewModel instanceof ExtendedFilterModel filterModel) {
                filterModel.setDependentOff(modelRowIndex);
                filterModel.setDependentOff(predModelRowIndex);
            }
            Object vCurr = getValueAt(modelRowIndex, sortIndex);
            Object vPred = getValueAt(predModelRowIndex, sortIndex);
            setValueAt(vPred, modelRowIndex, sortIndex);
            setValueAt(vCurr, predModelRowIndex, sortIndex);
            // Exchange base rows
            filteredViewModel.exchangeRows(myRowMap[modelRowIndex], myRowMap[predModelRowIndex]);
            // set extended model dependent index on
            if (filteredViewModel instanceof ExtendedFilterModel filterModel) {
                filterModel.setDependentOn(modelRowIndex);
                filterModel.setDependentOn(predModelRowIndex);
            }
            return predModelRowIndex;
        } else {
            return modelRowIndex;
        }
    }

    /**
     * Swap current row with succeeding row.
     */
    @Override
    public final int downElement(int modelRowIndex) {
        // Mirror of upElement with the display successor; the bound is checked against this
        // model's row count.
        int sortIndex = filteredViewModel.getSortIndex();
        if (sortIndex == -1) {
            return -1;
        }
        Optional<JTable> optionalTable = getViewPanel().getOptionalJTable();
        if (optionalTable.isEmpty()) {
            return modelRowIndex;
        }
        JTable table = optionalTable.get();
        int viewRowIndex = table.convertRowIndexToView(modelRowIndex);
        if (viewRowIndex + 1 < myRowCount) {
            int succModelRowIndex = table.convertRowIndexToModel(viewRowIndex + 1);
            if (filteredViewModel instanceof ExtendedFilterModel filterModel) {
                filterModel.setDependentOff(modelRowIndex);
                filterModel.setDependentOff(succModelRowIndex);
            }
            Object vCurr = getValueAt(modelRowIndex, sortIndex);
            Object vSucc = getValueAt(succModelRowIndex, sortIndex);
            setValueAt(vSucc, modelRowIndex, sortIndex);
            setValueAt(vCurr, succModelRowIndex, sortIndex);
            // Exchange base rows
            filteredViewModel.exchangeRows(myRowMap[modelRowIndex], myRowMap[succModelRowIndex]);
            // set extended model dependent index on
            if (filteredViewModel instanceof ExtendedFilterModel filterModel) {
                filterModel.setDependentOn(modelRowIndex);
                filterModel.setDependentOn(succModelRowIndex);
            }
            return succModelRowIndex;
        } else {
            return modelRowIndex;
        }
    }

    // FIXME: This is not a correct use of the view model. The base model could be reinitialized, or it could be a view model that does not
    //        support row exchange.
    @Override
    public final void exchangeRows(int rowIndex1, int rowIndex2) {
        // Both view rows are translated before the wrapped model swaps them.
        filteredViewModel.exchangeRows(myRowMap[rowIndex1], myRowMap[rowIndex2]);
    }

    @Override
    public final void setExpanded(boolean expanded) {
        filteredViewModel.setExpanded(expanded);
        mapRowsToBase();
        fireTableDataChanged();
    }

    @Override
    public final boolean isExpanded() {
        return filteredViewModel.isExpanded();
    }

    /**
     * @param dbi is DBI to set
     */
    @Override
    public final void setDbi(Dbi dbi) {
        filteredViewModel.setDbi(dbi);
    }

    /** @see ViewModel#init(int) */
    @Override
    public final void init(int rows) {
        // The wrapped model is sized, while this mapping starts empty until the next remap.
        filteredViewModel.init(rows);
        myRowCount = 0;
        myRowMap = createEmptyRowMap(myRowCount);
    }

    /** @see ViewModel#resize(int) */
    @Override
    public final void resize(int rows) {
        // Resizing may change wrapped rows, so the mapping is rebuilt; no event is fired here.
        filteredViewModel.resize(rows);
        mapRowsToBase();
    }

    /** @see ViewModel#configure() */
    @Override
    public final void configure() {
        filteredViewModel.configure();
        mapRowsToBase();
    }

    @Override
    public void setViewDesc(ViewDesc viewDesc) {
        filteredViewModel.setViewDesc(viewDesc);
    }

    @Override
    public final void setColumnDesc(ViewContext ctx, AbstractColumnDesc[] columnDescs) {
        filteredViewModel.setColumnDesc(ctx, columnDescs);
    }

    @Override
    public final void setSelectorDesc(SelectorDesc[] selectorDescs) {
        filteredViewModel.setSelectorDesc(selectorDescs);
    }

    @Override
    public final void loadValue(Object value, int rowIndex, int columnIndex) {
        // Here rowIndex goes to the wrapped model without translation, so it is a wrapped-model
        // row; the same holds for storeValue, getValue, getDbiKey and removeRows.
        filteredViewModel.loadValue(value, rowIndex, columnIndex);
    }

    @Override
    public final String storeValue(int rowIndex, int columnIndex) {
        return filteredViewModel.storeValue(rowIndex, columnIndex);
    }

    @Override
    public final boolean[] getDeleted() {
        return filteredViewModel.getDeleted();
    }

    @Override
    public final boolean[] getInvalid() {
        return filteredViewModel.getInvalid();
    }

    @Override
    public final boolean[][] getModified() {
        return filteredViewModel.getModified();
    }

    @Override
    public final int getInsertIndex() {
        return filteredViewModel.getInsertIndex();
    }

    @Override
    public final int getInsertBase() {
        return filteredViewModel.getInsertBase();
    }

    @Override
    public final void setInsertBase(int insertBase) {
        filteredViewModel.setInsertBase(insertBase);
    }

    @Override
    public final void copyKeyValues(int valueIndex) {
        filteredViewModel.copyKeyValues(valueIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return filteredViewModel.getColumnClass(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return filteredViewModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return filteredViewModel.getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        // The visible row count, which can be lower than the wrapped model's row count and also
        // lower than myRowMap.length.
        return myRowCount;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return filteredViewModel.getValueAt(myRowMap[rowIndex], columnIndex);
    }

    @Override
    public final Object getValue(int rowIndex, int columnIndex) {
        return filteredViewModel.getValue(rowIndex, columnIndex);
    }

    @Override
    public void silentSetValue(Object value, int rowIndex, int columnIndex) {
        filteredViewModel.silentSetValue(value, myRowMap[rowIndex], columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Recording the row lets getInverseRow answer without scanning when an update event comes
        // back for the same row.
        myLastRow = rowIndex;
        filteredViewModel.setValueAt(value, myRowMap[rowIndex], columnIndex);
    }

    @Override
    public final void setValue(Object value, int rowIndex, int columnIndex) {
        myLastRow = rowIndex;
        filteredViewModel.setValue(value, myRowMap[rowIndex], columnIndex);
    }

    @Override
    public void setVal(Object value, int rowIndex, int columnIndex) {
        filteredViewModel.setVal(value, myRowMap[rowIndex], columnIndex);
    }

    @Override
    public final void setEditable(boolean editable) {
        filteredViewModel.setEditable(editable);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Indices outside the array return false instead of throwing, which lets the JTable probe
        // rows safely.
        if (rowIndex < 0 || rowIndex >= myRowMap.length) {
            return false;
        }
        return filteredViewModel.isCellEditable(myRowMap[rowIndex], columnIndex);
    }

    public final ViewModel getModel() {
        return filteredViewModel;
    }

    @Override
    public final AccessDesc[] getAccessDescs() {
        return filteredViewModel.getAccessDescs();
    }

    /*
     * Filter specific methods
     */
    private void insertIntoRowMap(int viewModelIndex, int current) {
        if (myRowCount >= myRowMap.length) {
            extendRowSpace();
        }
        if (current < myRowCount) {
            System.arraycopy(myRowMap, current, myRowMap, current + 1, myRowCount - current);
        }
        myRowMap[current] = viewModelIndex;
        myRowCount++;
    }

    private void extendRowSpace() {
        // Grows by about a tenth plus one slot: length 10 becomes 12, and length 0 becomes 1.
        int[] newRowMap = createEmptyRowMap((int) (myRowMap.length * 1.1 + 1));
        System.arraycopy(myRowMap, 0, newRowMap, 0, myRowMap.length);
        myRowMap = newRowMap;
    }

    private boolean rowSelectedForAllSelectors(int rowIndex) {
        // With no enabled selectors allMatch returns true, so every wrapped row is shown; each
        // selector is tested against the wrapped row index.
        return myEnabledSelectors.stream().allMatch(selector -> selector.rowSelected(rowIndex));
    }

    protected final void mapRowsToBase() {
        mapRowsToBase(null);
    }

    private void mapRowsToBaseForNullSelector(int selBase) {
        // Each enabled selector is prepared before the scan, then all wrapped rows are tested
        // again. The new array is sized to the wrapped row count, since at most every row passes.
        // Example: 5 wrapped rows of which rows 1 and 3 pass, with selBase 3, give map [1,3],
        // count 2 and mySelectedRow 1.
        myEnabledSelectors.stream().forEach(AbstractSelector::prepare);
        int rowCount = filteredViewModel.getRowCount();
        myRowMap = createEmptyRowMap(rowCount);
        myRowCount = 0;
        for (int i = 0; i < rowCount; i++) {
            if (rowSelectedForAllSelectors(i)) {
                if (i == selBase) {
                    mySelectedRow = myRowCount;
                }
                myRowMap[myRowCount++] = i;
            }
        }
        updateSwitch();
    }

    protected void mapRowsToBase(AbstractSelector selector) {
        // The selected wrapped row is read before the mapping is overwritten; if it no longer
        // passes, the selection stays -1.
        int selBase = mySelectedRow != -1 ? myRowMap[mySelectedRow] : -1;
        mySelectedRow = -1;
        if (selector == null) {
            mapRowsToBaseForNullSelector(selBase);
            return;
        }
        // A non-null selector must be registered, or NoSuchElementException is thrown.
        if (!mySelectors.contains(selector)) {
            throw createMissingSelectorException();
        }
        selector.prepare();
        // narrow the current mapping in place, it never needs more space
        int rowCount = myRowCount;
        myRowCount = 0;
        for (int i = 0; i < rowCount; i++) {
            // Only rows already visible are tested, and only against this one selector, so rows
            // hidden earlier are not reconsidered; entries past the new count are left in the
            // array but never read.
            if (selector.rowSelected(myRowMap[i])) {
                if (myRowMap[i] == selBase) {
                    mySelectedRow = myRowCount;
                }
                myRowMap[myRowCount++] = myRowMap[i];
            }
        }
        updateSwitch();
    }

    @Override
    public final AbstractSelector addSelector(int columnIndex, int type, List<?> params) {
        return addSelector(newSelector(columnIndex, type, params));
    }

    private AbstractSelector newSelector(int columnIndex, int type, List<?> params) {
        // The numeric type code picks the selector class, and an unknown code throws
        // IllegalArgumentException. Each selector is bound to the wrapped model and the given
        // column, and params are applied only when non-null.
        AbstractSelector selector;
        switch (type) {
            case 2 -> selector = new CheckSelector(filteredViewModel, columnIndex);
            case 1 -> selector = new TextSelector(filteredViewModel, columnIndex);
            case 7 -> selector = new CaseTextSelector(filteredViewModel, columnIndex);
            case 101 -> selector = new TextSelector(filteredViewModel, columnIndex, true);
            case 3 -> selector = new ListSelector(filteredViewModel, columnIndex);
            case 12 -> selector = new NumberSelector(filteredViewModel, columnIndex);
            case 13 -> selector = new DoubleSelector(filteredViewModel, columnIndex);
            case 5 -> selector = new DateSelector(filteredViewModel, columnIndex);
            case 6 -> selector = new ObjectSelector(filteredViewModel, columnIndex);
            case 8 -> selector = new MChoiceSelector(filteredViewModel, columnIndex);
            case 20 -> selector = new LinkSelector(filteredViewModel, columnIndex);
            case 10 -> selector = new NullObjectSelector(filteredViewModel, columnIndex);
            case 9 -> selector = new NegObjectSelector(filteredViewModel, columnIndex);
            case 11 -> selector = new EqualSelector(filteredViewModel, columnIndex);
            default -> throw new IllegalArgumentException("Unexpected selector type: " + type);
        }
        if (params != null) {
            selector.setParams(params);
        }
        return selector;
    }

    @Override
    public final AbstractSelector addSelector(AbstractSelector selector) {
        // The selector is registered but not enabled; registering an equal selector again keeps a
        // single entry in the set.
        mySelectors.add(selector);
        return selector;
    }

    @Override
    public final void replaceSelector(AbstractSelector selectorToReplace, AbstractSelector selector) {
        // Does nothing when the old selector is not registered; otherwise the new one is bound to
        // the wrapped model and the old selector's column.
        if (!mySelectors.remove(selectorToReplace)) {
            return;
        }
        selector.setModel(filteredViewModel, selectorToReplace.getColumnIndex());
        mySelectors.add(selector);
    }

    @Override
    public final void removeSelector(AbstractSelector selectorToRemove) {
        // Disabling comes first, because disableSelector requires the selector to still be
        // registered.
        disableSelector(selectorToRemove);
        mySelectors.remove(selectorToRemove);
    }

    @Override
    public final void clearSelectors() {
        // Each registered selector is disabled, which also takes it out of the enabled set, before
        // both sets are emptied.
        mySelectors.forEach(this::disableSelector);
        mySelectors.clear();
        myEnabledSelectors.clear();
    }

    @Override
    public void enableSelector(AbstractSelector selectorToEnable, Object val) {
        if (!mySelectors.contains(selectorToEnable)) {
            throw createMissingSelectorException();
        }
        // The value is set on every call; the selector is added to the enabled set only once. The
        // mapping is not rebuilt here, so callers call evaluate afterwards.
        selectorToEnable.setVal(val);
        if (!selectorToEnable.isEnabled()) {
            selectorToEnable.setEnabled(true);
            myEnabledSelectors.add(selectorToEnable);
        }
    }

    @Override
    public final void enableSelector(AbstractSelector selectorToEnable, boolean checked) {
        if (!mySelectors.contains(selectorToEnable)) {
            throw createMissingSelectorException();
        }
        selectorToEnable.setChecked(checked);
        if (!selectorToEnable.isEnabled()) {
            selectorToEnable.setEnabled(true);
            myEnabledSelectors.add(selectorToEnable);
        }
    }

    @Override
    public void disableSelector(AbstractSelector selectorToDisable) {
        if (!mySelectors.contains(selectorToDisable)) {
            throw createMissingSelectorException();
        }
        // Disabling an already disabled selector does nothing, but an unregistered one throws
        // NoSuchElementException.
        if (selectorToDisable.isEnabled()) {
            myEnabledSelectors.remove(selectorToDisable);
            selectorToDisable.setEnabled(false);
        }
    }
    
    @Override
    public final void disableAllSelectors() {
        mySelectors.forEach(this::disableSelector);
    }

    @Override
    public final AbstractSelector getSelector(int columnIndex) {
        // Returns null when no selector uses the column; with several on one column, the HashSet
        // order decides which is returned.
        return mySelectors.stream().filter(selector -> selector.getColumnIndex() == columnIndex).findFirst().orElse(null);
    }

    @Override
    public final int evaluate(AbstractSelector selectorToEvaluate, int selectedRow) {
        // The caller's selected view row is stored so the remap can carry it over. The return
        // value is its new view row, or -1 if that row is now hidden; a null selector means a full
        // rebuild.
        mySelectedRow = selectedRow;
        mapRowsToBase(selectorToEvaluate);
        fireTableDataChanged();
        return mySelectedRow;
    }

    @Override
    public int evaluate() {
        // Full rebuild from all enabled selectors, with no selection carried over.
        return evaluate(null, -1);
    }

    @Override
    public int enableSelectorEvaluate(AbstractSelector selectorToEnabaleAndEvaluate, String text, int selectedRow) {
        if (!mySelectors.contains(selectorToEnabaleAndEvaluate)) {
            throw createMissingSelectorException();
        }
        mySelectedRow = selectedRow;
        // A newly enabled selector can only hide rows, so narrowing the current mapping with it is
        // enough. A selector that was already enabled may now accept rows it rejected before, so
        // the full rebuild is used instead.
        if (!selectorToEnabaleAndEvaluate.isEnabled()) {
            selectorToEnabaleAndEvaluate.setEnabled(true);
            myEnabledSelectors.add(selectorToEnabaleAndEvaluate);
            selectorToEnabaleAndEvaluate.setVal(text);
            mapRowsToBase(selectorToEnabaleAndEvaluate);
        } else {
            selectorToEnabaleAndEvaluate.setVal(text);
            mapRowsToBase();
        }
        fireTableDataChanged();
        return mySelectedRow;
    }

    /*
     * Cloneable methods
     */
    /**
     * @return augmented clone {@inheritDoc}
     */
    @Override
    public ViewModel makeClone() {
        // The wrapped model is cloned too, and the selectors are cloned against the clone's
        // wrapped model. The enabled set is derived from each cloned selector's own flag rather
        // than copied.
        SimpleFilterModel clone = new SimpleFilterModel(filteredViewModel.makeClone());
        clone.myRowCount = myRowCount;
        // The mapping array is copied so later remaps on either model do not affect the other.
        clone.myRowMap = myRowMap.clone();
        clone.updateSwitch();
        clone.mySelectors = mySelectors.stream().map(selector -> selector.makeClone(clone.filteredViewModel)).collect(Collectors.toSet());
        clone.myEnabledSelectors = clone.mySelectors.stream().filter(AbstractSelector::isEnabled).collect(Collectors.toSet());
        clone.mySelectedRow = mySelectedRow;
        return clone;
    }

    /**
     * @return the filtered model
     */
    @Override
    public final ViewModel getBaseModel() {
        return filteredViewModel;
    }

    /**
     * @param rowIndex is mapped row index
     * @return the filtered row index that maps to
     */
    @Override
    public int getBaseRow(int rowIndex) {
        // When nothing is visible, -1 is returned with a warning instead of reading a stale array
        // entry.
        if (myRowCount > 0) {
            return myRowMap[rowIndex];
        } else {
            LOGGER.warn("{}: failed to map base row: {}", this, rowIndex);
            return -1;
        }
    }

    /** @return the view row that maps to the filtered row */
    private int getRow(int baseRowIndex) {
        // Linear scan over the visible rows; -1 when the wrapped row is filtered out.
        for (int i = 0, rows = getRowCount(); i < rows; i++) {
            if (myRowMap[i] == baseRowIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int[] getKeyIndizes() {
        return filteredViewModel.getKeyIndizes();
    }

    @Override
    public Object[] getKeys(int rowIndex) {
        return filteredViewModel.getKeys(myRowMap[rowIndex]);
    }

    @Override
    public final Object[] getDbiKey(int rowIndex) {
        return filteredViewModel.getDbiKey(rowIndex);
    }

    /**
     * @param rowIndex  the row index
     * @param keys the keys
     * @return the row that maps to the keys or <code>-1</code>
     */
    @Override
    public int resolveKeys(int rowIndex, Object[] keys) {
        // keys[i] is compared with the column keyIndex[i], so keys must not be longer than the key
        // index array.
        int[] keyIndex = filteredViewModel.getKeyIndizes();
        // The given row is tried first as a hint. If any key value differs, or the row is out of
        // range, all visible rows are scanned instead. Example: hint 2 with mismatching keys, and
        // row 5 matching, returns 5.
        if (rowIndex != -1) {
            if (rowIndex < myRowCount) {
                for (int i = 0; i < keys.length; i++) {
                    Object value = getValueAt(rowIndex, keyIndex[i]);
                    if (!Objects.equals(value, keys[i])) {
                        rowIndex = -1;
                        break;
                    }
                }
            } else {
                rowIndex = -1;
            }
        }
        if (rowIndex == -1) {
            int columns = keys.length;
            for (int row = 0; row < myRowCount; row++) {
                for (int column = 0; column < columns; column++) {
                    Object value = getValueAt(row, keyIndex[column]);
                    if (!Objects.equals(value, keys[column])) {
                        break;
                    }
                    // A row matches only after every key column compared equal; Objects.equals
                    // treats two nulls as equal.
                    if (column == columns - 1) {
                        return row;
                    }
                }
            }
        }
        return rowIndex;
    }

    /**
     * Set key value indizes in delegate model.
     *
     * @param idKey is the index
     */
    @Override
    public void setKeys(int[] idKey) {
        filteredViewModel.setKeys(idKey);
    }

    @Override
    public final ViewSatellite getSatellite() {
        return filteredViewModel.getSatellite();
    }

    @Override
    public ViewModel copy(int[] sel, boolean simple) {
        // With simple set, the plain copy of the wrapped rows is returned; otherwise it is wrapped
        // in a new filter model.
        int[] selected = getBaseSelected(sel);
        ViewModel copiedModel = filteredViewModel.copy(selected, simple);
        return simple ? copiedModel : copy(copiedModel);
    }

    @Override
    public final ViewModel copy(int[] sel, SimpleViewModel newModel) {
        int[] selected = getBaseSelected(sel);
        return filteredViewModel.copy(selected, newModel);
    }

    // Explicit selections are translated to wrapped rows. With no selection, all visible rows are
    // used when some are hidden; null is returned when none are hidden, meaning the whole wrapped
    // model.
    private final int[] getBaseSelected(int[] sel) {
        int[] selected;
        if (sel != null) {
            selected = new int[sel.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = getBaseRow(sel[i]);
            }
        } else if (getRowCount() != filteredViewModel.getRowCount()) {
            selected = new int[getRowCount()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = getBaseRow(i);
            }
        } else {
            selected = null;
        }
        return selected;
    }

    // The shallow clone gets fresh listeners from clone(), then empty selector sets, so the copy
    // shows every row of the copied model.
    private final ViewModel copy(ViewModel viewModel) {
        // The copy starts without selectors and is rewired to the copied view model.
        SimpleFilterModel copiedModel;
        try {
            copiedModel = clone();
            copiedModel.mySelectors = new HashSet<>();
            copiedModel.myEnabledSelectors = new HashSet<>();
        } catch (CloneNotSupportedException unexpected) {
            throw new InternalError(unexpected);
        }
        // setModel registers the clone's listeners on the copied model and makes the clone its
        // parent; the remap then lists all of its rows.
        copiedModel.setModel(viewModel);
        copiedModel.mapRowsToBase();
        return copiedModel;
    }

    /**
     * @return the inserted row indizes of this model, never {@code null}
     * @see ViewModel#paste(TableModel, int[], int[], int[], boolean, boolean)
     */
    @Override
    public final int[] paste(TableModel srcModel, int[] selected, int[] srcIndex, int[] dstIndex, boolean accessControl, boolean bypassAccCtrl) {
        // A null result from the wrapped model becomes an empty array, so callers never get null.
        int[] result = filteredViewModel.paste(srcModel, selected, srcIndex, dstIndex, accessControl, bypassAccCtrl);
        if (result == null) {
            return new int[0];
        }
        mapRowsToBase(); //FIXME Data refresh via fireTableDataChanged()
        fireTableDataChanged();
        int count = 0;
        // Wrapped row indices are turned into view rows, and pasted rows hidden by the selectors
        // are dropped. Example: wrapped rows [4,9,12] with row 9 hidden returns the view rows of 4
        // and 12 only.
        for (int i = 0; i < result.length; i++) {
            result[i] = getRow(result[i]);
            if (result[i] == -1) {
                count++;
            }
        }
        if (count > 0) {
            int[] oldResult = result;
            result = new int[oldResult.length - count];
            count = 0;
            for (int element : oldResult) {
                if (element != -1) {
                    result[count++] = element;
                }
            }
        }
        return result;
    }

    @Override
    public final void resetInserted() {
        filteredViewModel.resetInserted();
    }

    @Override
    public final void resetModified() {
        filteredViewModel.resetModified();
    }

    @Override
    public final void setModified(boolean mod, int row, int column) {
        // The row is translated; the column is passed unchanged.
        filteredViewModel.setModified(mod, myRowMap[row], column);
    }

    @Override
    public final Object[][] getData() {
        return filteredViewModel.getData();
    }

    @Override
    public final void setData(int dataSize, Object[][] data) {
        filteredViewModel.setData(dataSize, data);
    }

    @Override
    public final void setRowList(List<Object[]> rowList) {
        filteredViewModel.setRowList(rowList);
    }

    @Override
    public final void setViewPanel(ViewPanel parent) {
        filteredViewModel.setViewPanel(parent);
    }

    @Override
    public final ViewPanel getViewPanel() {
        return filteredViewModel.getViewPanel();
    }

    @Override
    public final void setWhere(String whereTerm) {
        // whereCond is not allowed on filtered model, thus do nothing.
    }

    // TODO: Refactor whole makeEmpty() to avoid views dependency from models and models dependency from views
    @Override
    public final void makeEmpty(boolean fire) {
        // The panel is asked first whether unsaved changes may be dropped; a cancel leaves
        // everything untouched. This needs a view panel to be set.
        ViewPanel parent = getViewPanel();
        if (parent.checkForSave(false) == Viewlet.SaveType.CANCEL) {
            return;
        }
        // Neither the wrapped model nor the remap fires, so at most one event reaches listeners.
        filteredViewModel.makeEmpty(false);
        remap(false);
        if (fire) {
            fireTableDataChanged();
        }
    }

    @Override
    public final ViewQuery getSelectQuery(boolean orderBy) {
        return filteredViewModel.getSelectQuery(orderBy);
    }

    @Override
    public final void addLinkSelectorDesc(SelectorDesc selectorDesc) {
        filteredViewModel.addLinkSelectorDesc(selectorDesc);
    }

    @Override
    public final List<SelectorDesc> getLinkSelectorDescs() {
        return filteredViewModel.getLinkSelectorDescs();
    }

    @Override
    public final void clearLinkSelectorDescs() {
        filteredViewModel.clearLinkSelectorDescs();
    }

    @Override
    public final Condition buildWhereUsr(Condition whereTerm, boolean whereTermOnly) {
        return filteredViewModel.buildWhereUsr(whereTerm, whereTermOnly);
    }

    @Override
    public final Validator getValidator() {
        return filteredViewModel.getValidator();
    }

    @Override
    public final void setParentModel(ViewModel model) {
        filteredViewModel.setParentModel(model);

    }

    @Override
    public final int[] getMasterIndex() {
        return filteredViewModel.getMasterIndex();
    }

    @Override
    public final int[] getDetailIndex() {
        return filteredViewModel.getDetailIndex();
    }

    @Override
    public final LinkDesc getLinkDesc() {
        return filteredViewModel.getLinkDesc();// TODO: Don't return a direct reference
    }

    @Override
    public final void setMultipleEdit(boolean mode) {
        filteredViewModel.setMultipleEdit(mode);
    }

    @Override
    public final boolean isSelectOn() {
        return filteredViewModel.isSelectOn();
    }

    @Override
    public final String checkValueAt(Object value, int rowIndex, int columnIndex) {
        return filteredViewModel.checkValueAt(value, myRowMap[rowIndex], columnIndex);
    }

    /**
     * @param rowIndex is rowIndex to get
     * @return rowIndex in value model for rowIndex
     */
    @Override
    public final int getValueIndex(int rowIndex) {
        return filteredViewModel.getValueIndex(myRowMap[rowIndex]);
    }

    /**
     * @param valueIndex is valueIndex to get
     * @return the rowIndex that maps to valueIndex
     */
    @Override
    public final int getRowIndex(int valueIndex) {
        // Shortcut when view row valueIndex already maps to the value index valueIndex; here
        // valueIndex is used as a view row, so it must be below the visible row count.
        if (getValueIndex(valueIndex) == valueIndex) { // quick check for differential table
            return valueIndex;
        }
        // Otherwise the wrapped model resolves the value index to its row, which is then searched
        // in the visible mapping.
        int baseRow = filteredViewModel.getRowIndex(valueIndex);
        if (baseRow == -1) {
            return -1;
        }
        for (int i = 0, rows = getRowCount(); i < rows; i++) {
            if (myRowMap[i] == baseRow) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void removeRows(int[] selected, boolean fire) {
        filteredViewModel.removeRows(selected, fire);
    }

    /**
     * Set TableModelListeners locked according to the given status,
     * and invoke {@code remap()} when activated.
     * On activation the same listeners and on the same positions are readded, if any.
     *
     * @return {@code true} in case of listeners activation
     * @see SimpleViewModel#setListenersDisabled(boolean)
     */
    @Override
    public final boolean setListenersDisabled(boolean disabled) {
        // The wrapped model receives every call, while this model counts nested disables.
        filteredViewModel.setListenersDisabled(disabled);
        if (disabled) {
            // Only the first disable takes a snapshot of the listeners and removes them; later
            // ones only raise the count. Example: disable, disable, enable returns false with one
            // level left, and the next enable restores the listeners and returns true.
            if (myTmlCount == 0) {
                myTml = getTableModelListeners();
                for (TableModelListener element : myTml) {
                    removeTableModelListener(element);
                }
            }
            myTmlCount++;
            return false;
        }
        myTmlCount--;
        if (myTmlCount > 0) {
            return false;
        }
        // The snapshot is added back in its original order, then the mapping is rebuilt and fired,
        // since the wrapped rows may have changed while no events were delivered.
        for (TableModelListener element : myTml) {
            addTableModelListener(element);
        }
        myTml = null;
        //FIXME Data refresh via fireTableDataChanged() if new index mapping occurs
        remap(true);
        return true;
    }

    /**
     * This replaces the {@code AbstractTableModel} by the inner {@code ViewTableModel}<br/>
     * {@inheritDoc}
     */
    @Override
    public final void fireEvent() {
        // The ViewTableModelEvent type is what the refiring listener recognises on other filters
        // wrapping this one, so they remap too.
        fireTableChanged(new ViewTableModelEvent(this));
    }

    /**
     * @param addCds are the descriptions of the columns to add
     */
    @Override
    public final void addColumns(AbstractColumnDesc[] addCds) {
        filteredViewModel.addColumns(addCds);
    }

    @Override
    public final void removeColumns(int rem) {
        filteredViewModel.removeColumns(rem);
    }

    @Override
    public final String getName() {
        return filteredViewModel.getName();
    }

    @Override
    public final void enableChecks(boolean enabled) {
        filteredViewModel.enableChecks(enabled);
    }

    @Override
    public final boolean isNotNull(int rowIndex, int columnIndex) {
        // Returns false for an empty view instead of reading the array.
        return myRowCount > 0 && filteredViewModel.isNotNull(myRowMap[rowIndex], columnIndex);
    }

    @Override
    public final Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception {
        return filteredViewModel.checkValue(value, myRowMap[rowIndex], columnIndex);
    }

    // Renderer utility /////////////////////////////////////////////////////

    @Override
    public final Color getTableColor(int rowIndex, int columnIndex) {
        // While switch colouring is active and covers the row, it replaces the wrapped model's
        // colour; otherwise an empty view returns null.
        if (mySwitchColumn != -1 && mySwitchStatus != null && rowIndex < mySwitchStatus.length) {
            return mySwitchStatus[rowIndex] ? XcnfRenderer.SWITCH_COLOR : XcnfRenderer.NONE_COLOR;
        } else {
            return myRowCount > 0 ? filteredViewModel.getTableColor(myRowMap[rowIndex], columnIndex) : null;
        }
    }

    @Override
    public Color getMaskColor(int rowIndex, int columnIndex) {
        // Row -1 gets the neutral colour without consulting the wrapped model.
        return rowIndex == -1 ? XcnfRenderer.NONE_COLOR : filteredViewModel.getMaskColor(getBaseRow(rowIndex), columnIndex);
    }

    /**
     * Underlying model is asked if it is not disabled by a {@code mySwitchColumn != -1}.
     * {@inheritDoc}
     */
    @Override
    public final Optional<Color> getForegroundColor(int rowIndex, int columnIndex) {
        // The wrapped model's foreground colours are suppressed while switch colouring is active.
        return mySwitchColumn != -1 ? Optional.empty() : filteredViewModel.getForegroundColor(getBaseRow(rowIndex), columnIndex);
    }

    @Override
    public int getAlignment(int columnIndex) {
        return filteredViewModel.getAlignment(columnIndex);
    }

    @Override
    public final void setSwitchColumn(int column, Color color) {
        // Passing -1 turns the colouring off; the flags are recomputed at once either way.
        mySwitchColumn = column;
        myFirstColor = color;
        updateSwitch();
    }

    @Override
    public final int getSwitchColumn() {
        return mySwitchColumn;
    }

    protected final void updateSwitch() {
        // With an empty mapping array nothing is recomputed and any earlier flags are kept.
        if (myRowMap.length == 0) {
            return;
        }
        if (mySwitchColumn == -1) {
            mySwitchStatus = null;
        } else {
            if (mySwitchStatus == null || mySwitchStatus.length != myRowMap.length) {
                mySwitchStatus = new boolean[myRowMap.length];
            }
            // Row 0 starts set only when the chosen colour is the switch colour; each following
            // row flips the flag when its switch-column value differs from the row above. Example:
            // A, A, B, C with another first colour gives false, false, true, false.
            mySwitchStatus[0] = XcnfRenderer.SWITCH_COLOR.equals(myFirstColor);
            for (int i = 1, rows = getRowCount(); i < rows; i++) {
                Object pred = getValueAt(i - 1, mySwitchColumn);
                Object succ = getValueAt(i, mySwitchColumn);
                mySwitchStatus[i] = Objects.equals(pred, succ) ? mySwitchStatus[i - 1] : !mySwitchStatus[i - 1];
            }
        }
    }

    /**
     * @param nullFirst is {@code true} if {@code null} objects should be sorted first.
     */
    @Override
    public final void setNullFirst(boolean nullFirst) {
        filteredViewModel.setNullFirst(nullFirst);
    }

    /**
     * @return {@inheritDoc}
     * @see ViewModel#getLinkedBaseRowCount()
     */
    @Override
    public int getLinkedBaseRowCount() {
        return filteredViewModel.getLinkedBaseRowCount();
    }

    /*
     * Filter specific
     */
    @Override
    public final void destroy() {
        // The interface default methods are used and made final here so subclasses cannot change
        // them.
        FilterModel.super.destroy();
    }

    /**
     * {@inheritDoc}
     *
     * @see ViewModel#loadFromDbi(boolean)
     */
    @Override
    public final void loadFromDbi() {
        FilterModel.super.loadFromDbi();
    }

    @Override
    public final Condition getLinkSql() {
        return FilterModel.super.getLinkSql();
    }

    @Override
    public final void confirm() {
        FilterModel.super.confirm();
    }

    /**
     * @param columnIndex is the column the selector is to use
     * @param type is the selector type
     * @return the added selector
     */
    @Override
    public final AbstractSelector addSelector(int columnIndex, int type) {
        return FilterModel.super.addSelector(columnIndex, type);
    }

    protected static NoSuchElementException createMissingSelectorException() {
        // Thrown by every selector operation that receives a selector not in mySelectors.
        return new NoSuchElementException("The model does not contain the selector");
    }

    /**
     * Finds the index of an element in {@code array} between {@code start} (inclusive) and {@code end} (exclusive).
     */
    private static int indexOf(int[] array, int target, int start, int end) {
        // Returns -1 when target does not occur in the range, including when start is not below
        // end.
        for (int i = start; i < end; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected SimpleFilterModel clone() throws CloneNotSupportedException {
        // The shallow copy still shares the arrays and selector sets with this model; callers
        // replace the parts they need to own.
        SimpleFilterModel clonedModel = (SimpleFilterModel) super.clone();
        // Fresh listeners bound to the clone are needed, or events from the clone's wrapped model
        // would be refired on the original.
        clonedModel.filteredModelTableListener = new RefiringWrappedViewModelTableListener(clonedModel);
        clonedModel.filteredModelViewModelListener = new RefiringWrappedViewModelViewModelListener(clonedModel);
        return clonedModel;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass()).add("filteredViewModel", filteredViewModel).toString();
    }

    // Refires wrapped-model events on the filter; insert and delete events are ignored because
    // this model fires its own for the row changes it makes.
    final static class RefiringWrappedViewModelTableListener implements TableModelListener {

        private final SimpleFilterModel model;

        public RefiringWrappedViewModelTableListener(SimpleFilterModel model) {
            this.model = model;
        }

        @Override
        public void tableChanged(TableModelEvent event) {
            if (event.getType() != TableModelEvent.UPDATE) {
                return;
            }
            handleTableModelUpdate(event);
        }

        /**
         * Handles update events from the filtered view model and refires them on the filter model,
         * mapping the affected rows to the rows of the filter model where possible.
         * @param updateEvent is the {@code TableModelEvent} from the base model
         */
        private void handleTableModelUpdate(TableModelEvent updateEvent) {
            // The checks run in order: ViewModel events trigger a full remap, then structure
            // changes, whole-table data changes and updates of all rows are passed on as such.
            if (updateEvent instanceof ViewTableModelEvent) { // fired from ViewModel
                model.remap(true);
                return;
            }
            if (TableModelEvents.isStructureChangeEvent(updateEvent)) {
                model.fireTableStructureChanged();
                return;
            }
            if (TableModelEvents.isTableDataChangeEvent(updateEvent)) {
                model.fireTableDataChanged();
                return;
            }
            if (TableModelEvents.isTableRowUpdateEventForAllRows(updateEvent, model.getModel())) {
                model.fireTableRowsUpdated(0, model.getRowCount() - 1);
                return;
            }

            // Single-range updates are translated into view rows. Example: wrapped rows 5 to 5
            // visible at view row 2 are refired as rows 2 to 2 with the same column.
            int inverseFirstRow = model.getInverseRow(updateEvent.getFirstRow());
            int inverseLastRow = model.getInverseRow(updateEvent.getLastRow());
            if ((inverseFirstRow == -1) || (inverseLastRow == -1)) {
                // The updated rows are not fully visible for the current filter
                model.fireTableDataChanged();
            } else {
                // A multi-row base update is refired as covering the view rows from the inverse
                // of the first base row to the inverse of the last base row.
                model.fireTableChanged(new TableModelEvent(
                        model, Math.max(0, inverseFirstRow),
                        inverseLastRow == -1 ? model.getRowCount() - 1 : inverseLastRow, updateEvent.getColumn()));
            }
        }
    }

    // Cleared and loaded events rebuild the mapping before refiring, so listeners see the new row
    // count; refresh start and end events pass through unchanged.
    final static class RefiringWrappedViewModelViewModelListener implements ViewModelListener {

        private final SimpleFilterModel model;

        public RefiringWrappedViewModelViewModelListener(SimpleFilterModel model) {
            this.model = model;
        }

        @Override
        public void viewModelCleared(ViewModelEvent event) {
            model.mapRowsToBase();
            model.fireViewModelCleared();
        }

        @Override
        public void viewModelRefreshStarted(ViewModelEvent event) {
            model.fireViewModelRefreshStarted();
        }

        @Override
        public void viewModelRefreshEnded(ViewModelEvent event) {
            model.fireViewModelRefreshEnded();
        }

        @Override
        public void viewModelLoaded(ViewModelEvent event) {
            model.mapRowsToBase();
            model.fireViewModelLoaded();
        }
    }
}
