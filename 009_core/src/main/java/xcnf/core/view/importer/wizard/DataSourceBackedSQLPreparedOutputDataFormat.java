package xcnf.core.view.importer.wizard;

import ixrevel.io.DataFormatContext;
import ixrevel.io.DataFormatException;
import ixrevel.io.SQLPreparedOutputDataFormat;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

import xcnf.core.context.XCNFDataSource;

/**
 * A specialized {@link SQLPreparedOutputDataFormat} with additional transaction handling.
 * This impl. manages a transaction per session.
 * The transaction is <i>rolled back</i> uncoditionally if there is any problem that can be logged.
 * If no problems occur, the transaction is <i>committed</i>.
 */
class DataSourceBackedSQLPreparedOutputDataFormat extends SQLPreparedOutputDataFormat {

    /**
     * The logger is named after the runtime class, so anonymous subclasses log under their own
     * name.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final XCNFDataSource xcnfDataSource;

    /**
     * Creates a new instance
     *
     * @param ctx the data format context to use
     * @param xcnfDataSource data source to use
     * @throws IOException on intiialization error
     */
    protected DataSourceBackedSQLPreparedOutputDataFormat(DataFormatContext ctx,
            XCNFDataSource xcnfDataSource) throws IOException {
        super(ctx);
        this.xcnfDataSource = xcnfDataSource;
        // init runs inside the constructor. A subclass's initInTransaction therefore runs before
        // that subclass's own fields are initialized, and may use only enclosing or superclass
        // state.
        init();
    }

    /**
     * The transaction is begun first. Any failure, including one from initInTransaction, rolls it
     * back and fails construction with an IOException.
     */
    private void init() throws IOException {
        try {
            xcnfDataSource.beginTransaction();
            initInTransaction();
        } catch (Exception failure) {
            xcnfDataSource.rollback();
            throw new IOException(failure); // NOSONAR
        }
    }

    /**
     * {@code NOOP} impl. for extension.
     *
     * @throws SQLException on initialization error
     */
    protected void initInTransaction() throws SQLException {
    }

    /**
     * Order: destroy hook, superclass close, then commit. An SQLException from any step rolls back
     * and is rethrown unchecked. Other exceptions pass through without a rollback.
     */
    @Override
    public final void close() {
        try {
            destroyInTransaction();
            super.close();
            xcnfDataSource.commit();
        } catch (SQLException failure) {
            logger.debug("", failure); // NOSONAR
            xcnfDataSource.rollback();
            throw new IllegalStateException(failure);
        }
    }

    /**
     * {@code NOOP} impl. for extension.
     *
     * @throws SQLException on destroy error
     */
    protected void destroyInTransaction() throws SQLException {
    }

    /**
     * Returns a data source backed JDBC {@linkplain Connection connection} associated with the
     * current transaction.
     *
     * @return the data source backed JDBC connection
     */
    public final Connection getConnection() {
        // Spring's DataSourceUtils returns the connection bound to the current thread's
        // transaction when one is bound, not a new one per call.
        return DataSourceUtils.getConnection(xcnfDataSource);
    }

    /**
     * Commits the current transaction.
     *
     * @throws DataFormatException on error committing the current transaction
     */
    public final void commit() throws DataFormatException {
        try {
            getConnection().commit();
        } catch (SQLException exc) {
            // The cause carries the detail, as no message is passed.
            throw new DataFormatException(null, exc);
        }
    }

    /**
     * Rolls back the current transaction.
     *
     * @throws DataFormatException on error rolling back the current transaction
     */
    public final void rollback() throws DataFormatException {
        try {
            getConnection().rollback();
        } catch (SQLException exc) {
            throw new DataFormatException(null, exc);
        }
    }
}
