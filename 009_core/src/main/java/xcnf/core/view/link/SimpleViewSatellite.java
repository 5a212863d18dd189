/*
 * Links a detail view model to one or more rows of a master view model, and remembers each linked
 * row both by its base-model row index and by its key tuple. Most accessors first call update(),
 * which re-resolves every stored index from its keys through resolveKeys, so the indices follow
 * the records after the master base model changes. register() must be paired with deregister():
 * while registered, DELETE events on the master view model run checkDelete. For one linked row,
 * losing that row closes the detail panel's frame; for several, rows that vanished from the
 * database have their dependent detail rows removed.
 */
package xcnf.core.view.link;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.sql.DataSource;
import javax.swing.JInternalFrame;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Loggers;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class SimpleViewSatellite implements ViewSatellite {
    
    private static final Logger logger = LoggerFactory.getLogger(SimpleViewSatellite.class);
    
    private final ViewModel            masterViewModel;
    private final ViewModel            detailViewModel;
    
    /**
     * Base-model row indices, one per linked master row and aligned by position with keyTuples; -1
     * marks a row whose keys no longer resolve.
     */
    private       int[]    baseRowIndices = new int [0];
    /**
     * Key values captured for each linked row, aligned with baseRowIndices; while null, update()
     * empties baseRowIndices.
     */
    private               Object[][]    keyTuples;
    
    /**
     * Listener installed by register(); it stays non-null until deregister() runs.
     */
    private TableModelListener masterViewModelSurveillant;
    private boolean registered;
    
    /**
     * Links a single master view row, which init translates to its base row; a rowIndex of -1
     * gives an empty link, for example 5 becomes {5} but -1 becomes {}.
     */
    public SimpleViewSatellite(final ViewModel  masterViewModel,
                               final          int        rowIndex,
                               final ViewModel  detailViewModel) {
        this(masterViewModel, rowIndex == -1 ? new int[0] : new int[] { rowIndex }, detailViewModel, true);
    }
    
    private SimpleViewSatellite(final ViewModel masterViewModel,
                                final int[]     rowIndices,
                                final ViewModel detailViewModel,
                                final          boolean   initialize) {
        super(); Objects.requireNonNull(rowIndices); this.masterViewModel = masterViewModel; this.detailViewModel = detailViewModel;
        if (initialize) {
            init(rowIndices);
        } else {
            // Taken only by makeClone: the indices are already base-model rows, and the caller
            // must set keyTuples afterwards.
            this.baseRowIndices = rowIndices.clone();
        }
    }
    
    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    private final void init(final          int[] rowIndices) {
        // View rows are mapped to base rows, and each row's keys are captured at once, so that
        // update() can find the same records again after the base model changes.
        baseRowIndices = new int[rowIndices.length];
        keyTuples      = new Object[rowIndices.length][];
        for (int i = 0; i < baseRowIndices.length; i++) {
            this.baseRowIndices[i] = masterViewModel.getBaseRow(rowIndices[i]);
            this.keyTuples     [i] = getMasterBaseModel().getKeys(this.baseRowIndices[i]);
        }
    }
    @Override
    public void register() {
        // A second register() without deregister() would leave the old listener attached, so the
        // old one is logged and removed before a new one is added.
        if (masterViewModelSurveillant != null) { logger.error("Potential memory leak encountered, i.e. missing invocation of sibling method 'deregister'."); masterViewModel.removeTableModelListener(masterViewModelSurveillant); }
        // Only DELETE events trigger the check; inserts and updates are ignored.
        masterViewModelSurveillant = event -> { if (event.getType() == TableModelEvent.DELETE) checkDelete(); };
        masterViewModel.addTableModelListener(masterViewModelSurveillant);
        this.registered = true;
        logger.trace("Registered satellite: {}", this);
    }
    private @SuppressWarnings("LocalCanBeFinal") void checkDelete() {
        if (ArrayUtils.isEmpty(baseRowIndices)) { return; }
        // Single-row case: if the row no longer resolves after update(), the detail frame is
        // closed, unless it is a ViewFrame that shows a different panel.
        if (baseRowIndices.length == 1) {
            if (baseRowIndices[0] == -1)        { return; }
            update();
            if (baseRowIndices[0] == -1 && detailViewModel != null) {
                final ViewPanel viewPanel = detailViewModel.getViewPanel();
                if (viewPanel != null) {
                    JInternalFrame c = viewPanel.getParentFrame();
                    if (c instanceof ViewFrame && ((ViewFrame)c).getViewPanel() != viewPanel) { c = null; }
                    if (c != null) {
                        final JInternalFrame frame = c;
                        // Pending detail edits are confirmed before the close; a vetoed close is
                        // only logged.
                        viewPanel.getViewModel().confirm();
                        try { frame.setClosed(true); } catch (final PropertyVetoException ignored) { Loggers.logIgnoredThrowable(logger, ignored); }
                    }
                }
            }
            return;
        }
        // The multi-row check needs stored keys, key columns and a database interface; without any
        // of them nothing happens.
        if (keyTuples == null) { return; }
        final ViewModel masterBaseModel = getMasterBaseModel(); final int[] keyIndizes = masterBaseModel.getKeyIndizes();
        if (keyIndizes == null || keyIndizes.length <= 0 || masterBaseModel.getDbi() == null) { return; }
        // The first key column alone selects the access descriptor used by the existence query.
        final AbstractColumnDesc columnDesc = masterBaseModel.getColumnDesc(keyIndizes[0]);
        final DataSource dataSource = masterBaseModel.getViewContext().getDataSource();
        for (int i = 0; i < baseRowIndices.length; i++) {
            final int newIndex = masterBaseModel.resolveKeys(baseRowIndices[i], keyTuples[i]);
            // A row counts as deleted when it resolved before, resolves to -1 now, and exists()
            // returns false; exists() also returns false when it finds no descriptor or the query
            // fails.
            if (newIndex == -1 && baseRowIndices[i] != -1 && !exists(dataSource, i, columnDesc)) {
                detailViewModel.removeDependentRows(              i           );
            }
            // Storing -1 means the same row is not checked again on later delete events.
            baseRowIndices[i] = newIndex;
        }
    }
    @Override
    public void deregister() {
        // Does nothing unless registered, so repeated calls are harmless.
        if (registered) { masterViewModel.removeTableModelListener(masterViewModelSurveillant); this.registered = false; masterViewModelSurveillant = null; logger.trace("Deregistered satellite: {}", this); }
    }
    
    /**
     * Column lookups use the master base model, so column indices are base-model columns.
     */
    @Override
    public int findColumn(final String columnName) {
        return getMasterBaseModel().findColumn(columnName);
    }
    @Override
    public AbstractColumnDesc getColumnDesc(final int columnIndex) {
        return getMasterBaseModel().getColumnDesc(columnIndex);
    }
    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        return getMasterBaseModel().getAllColumnDescs();
    }
    @Override
    public Object getValueAt(final int columnIndex) {
        update();
        // Reads the first linked row only; returns null when there is none or it no longer
        // resolves.
        final int rowIndex = baseRowIndices.length == 0 ? -1 : baseRowIndices[0]; if (rowIndex == -1) { return null; }
        return getMasterBaseModel().getValueAt(rowIndex, columnIndex);
    }
    @Override
    public void setValueAt(        final Object value, final int columnIndex) {
        update();
        getMasterBaseModel().setValueAt(value, baseRowIndices[0], columnIndex);
    }
    @Override
    public boolean isModified(        final int   columnIndex) {
        update();
        return getMasterBaseModel().isModified(baseRowIndices[0], columnIndex);
    }
    /**
     * Builds "select count(*) from <table> where pk1=v1 and ..." from the stored keys of
     * linkIndex, using the access descriptor that covers columnDesc.
     */
    private boolean exists(final DataSource dataSource, final int linkIndex, final AbstractColumnDesc columnDesc) {
        AccessDesc       masterAccessDesc;
        final AccessDesc[] masterAccessDescs = getMasterBaseModel().getAccessDescs();
        if (masterAccessDescs == null) { return false; }
        final int accessIndex = getAccessIndex(masterAccessDescs, columnDesc);
        if     (accessIndex ==   -1)   { return false; }
        masterAccessDesc = masterAccessDescs[accessIndex];
        final String dbTable = masterAccessDesc.getDbTable();
        final StringBuilder selectBuf = new StringBuilder();
        selectBuf.append(" select count(*) from ").append(dbTable).append(" where ");
        getWhereKey(selectBuf, getMasterBaseModel(), masterAccessDesc, keyTuples[linkIndex]);
        final String query = selectBuf.toString();
        try {
            final Integer result = SqlExecutor.selectSingleValue(dataSource, query, Integer.class);
            return result != 0;
        } catch (final SQLException silentlyIgnored) { Loggers.logIgnoredThrowable(logger, silentlyIgnored); }
        return false;
    }
    /**
     * Each primary-key column of the descriptor is located in the model's key index list, and that
     * position selects its value in keys. Example: pk columns {3,1}, keyIndizes {1,3} and keys
     * {"a","b"} give column 3 the value "b" and column 1 the value "a", joined by " and ".
     */
    public static void getWhereKey(final StringBuilder clauseBuilder, final ViewModel masterViewModel, final AccessDesc masterAccessDesc, final Object[] keys) {
        final int[] keyIndizes = masterViewModel.getKeyIndizes();
        for (int i = 0; i < masterAccessDesc.getPkIndex().length; i++) {
            final AbstractColumnDesc columnDesc = masterViewModel.getColumnDesc(masterAccessDesc.getPkIndex()[i]); int ind = -1;
            for (int j = 0; j < keyIndizes.length; j++) { if (keyIndizes[j] == masterAccessDesc.getPkIndex()[i]) { ind = j; break; } }
            if (i != 0) { clauseBuilder.append(" and "); }
            clauseBuilder.append(columnDesc.dbColumn).append('=').append(columnDesc.storeValue(keys[ind]));
        }
    }
    /**
     * Returns the first descriptor whose index array contains the column's columnIndex, or -1 if
     * none does.
     */
    public static int getAccessIndex(final AccessDesc[] accessDescs, final AbstractColumnDesc columnDescs) {
        for (int i = 0; i < accessDescs.length; i++) {
            final int[] index = accessDescs[i].getIndex();
            for (final int index1 : index) {
                if (index1 == columnDescs.columnIndex) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    @Override
    public int[] getMasterLinkIndex() {
        // The memoized array is shared, so each caller receives its own copy.
        return masterLinkIndecesSupplier.get().clone();
    }
    
    /**
     * 1. {@code update()}
     * 2. delegate
     */
    @Override
    public void storeSetValue(final int linkIndex, final int[] columnIndex, final Object[] value) throws SQLException {
        update();
        getMasterBaseModel().storeSetValues(baseRowIndices[linkIndex], keyTuples[linkIndex], columnIndex, value);
    }
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return getMasterBaseModel().getValueAt(rowIndex, columnIndex);
    }
    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        getMasterBaseModel().setValueAt(value, rowIndex, columnIndex);
    }
    @Override
    public int resolveBaseRowIndex(final int detailRowIndex) {
        update();
        if (baseRowIndices.length == 0) { return -1; }
        if (baseRowIndices.length == 1) { return baseRowIndices[0]; }
        final int[] masterKeyIndex = detailViewModel.getMasterModel().getKeyIndizes(); final Object[] keys = new Object[masterKeyIndex.length];
        final int[]  masterIndex = detailViewModel.getMasterIndex();
        final int[]  detailIndex = detailViewModel.getDetailIndex();
        for (int k = 0; k < masterKeyIndex.length; k++) {
            if (masterKeyIndex[k] == -1 || masterIndex == null) { return -1; }
            int detailKeyIndex = -1;
            for (int i = 0; i < masterIndex.length; i++) {
                if (masterIndex[i] == masterKeyIndex[k]) { detailKeyIndex = detailIndex[i]; break; }
            }
            if (detailKeyIndex == -1) { return -1; }
            keys[k] = detailViewModel.getValueAt(detailRowIndex, detailKeyIndex);
        }
        
        final ViewModel masterBaseModel =  getMasterBaseModel();
        return masterBaseModel.resolveKeys(baseRowIndices[0], keys);
    }
    /**
     * Computed on the first call only and then cached. For each link column it holds the position
     * of its master column among the master key indices when keyLink is set, and -1 otherwise.
     * Example: masterKeyIndex {5,8} with masterIndex[k] 8 gives 1.
     */
    private final Supplier<int[]> masterLinkIndecesSupplier = Suppliers.memoize(
            () -> {
                ViewModel detailModel = getDetailModel(); LinkDesc linkDesc = detailModel.getLinkDesc();
                LinkColumnDesc[] linkColumnDesc = linkDesc.linkColumn; int[] masterKeyIndex = detailModel.getMasterModel ().getKeyIndizes();
                int[] masterIndex = detailModel.getMasterIndex(); int[] masterLinkIndeces = new int[linkColumnDesc.length]; for (int k = 0; k < linkColumnDesc.length; k++) {
                    if (linkColumnDesc[k].keyLink) {
                        for (int i = 0; i < masterKeyIndex.length; i++) {
                            if (masterKeyIndex[i] ==  masterIndex[k]) {
                                masterLinkIndeces[k] =            i;
                            }
                        }
                    } else {
                        masterLinkIndeces[k] = -1;
                    }
                } return masterLinkIndeces;
            }
            );
    @Override
    public ViewModel getMasterModel() {
        return masterViewModel;
    }
    @Override
    public final ViewModel getMasterBaseModel() {
        return masterViewModel.getBaseModel();
    }
    @Override
    public ViewModel getDetailModel() {
        return detailViewModel;
    }
    @Override
    public Object[][] getKeys() {
        // Only the outer array is copied; the inner key tuples are the same objects.
        return ArrayUtils.clone(keyTuples);
    }
    /* Re-resolves the base row indices from the stored key tuples. */
    private void update() {
        // The length never changes, so a row that fails to resolve keeps its position as -1.
        baseRowIndices = keyTuples == null ? new int[0] : IntStream.range(0, baseRowIndices.length).map(index -> getMasterBaseModel().resolveKeys(baseRowIndices[index], keyTuples[index])).toArray();
    }
    @Override
    public int getBaseRowIndex() {
        update();
        return baseRowIndices.length > 0 ? baseRowIndices[0] : -1;
    }
    @Override
    public int[] getBaseRowIndizes() {
        update();
        // Unresolved rows are dropped, so positions here may not line up with getKeys().
        return IntStream.of(baseRowIndices).filter(index -> index != -1).toArray();
    }
    
    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    @Override
    public final void setBaseRowIndizes(final int... baseRowIndices) {
        // Expects base-model rows, unlike the public constructor; the caller's array is kept as
        // the field, and the keys are read immediately.
        this.baseRowIndices = Objects.requireNonNull(baseRowIndices);
        this.keyTuples = new Object[baseRowIndices.length][];
        for (int i = 0; i < baseRowIndices.length; i++) {
            keyTuples[i] = getMasterBaseModel().getKeys(this.baseRowIndices[i]);
        }
    }
    
    @Override
    public boolean canInsert() {
        // Insert is refused when no row is linked or any resolved linked row is still new in the
        // master base model.
        return !(baseRowIndices.length == 0 || IntStream.of(baseRowIndices).anyMatch(t -> t != -1 && getMasterBaseModel().isNew(t)));
    }
    
    @Override
    public SatelliteLink createSatelliteLink() {
        return new SimpleSatelliteLink(this);
    }
    
    @Override
    @SuppressWarnings("AssignmentOrReturnOfFieldWithMutableType")
    public ViewSatellite makeClone(final ViewModel detailViewModel) {
        // The clone gets a copy of the indices but the same keyTuples array, and registers its own
        // listener when the original is registered.
        final SimpleViewSatellite clone = new SimpleViewSatellite(masterViewModel, Arrays.copyOf(baseRowIndices, baseRowIndices.length), detailViewModel, false);
        clone.keyTuples = keyTuples; clone.registered = registered; if (clone.registered) { clone.register(); } return clone;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
        .add("masterViewModel", masterViewModel)
        .add("detailViewModel", detailViewModel)
        .toString();
    }
}
