/*
 * Shows another view's data model inside a select panel and passes table calls on to that panel's
 * model. parseParams takes the inner view name and modifier, configure then builds the inner view
 * frame from them, and the selectModel and optionModel references are set through package-level
 * setters. Table reads, listener registration, modification checks and confirmation go to those
 * models when they are present. Calls this class does not forward itself go to an inner delegate
 * built on do-nothing defaults. That delegate tracks a master model and, on refresh, hands the key
 * of the first selected master row to the select panel as its new context.
 */
package xcnf.core.view.select;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDateGroup;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.model.AbstractViewModel;
import xcnf.core.view.model.ForwardingViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.validator.Validator;

/**
 * Uses a SelectPanel as view for the data displayed by a DataModel.
 *
 * <p>
 * A SelectModelAdapter is a ViewModel that adapts the {@link xcnf.core.view.table.DataModel} of an inner select panel
 * (the <em>"selectModel"</em>) and forwards the table operations to it. The inner view is generated into
 * {@link #getViewFrame()}.
 * </p>
 */
public final class SelectModelAdapter extends ForwardingViewModel {

    /**
     * Delegate all operations that cannot be directly forwarded.
     */
    private final DelegateSelectModelAdapter delegate = new DelegateSelectModelAdapter();

    /**
     * Calls not overridden here go to this delegate, so master linking and refresh are handled by
     * DelegateSelectModelAdapter and not by the select model.
     */
    @Override
    protected final ViewModel delegate() {
        return delegate;
    }

    /**
     * Name of the view to generate.
     */
    private String innerName;

    /**
     * View modifier applied to the generated view.
     */
    private String modifier;

    /**
     * The view frame in which the select model is held.
     */
    private ViewFrame viewFrame;

    /**
     * The select model of the inner select panel.
     */
    private DataModel selectModel;

    /**
     * The view descriptor model of the inner select panel.
     */
    private DataModel optionModel;

    /**
     * Indicates if the view is disabled.
     */
    private boolean disabled;

    /**
     * The select model is null until this setter runs; the forwarding methods below that read it
     * without a check expect it to have been set first.
     */
    void setSelectModel(final DataModel selectModel) {
        this.selectModel = selectModel;
    }

    void setOptionModel(final DataModel optionModel) {
        this.optionModel = optionModel;
    }

    /**
     * Listeners go to both models, so a change in either one reaches the same listener; a model
     * that is still null is skipped, and adding later does not pick up listeners registered before
     * it was set.
     */
    @Override
    public void addTableModelListener(final TableModelListener tml) {
        if (selectModel != null) {
            selectModel.addTableModelListener(tml);
        }
        if (optionModel != null) {
            optionModel.addTableModelListener(tml);
        }
    }

    /**
     * Removal runs in the reverse order of addTableModelListener and skips models that are null,
     * as adding does.
     */
    @Override
    public void removeTableModelListener(final TableModelListener tml) {
        if (optionModel != null) {
            optionModel.removeTableModelListener(tml);
        }
        if (selectModel != null) {
            selectModel.removeTableModelListener(tml);
        }
    }

    /**
     * Parses the view name and an optional modifier given in braces.
     *
     * @param param
     *            the view name, optionally followed by a modifier in braces
     */
    @Override
    public void parseParams(final String param) {
        // The text after the first opening brace, up to the first closing brace, is the user
        // modifier; a closing brace is expected to follow the opening one.
        final int i = param.indexOf('{');
        // Added to every modifier, so options given in braces always come before these fixed
        // settings. Example: "orders {readOnly true}" gives name "orders" and modifier "readOnly
        // true selectButton 0 selectFirst true".
        String otherModifier = "selectButton 0 selectFirst true";
        if (i != -1) {
            final StringTokenizer st = new StringTokenizer(param);
            final int lastBrace = param.indexOf('}');
            // The name is the first whitespace-separated token, so a space is expected between the
            // name and the opening brace.
            innerName = st.nextToken();
            modifier = param.substring(i + 1, lastBrace) + " " + otherModifier;
        } else {
            innerName = param;
            modifier = otherModifier;
        }

        // If the first character of the name is a colon, the model is not to be edited.
        if (innerName.charAt(0) == ':') {
            // The name must hold at least one character; a leading colon is stripped, so ":orders"
            // gives name "orders" and a disabled inner view.
            disabled = true;
            innerName = innerName.substring(1);
        }
    }

