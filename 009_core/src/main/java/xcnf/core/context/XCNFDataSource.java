package xcnf.core.context;

import javax.sql.DataSource;

import org.springframework.transaction.TransactionException;

/**
 * Data source of a {@link ViewContext} with one context wide transaction: between
 * {@link #beginTransaction()} and {@link #commit()} or {@link #rollback()} every connection taken
 * from it is the connection of that transaction, on whichever thread it is asked for.
 */
public interface XCNFDataSource extends DataSource {

    /**
     * The database products the framework distinguishes.
     */
    enum DatabaseProduct {
        ORACLE, POSTGRESQL, H2, OTHER;

        /**
         * @param productName the product name reported by the JDBC driver.
         * @return the matching product, {@link #OTHER} for unknown names.
         */
        public static DatabaseProduct of(String productName) {
            // A null name counts as "" and gives OTHER. The ROOT locale keeps upper-casing
            // independent of the user's language.
            final String name = productName == null ? "" : productName.toUpperCase(java.util.Locale.ROOT);
            // Substring tests: "PostgreSQL" becomes "POSTGRESQL" and matches POSTGRES, while H2
            // must match exactly.
            if (name.contains("ORACLE")) {
                return ORACLE;
            }
            if (name.contains("POSTGRES")) {
                return POSTGRESQL;
            }
            if (name.equals("H2")) {
                return H2;
            }
            return OTHER;
        }
    }

    /**
     * Opens the transaction of the context.
     *
     * @throws TransactionException if a transaction is already open or none can be opened.
     */
    void beginTransaction() throws TransactionException;

    /**
     * @return whether a transaction is open.
     */
    boolean hasTransaction();

    /**
     * Commits and ends the open transaction; without one nothing happens.
     *
     * @throws TransactionException if the commit fails; the transaction is ended nevertheless.
     */
    void commit() throws TransactionException;

    /**
     * Rolls back and ends the open transaction; without one nothing happens.
     *
     * @throws TransactionException if the rollback fails; the transaction is ended nevertheless.
     */
    void rollback() throws TransactionException;

    /**
     * @return the database product behind this data source.
     */
    DatabaseProduct getDatabaseProduct();

    /**
     * @return the context this data source belongs to.
     */
    ViewContext getViewContext();
}
