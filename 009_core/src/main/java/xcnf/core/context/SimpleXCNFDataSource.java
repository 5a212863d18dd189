/*
 * Hands out the database connections of a view context, switching between the target data source
 * and a single transaction connection. beginTransaction takes one connection from the target,
 * turns auto-commit off and wraps it in a SingleConnectionDataSource with close suppressed. While
 * that wrapper exists, getConnection returns its connection, so every caller works inside the same
 * transaction. commit or rollback clears both transaction fields, ends the transaction on the
 * connection and releases it, after which getConnection goes back to the target. The transaction
 * fields and the cached product are guarded by this object's lock.
 */
package xcnf.core.context;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.DataSourceProxy;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.TransactionSystemException;

/**
 * The data source of a {@link SimpleViewContext}: outside a transaction it hands out the
 * connections of the target data source; within the transaction it hands out the one connection
 * of the transaction, whose close is suppressed until the transaction ends. The content of the
 * context is read through the same connections.
 */
final class SimpleXCNFDataSource extends DelegatingDataSource implements XCNFDataSource, XCNFContentDataSource, ViewContextObject, AutoCloseable {

    private final ViewContext viewContext;

    /**
     * Set and cleared together with transactionDataSource, always under the lock; non-null means a
     * transaction is open.
     */
    private Connection transactionConnection;

    private SingleConnectionDataSource transactionDataSource;

    private DatabaseProduct databaseProduct;

    SimpleXCNFDataSource(final ViewContext viewContext, final DataSource targetDataSource) {
        super(targetDataSource);
        this.viewContext = viewContext;
    }

    @Override
    public Connection getConnection() throws SQLException {
        final SingleConnectionDataSource transaction;
        // Only the read of the field is locked; the connection itself is obtained outside the
        // lock, so a slow target doesn't hold up commit or rollback.
        synchronized (this) {
            transaction = transactionDataSource;
        }
        return transaction == null ? obtainTargetDataSource().getConnection() : transaction.getConnection();
    }

    @Override
    public synchronized void beginTransaction() {
        // One transaction at a time: a second begin fails instead of replacing the open
        // connection.
        if (transactionConnection != null) {
            throw new IllegalTransactionStateException("transaction already open in view context " + viewContext.getName());
        }
        try {
            final Connection connection = obtainTargetDataSource().getConnection();
            try {
                connection.setAutoCommit(false);
            } catch (SQLException failure) {
                // Closed before rethrowing, so a connection that can't enter the transaction goes
                // back to the target.
                connection.close();
                throw failure;
            }
            transactionConnection = connection;
            // The true flag suppresses close, so callers may close the connections they get
            // without ending the transaction.
            transactionDataSource = new SingleConnectionDataSource(connection, true);
        } catch (SQLException failure) {
            throw new CannotCreateTransactionException("can't begin transaction", failure);
        }
    }

    @Override
    public synchronized boolean hasTransaction() {
        return transactionConnection != null;
    }

    @Override
    public synchronized void commit() {
        endTransaction(true);
    }

    @Override
    public synchronized void rollback() {
        endTransaction(false);
    }

    private void endTransaction(final boolean commit) {
        final Connection connection = transactionConnection;
        if (connection == null) {
            return;
        }
        // The fields are cleared before commit or rollback, so even a failing commit leaves no
        // transaction open, and the finally block still releases the connection.
        transactionConnection = null;
        transactionDataSource = null;
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (SQLException failure) {
            throw new TransactionSystemException(commit ? "can't commit transaction" : "can't roll back transaction", failure);
        } finally {
            release(connection);
        }
    }

    private static void release(final Connection connection) {
        try {
            // Auto-commit is restored before the connection is handed back to the target.
            connection.setAutoCommit(true);
        } catch (SQLException ignored) {
            // the connection is closed below, a pool resets it
        }
        try {
            connection.close();
        } catch (SQLException failure) {
            throw new TransactionSystemException("can't release transaction connection", failure);
        }
    }

    @Override
    public synchronized DatabaseProduct getDatabaseProduct() {
        // Determined once and then cached; inside a transaction it is read over the transaction
        // connection, whose close is suppressed.
        if (databaseProduct == null) {
            try (Connection connection = getConnection()) {
                databaseProduct = DatabaseProduct.of(connection.getMetaData().getDatabaseProductName());
            } catch (SQLException failure) {
                throw new IllegalStateException("can't determine database product", failure);
            }
        }
        return databaseProduct;
    }

    @Override
    public ViewContext getViewContext() {
        return viewContext;
    }

    /**
     * Rolls back an open transaction and closes the target data source if it is a pool.
     */
    @Override
    public void close() throws Exception {
        // Rolling back first releases an open transaction connection before the target is closed;
        // without a transaction it does nothing.
        rollback();
        final DataSource target = obtainTargetDataSource();
        // The pool is checked first; other targets are closed only if they are AutoCloseable.
        if (target instanceof DataSourceProxy pool) {
            pool.close();
        } else if (target instanceof AutoCloseable closeable) {
            closeable.close();
        }
    }
}