    /**
     * Expects parseParams to have run, since the generator reads innerName and modifier.
     */
    @Override
    public void configure() {
        final ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext());
        generator.viewName(innerName);
        generator.viewModifier(new SimpleViewDescModifier(modifier));
        // Runs over the generated column descriptors and marks each date group column as never
        // linked; all other column kinds are left as they are.
        generator.columnModifier((viewName, cds) -> {
            for (final AbstractColumnDesc cd : cds) {
                if (cd instanceof ColumnDescDateGroup) {
                    ((ColumnDescDateGroup) cd).setNeverLinked(true);
                }
            }
        });
        // The view frame is null until this point, so getViewFrame returns null before configure
        // has been called.
        viewFrame = generator.generateViewFrame();
        // Adds this adapter's hash code to the frame id, so frames that different adapter
        // instances build for the same view name usually get different ids.
        viewFrame.setId(viewFrame.getId() + "@" + this.hashCode());

        // Disable all column and selector descriptors of the created select model.
        if (disabled) {
            // Works on the view model of the freshly generated panel, so only the inner view is
            // disabled and this adapter is left as it is.
            modifySelectors(viewFrame.getViewPanel().getViewModel());
        }
    }

    /**
     * @param selctors
     *            the selectors to change
     * @param enable
     *            the new enabled state
     */
    private static void setSelectorsEnabled(final Selector[] selctors, final boolean enable) {
        // Sets the enabled state on each descriptor in turn; an empty array changes nothing.
        Stream.of(selctors).forEach(cd -> cd.setEnabled(enable));
    }

    /**
     * Disables all column and selector descriptors of the given model.
     *
     * @param viewModel
     *            the model to change
     */
    private static void modifySelectors(final ViewModel viewModel) {
        // Both the column descriptors and the selector descriptors are switched off, so neither
        // kind stays enabled in a disabled inner view.
        setSelectorsEnabled(viewModel.getAllColumnDescs(), false);
        setSelectorsEnabled(viewModel.getAllSelectorDescs(), false);
    }

    /**
     * Keeps in step with findColumn in the delegate: with no select model there is one column,
     * index 0, named "BDO_NR".
     */
    @Override
    public int getColumnCount() {
        // If no selectModel is present, there will be only the BDO_NR column.
        return selectModel == null ? 1 : selectModel.getColumnCount();
    }

    /**
     * Unlike getColumnCount, this and the forwarders below do not check for a null select model.
     */
    @Override
    public Class<?> getColumnClass(final int modelColumn) {
        return selectModel.getColumnClass(modelColumn);
    }

    @Override
    public String getColumnName(final int modelColumn) {
        return selectModel.getColumnName(modelColumn);
    }

    @Override
    public Object getValueAt(final int modelRow, final int modelColumn) {
        return selectModel.getValueAt(modelRow, modelColumn);
    }

    @Override
    public EditDesc getEditDesc(final int modelColumn) {
        return selectModel.getEditDesc(modelColumn);
    }

    /**
     * The option model's state counts only while a select model is present. Example: optionModel
     * modified and selectModel null gives false; selectModel modified alone gives true.
     */
    @Override
    public boolean isModified() {
        boolean oModified = false;
        if (optionModel != null) {
            oModified = selectModel != null && optionModel.isModified();
        }
        return oModified || (selectModel != null && selectModel.isModified());
    }

    @Override
    public void confirm(final Consumer<Void> onConfirmBeforeFireConsumer) {
        /*
         * Delegates the confirmation to the select model.
         */
        selectModel.confirm(onConfirmBeforeFireConsumer);
    }

    /**
     * Returns whatever message the select model's validation produces for the value at that cell.
     */
    @Override
    public String checkValueAt(final Object value, final int modelRow, final int modelColumn) {
        return selectModel.checkValueAt(value, modelRow, modelColumn);
    }

    /**
     * @return the viewFrame
     */
    ViewFrame getViewFrame() {
        return viewFrame;
    }

    /**
     * Delegate used by {@link #delegate()}. Handles the master link and passes the master's key as context to the
     * select panel.
     */
    class DelegateSelectModelAdapter extends DefaultViewModelAdapter {

        /**
         * Reasonable only in the very rare case where this table is serialized.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Built with a null view context, because context is handled by the enclosing adapter and
         * the select panel.
         */
        DelegateSelectModelAdapter() {
            super(null);
        }

        /**
         * Without a select model only "BDO_NR" resolves, to index 0, and every other name gives
         * -1; once a model exists the lookup goes to the inherited implementation.
         */
        @Override
        public int findColumn(final String name) {
            if (SelectModelAdapter.this.selectModel == null) {
                return "BDO_NR".equals(name) ? 0 : -1;
            }
            return super.findColumn(name);
        }

        /**
         * Any satellite already registered is deregistered first, so switching masters leaves one
         * registration on the new master and none on the old one.
         */
        @Override
        public void setMasterModel(final ViewModel masterModel, final LinkDesc linkDesc) {
            if (myMaster != null) {
                myMaster.deregister();
            }
            myMasterModel = masterModel;
            myMaster = new SimpleViewSatellite(myMasterModel, -1, this);
            myMaster.register();
            setLinkDesc(linkDesc);
            // Link column indices are set up only when a link descriptor with at least one link
            // column exists; otherwise refresh has no master index to read.
            if (getLinkDesc() != null && getLinkDesc().linkColumn.length > 0) {
                initializeMasterDetailIndiciesWith(getLinkDesc().linkColumn);
            }
        }

        /**
         * The given condition is not used; the refresh result rests only on the master's current
         * selection.
         */
        @Override
        public void refresh(final Condition where) throws IOException {

            /*
             * If more than one row is selected, only the first one is used for the context.
             */
            final int[] selected = myMaster.getBaseRowIndizes();
            // Nothing is selected in the master, so the panel keeps its current context.
            if (selected.length == 0) {
                return;
            }

            /*
             * Obtain the Id of the master data object, which is the context of the selectPanel.
             */
            final Long bdoNr = (Long) myMaster.getValueAt(selected[0], myMasterIndex[0]);
            // A row with no key value leaves the context unchanged, as an empty selection does.
            if (bdoNr == null) {
                return;
            }

            /*
             * Sets it to the context of the selectPanel.
             */
            final SelectPanelAdapter parent = (SelectPanelAdapter) getViewPanel();
            // Expects the view panel behind this delegate to be a SelectPanelAdapter; the cast
            // fails on any other panel type.
            parent.setNewContext(bdoNr);
            // Sends a row-deletion event for row 0 so registered table listeners are told the
            // shown data changed after the context switch.
            fireTableRowsDeleted(0, 0);
        }
    }

    /**
     * Contains default implementations of ViewModel operations that do nothing and return neutral values.
     */
    static class DefaultViewModelAdapter extends AbstractViewModel {

        /**
         * Reasonable only in the very rare case where this table is serialized.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The context is passed on unchanged; DelegateSelectModelAdapter passes null here.
         */
        DefaultViewModelAdapter(final ViewContext ctx) {
            super(ctx);
        }

        @Override
        public void setMasterModel(final ViewModel masterModel, final LinkDesc linkDesc) {

        }

        @Override
        public void refresh(final Condition where) throws IOException {

        }

        @Override
        public void preInit() {

        }

        /**
         * No column offers edit information from this base class, so callers receive null.
         */
        @Override
        public EditDesc getEditDesc(final int modelColumn) {
            return null;
        }

        @Override
        public boolean isModified() {
            return false;
        }

        @Override
        public void confirm(final Consumer<Void> onConfirmBeforeFireConsumers) {
            ;
        }

        @Override
        public void setWhere(final String condition) {
            ;

        }

        @Override
        public void parseParams(final String param) {
            ;
        }

        @Override
        public void configure() {
            ;
        }

        @Override
        public int getColumnCount() {
            return 0;
        }

        @Override
        public void init(final int filterLength) {
            ;
        }

        @Override
        public void resize(final int columnCnt) {
            ;
        }

        @Override
        public void setColumnDesc(final ViewContext env, final AbstractColumnDesc[] cds) {
            ;
        }

        @Override
        public void loadValue(final Object o, final int row, final int col) {
            ;
        }

        @Override
        public String storeValue(final int row, final int column) {
            return null;
        }

        /**
         * The state arrays returned here are empty instead of null, so callers can loop over them
         * without a null check.
         */
        @Override
        public boolean[] getInvalid() {
            return new boolean[] {};
        }

        @Override
        public boolean[] getDeleted() {
            return new boolean[] {};
        }

        @Override
        public boolean[][] getModified() {
            return new boolean[][] {};
        }

        /**
         * -1 stands for "no position" here, as it also does for insertRow, restoreRow, resolveKeys
         * and getSortIndex below.
         */
        @Override
        public int getInsertIndex() {
            return -1;
        }

        @Override
        public int getInsertBase() {
            return -1;
        }

        @Override
        public void setInsertBase(final int o) {
            ;
        }

        @Override
        public void setKeys(final int[] key) {
            ;
        }

        @Override
        public void setData(final int capacity, final Object[][] data) {
            ;
        }

        @Override
        public void setRowList(final List<Object[]> rows) {
            ;
        }

        @Override
        public int getRowCount() {
            return 0;
        }

        @Override
        public boolean isNew(final int modelRow) {
            return false;
        }

        @Override
        public boolean isModified(final int row) {
            return false;
        }

        @Override
        public boolean isModified(final int row, final int col) {
            return false;
        }

        @Override
        public boolean isDeleted(final int row) {
            return false;
        }

        @Override
        public boolean isEditing() {
            return false;
        }

        /**
         * Inserting never happens in this base class, in line with canInsert returning false.
         */
        @Override
        public int insertRow() {
            return -1;
        }

        @Override
        public int restoreRow(final int keyCol, final Object keyVal) {
            return -1;
        }

        @Override
        public void insertModel(final ViewModel model) {
            ;
        }

        @Override
        public boolean canInsert(final boolean checkAccess) {
            return false;
        }

        @Override
        public boolean canDelete(final int modelRow) {
            return false;
        }

        @Override
        public boolean canSort() {
            return false;
        }

        @Override
        public void deleteRow(final int row) {
            ;
        }

        @Override
        public void deleteRows(final int[] row) {
            ;
        }

        /**
         * Reports success though nothing is sorted, while canSort still returns false.
         */
        @Override
        public boolean sort(final int column, final boolean reverse) {
            return true;
        }

        @Override
        public void sort(final int column, final boolean reverse, final Object[] sortCol) {
            ;
        }

        @Override
        public void sort(final int column, final boolean reverse, final ViewModel model, final int col1) {

        }

        @Override
        public void sort(final int[] kCol, final boolean reverse, final ViewModel model, final int[] kCol2, final int[] revCol) {

        }

        @Override
        public void setSortList(final int kCol, final Object[] sortList) {
            ;
        }

        @Override
        public void setSortModel(final int kCol, final ViewModel modSort, final int modKey) {
            ;
        }

        @Override
        public int getSortIndex() {
            return -1;
        }

        /**
         * Moving an element up or down leaves the row where it was and returns its index
         * unchanged.
         */
        @Override
        public int upElement(final int row) {
            return row;
        }

        @Override
        public int downElement(final int row) {
            return row;
        }

        @Override
        public void exchangeRows(final int row, final int row2) {
            ;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        /**
         * Saving, storing, committing and rolling back all do nothing, since this base model holds
         * no rows of its own.
         */
        @Override
        public void save(final boolean commit) throws Exception {
            ;
        }

        @Override
        public void rollback() {
            ;
        }

        @Override
        public void store() throws Exception {
            ;
        }

        @Override
        public void store(final boolean doIns, final boolean doUpd, final boolean doDel) throws Exception {
            ;

        }

        @Override
        public void commit() {
            ;

        }

        @Override
        public void storeSetValues(final int row, final Object[] colKeys, final int[] columns, final Object[] values) {
            ;
        }

        @Override
        public void removeDependentRows(final int linkId) {
            ;
        }

        @Override
        public void refresh(final int base, final int errorCode) {
            ;
        }

        /**
         * Cloning and copying yield null and not a new model, so callers must be able to deal with
         * a missing result.
         */
        @Override
        public ViewModel makeClone() {
            return null;
        }

        @Override
        public Object[] getKeys(final int row) {
            return new Object[] {};
        }

        @Override
        public int resolveKeys(final int column, final Object[] keys) {
            return -1;
        }

        @Override
        public ViewModel copy(final int[] rows, final boolean includeKeys) {
            return null;
        }

        /**
         * Pasting inserts nothing and reports an empty array of affected rows.
         */
        @Override
        public int[] paste(final TableModel input, final int[] columns, final int[] insertPos, final int[] keyCols, final boolean forInsert, final boolean useColumnIndex) {
            return new int[] {};
        }

        @Override
        public void resetModified() {
            ;
        }

        /**
         * Returns an empty two-dimensional array, so the data stays consistent with getRowCount
         * returning 0.
         */
        @Override
        public Object[][] getData() {
            return new Object[][] {};
        }

        @Override
        public void makeEmpty(final boolean refresh) {
            ;
        }

        /**
         * No select query or validator exists in this base class; both getters return null.
         */
        @Override
        public ViewQuery getSelectQuery(final boolean extended) {
            return null;
        }

        @Override
        public Validator getValidator() {
            return null;
        }

        @Override
        public void setMultipleEdit(final boolean value) {
            ;
        }

        @Override
        public boolean isSelectOn() {
            return false;
        }

        @Override
        public void setEditing(final boolean value, final boolean keyState) {
            ;
        }

        @Override
        public void enableChecks(final boolean value) {
            ;
        }

        @Override
        public void refreshLink() {
            ;

        }

        @Override
        public void remap(final boolean wildcardSearch) {
            ;
        }

        /**
         * Expanding has no effect, so isExpanded keeps returning false after this call.
         */
        @Override
        public void setExpanded(final boolean toggle) {
            ;
        }
    }
}
