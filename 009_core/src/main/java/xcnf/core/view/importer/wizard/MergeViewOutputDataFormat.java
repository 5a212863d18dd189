package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import ixrevel.io.DataObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.jdbc.Dbi;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescState;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.FalseCondition;
import xcnf.core.view.query.ViewQuery;

/**
 * Merging output data format for use with view importer wizard
 */
final class MergeViewOutputDataFormat<T extends ViewDataFormatContext> extends AbstractViewOutputDataFormat<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(MergeViewOutputDataFormat.class);

    /** Cached (one-time memoized) key columns. */
    private final Supplier<AbstractColumnDesc[]> keyColumnsSupplier = Suppliers.memoize(() -> {
        ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        return Arrays.stream(viewModel.getKeyIndizes())
                .mapToObj(viewModel::getColumnDesc)
                .toArray(AbstractColumnDesc[]::new);
    });
    /** Cached (one-time memoized) view query to load a view row to the view model. */
    private final Supplier<ViewQuery> loadQuerySupplier = Suppliers.memoize(() -> {
        ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        Dbi dbi = viewModel.getDbi();
        // The user condition is swapped for a key match only while the query is built and is
        // restored even on failure. Keys A and B give "A=? AND B=?".
        Condition savedWhereUsr = dbi.getWhereUsr();
        try {
            String preparedKeyColumnsClause = Arrays.stream(getKeyColumns())
                    .map(AbstractColumnDesc::getColumnSQL)
                    .collect(Collectors.joining("=? AND ", "", "=?"));
            dbi.setWhereUsr(Condition.of(preparedKeyColumnsClause));
            // Built once. Later changes to the dbi's user condition do not reach this query.
            return dbi.buildQuery(viewModel, false, false);
        } finally {
            dbi.setWhereUsr(savedWhereUsr);
        }
    });

    /** Reference to the {@link ColumnDescState state column} in the view model in use. */
    private final ColumnDescState stateColumn;

    /**
     * Predicate for testing whether a column index does not correspond to the state column.
     *
     * @see ColumnDescState
     */
    private final IntPredicate notStateColumnIndexPredicate;

    /**
     * Predicate for testing whether a column index correspond neither to a key column,
     * nor to the state column.
     */
    private final IntPredicate neitherKeyNorStateColumnIndexPredicate;

    /**
     * Indicating wheter the enclosing view was initially empty.<br>
     * To avoid spurious database accesses, this flag indicates whether the repl. view
     * was initially empty or not. In the first case, no query for loading particular data objects
     * has to be performed, as the repl. view is known to be empty a priori.
     */
    private final boolean initiallyEmpty;

    /**
     * Default constructor.
     *
     * @throws IOException on error initializing this instance
     * @throws NoSuchElementException if no corresponding state column is present
     * @param ctx data format context
     *
     */
    MergeViewOutputDataFormat(T ctx) throws IOException {
        super(ctx);
        ViewModel viewModel = ViewDataFormatContext.class.cast(ctx).getViewModel();

        // The first ColumnDescState column is used. Without one, construction throws
        // NoSuchElementException.
        this.stateColumn = Arrays.stream(viewModel.getAllColumnDescs())
                /* a NoSuchElementException is thrown
                 * if there is  no `ColumnDescState` available */
                .filter(ColumnDescState.class::isInstance)
                .map(ColumnDescState.class::cast)
                .findFirst()
                .orElseThrow();
        /* caching - used in write method */
        this.notStateColumnIndexPredicate = i -> i != this.stateColumn.columnIndex;
        this.neitherKeyNorStateColumnIndexPredicate = i -> !isKeyIndex(i)
                && i != this.stateColumn.columnIndex;

        // The row count must be read before the refresh below, which reloads the model under
        // FalseCondition. After that, rows enter the model only through this format's writes.
        this.initiallyEmpty = viewModel.getRowCount() == 0;
        viewModel.refresh(FalseCondition.get());
    }

    /**
     * Returns the key columns of the repl. view.
     *
     * @return the key columns
     */
    private AbstractColumnDesc[] getKeyColumns() {
        return this.keyColumnsSupplier.get();
    }

    /**
     * The state column selects delete, update or insert. Insert writes every column but state.
     * Update leaves key and state columns as loaded.
     */
    @Override
    public void write(DataObject dob) {
        ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        // A missing state value becomes "NULL" through String.valueOf. It is no prefix of either
        // state, so such rows are inserted.
        String state = String.valueOf(dob.getObject(stateColumn.getColumnName())).toUpperCase();
        // Any non-empty prefix, in any case, selects the state: "d", "Del" and "DELETED" all
        // delete. Empty text falls through to insert.
        if (!state.isEmpty() && ColumnDescState.State.DELETED.toString().startsWith(state))
            viewModel.deleteRow(loadToViewModelIfNotPresent(dob));
        else if (!state.isEmpty() && ColumnDescState.State.UPDATED.toString().startsWith(state))
            writeToRow(dob, loadToViewModelIfNotPresent(dob), neitherKeyNorStateColumnIndexPredicate);
        else
            // TODO: name check that corresponds to `ColumnDescState...`
            writeToRow(dob, viewModel.insertRow(), notStateColumnIndexPredicate);
    }

    /**
     * Finds the row index of the given data object in the view model,
     * or, if not found, loads the given data object into the view model.
     *
     * @param dob      data object to find/load
     * @return the row index of the data object in the view model in use
     * @throws IllegalStateException if more than one row corresponds to the data object
     * @throws NullPointerException  if no key column is available in the data object
     *                               to process
     * @throws NoSuchElementException if there is no data object with the given key data object for updating
     */
    private int loadToViewModelIfNotPresent(DataObject dob) {
        // The model is searched first, so a key met twice in one import reuses the row already
        // loaded instead of loading a second copy.
        final boolean rowExists;
        // check wether the current data object is already present
        final int foundRowIndex = findRowIndexOf(dob);
        rowExists = foundRowIndex != -1;
        if (rowExists && LOGGER.isTraceEnabled())
            LOGGER.trace("Found data object at row index {}: {}", foundRowIndex, dob.dump());
        return rowExists
                ? /* row index of found row */ foundRowIndex
                : loadToViewModel(dob);
    }

    /**
     * Returns the row index of the given data object in the encls. view model.
     *
     * @param dob data object to find the row index of
     * @return the row index of the given data object in the view model
     *         in use, if present; {@code -1} otherwise
     */
    private int findRowIndexOf(DataObject dob) {
        // If the view was empty at start, no search is made. Every update or delete then loads its
        // row from the database.
        if (initiallyEmpty)
            return -1;
        final ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        final int rowCount = viewModel.getRowCount();
        if (rowCount == 0)
            return -1;
        final Object[] dobKeyValues = keyValuesFrom(dob).toArray();
        final int[] keyColumnIndices = Arrays.stream(getKeyColumns())
                .mapToInt(kc -> kc.columnIndex)
                .toArray();
        // Linear scan over all model rows for each update or delete.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            final int currentRowIndex = rowIndex;
            final Object[] currentRowKeyValues = Arrays.stream(keyColumnIndices)
                    .mapToObj(kci -> viewModel.getValue(currentRowIndex, kci))
                    .toArray();
            // Arrays.equals compares each element with equals, so types must match: Integer 1 does
            // not equal Long 1.
            if (Arrays.equals(dobKeyValues, currentRowKeyValues))
                return currentRowIndex;
        }
        return -1;
    }

    /**
     * Loads the data object with the given key into this import data format's view model.
     *
     * @param dob the data object to load
     * @return the row index the data object is loaded at
     *
     * @throws NullPointerException if the key value in the given data object is {@code null}
     * @throws NoSuchElementException if the view in use has no data object to row corresp. to given data object
     * @throws IllegalStateException if there is more than one data object to row corresp. to given data object
     */
    private int loadToViewModel(final DataObject dob) {
        final ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        // Column index i is set from result set column i + 1, over the columns that are not added
        // ones only.
        final AbstractColumnDesc[] filteredColumnDescs = Arrays.stream(viewModel.getAllColumnDescs())
                .filter(cd -> !cd.isAdded())
                .toArray(AbstractColumnDesc[]::new);
        final ViewQuery loadQuery = this.loadQuerySupplier.get();

        // The key values are bound after the query's own bindings, in key column order. No
        // matching row gives NoSuchElementException with the object's dump.
        return Optional.ofNullable(new JdbcTemplate(viewModel.getViewContext().getDataSource())
                .query(loadQuery.getSQL(),
                        resultSet -> {
                            if (!resultSet.next())
                                return null;
                            final int rowIndex = insertBlankRow();
                            if (LOGGER.isTraceEnabled())
                                LOGGER.trace("Load data object to row index {}: {}", rowIndex, dob.dump());
                            for (int columnIndex = 0; columnIndex < filteredColumnDescs.length; columnIndex++) {
                                viewModel.setVal(filteredColumnDescs[columnIndex].getResultSetValue(resultSet, columnIndex + 1), rowIndex, columnIndex);
                            }
                            // More than one matching row is rejected with IllegalStateException.
                            if (resultSet.next())
                                throw new IllegalStateException("superfluous rows encountered: " + dob.dump());
                            return rowIndex;
                        },
                        Stream.concat(loadQuery.getBindings().stream(), keyValuesFrom(dob)).toArray()))
                .orElseThrow(() -> new NoSuchElementException(dob.dump()));
    }

    /**
     * Streams the key values of the given data object to update/delete.
     *
     * @param dob the data object whose key values to retrieve
     * @return the key values for use with update/delete
     *
     * @throws NullPointerException if a key value in the current data object is {@code null}
     */
    private Stream<Object> keyValuesFrom(DataObject dob) {
        // A null key value throws NullPointerException whose message holds the object's dump.
        return Arrays.stream(keyColumnsSupplier.get())
                .map(d -> d.columnName)
                .map(dob::getObject)
                .map(keyValue -> Objects.requireNonNull(
                        keyValue, String.format(
                                "Key value must not be null: %s. Check that source target mapping of attributes is accurate.",
                                dob.dump())));
    }

    /**
     * Inserts an empty row in the view model in use.
     *
     * @return the row index of the inserted row
     */
    private int insertBlankRow() {
        ViewModel viewModel = getViewOutputDataFormatContext().getViewModel();
        // Row initialization is off while the blank row is inserted, and the previous setting is
        // restored even on failure.
        boolean savedInitializer = viewModel.isRowInitalizationEnabled();
        try {
            // The insert base is read before insertRow and returned as the new row's index.
            int newRow = viewModel.getInsertBase();
            viewModel.setRowInitializationEnabled(false);
            viewModel.insertRow();
            viewModel.resetInserted();
            return newRow;
        } finally {
            viewModel.setRowInitializationEnabled(savedInitializer);
        }
    }
}
