package xcnf.core.context;

/**
 * Helpers about {@link XCNFDataSource}s.
 */
public final class XCNFDataSources {

    private XCNFDataSources() {
    }

    /**
     * Tells whether a thread working on the data source may be interrupted without breaking its
     * connection, so that a running statement can be cancelled by the user. H2 and PostgreSQL
     * answer an interrupt with a cancelled statement; other drivers may lose the connection.
     *
     * @param dataSource the data source, may be {@code null}.
     * @return whether interrupting is supported.
     */
    public static boolean isInterruptingTransactionsSupported(final XCNFDataSource dataSource) {
        if (dataSource == null) {
            return false;
        }
        // On the first call this may open a connection to ask the driver. ORACLE and OTHER give
        // false.
        return switch (dataSource.getDatabaseProduct()) {
            case H2, POSTGRESQL -> true;
            default -> false;
        };
    }
}
