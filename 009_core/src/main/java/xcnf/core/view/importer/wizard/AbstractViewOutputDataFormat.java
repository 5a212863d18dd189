package xcnf.core.view.importer.wizard;

import ixrevel.io.DataObject;
import ixrevel.io.OutputDataFormat;

import java.util.Arrays;
import java.util.function.IntPredicate;

import org.eclipse.collections.impl.set.mutable.primitive.IntHashSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * Output data format writing data objects into a view model.
 *
 * @param <T> view output data format context type
 */
abstract class AbstractViewOutputDataFormat<T extends ViewDataFormatContext> implements OutputDataFormat {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewOutputDataFormat.class);

    private final T ctx;

    private final IntHashSet keyIndizes = new IntHashSet();

    /**
     * Listeners on the view model are switched off for the whole write. The caller must call close
     * to switch them back on.
     */
    protected AbstractViewOutputDataFormat(T ctx) {
        this.ctx = ctx;
        var viewModel = this.ctx.getViewModel();
        // Key column indexes are captured once at construction. Later key changes are not seen.
        Arrays.stream(viewModel.getKeyIndizes()).forEach(keyIndizes::add);
        viewModel.setListenersDisabled(true);
    }

    protected final T getViewOutputDataFormatContext() {
        return this.ctx;
    }

    /**
     * Available to subclasses so they can treat key columns specially, for example when matching
     * rows.
     */
    protected final boolean isKeyIndex(int index) {
        return this.keyIndizes.contains(index);
    }

    @Override
    public void close() {
        this.ctx.getViewModel().setListenersDisabled(false);
    }

    @Override
    public void commit() {
    }

    @Override
    public void rollback() {
    }

    protected final void writeToRow(DataObject dob, int row) {
        writeToRow(dob, row, column -> true);
    }

    /**
     * Write data object data to specified row.
     * <p>
     * Non matching data object attributes are discarded.
     * <p>
     * If data object attribute value is <code>null</code> it is ignored if related view column is marked as a key column.
     *
     * @param dob data object
     * @param row row index
     * @param columnFilter cell filter based on related column index
     */
    protected void writeToRow(DataObject dob, int row, IntPredicate columnFilter) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("row {}: {} ", row, dob.dump());
        }
        var viewModel = getViewOutputDataFormatContext().getViewModel();
        var metaData = dob.getMetaData();
        int count = metaData.getAttributeCount();
        for (var i = 0; i < count; ++i) {
            String name = metaData.getAttributeName(i);
            int column = viewModel.findColumn(name);
            // Attributes without a view column of the same name are ignored, and so are values the
            // data object does not contain at all. An absent value differs from a null value.
            if (column == -1) {
                LOGGER.trace("Discard data object attribute '{}'.", name);
                continue;
            }
            if (!columnFilter.test(column)) {
                LOGGER.trace("Skip data object attribute '{}' on unmatched filter predicate.", name);
                continue;
            }
            boolean valueIsPresent = dob.containsObject(i);
            if (!valueIsPresent) {
                LOGGER.trace("Skip data object attribute '{}' due to absent value.", name);
                continue;
            }
            Object value = dob.getObject(i);
            // A null value is written to ordinary columns, but a key column keeps its existing
            // value.
            if (value != null || !keyIndizes.contains(column)) {
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Override view model cell value '{}' of column '{}' with '{}' from data object.",
                            viewModel.getValueAt(row, column), viewModel.getColumnDesc(column).getColumnLabel(), value);
                }
                try {
                    viewModel.setValueAt(value, row, column);
                } catch (Exception t) {
                    AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column);
                    throw new IllegalArgumentException("Unzulässiger Wert für Attribut "
                            + columnDesc.getColumnLabel() + "(" + columnDesc.getColumnName() + ").", t);
                }
            }
        }
    }

}
