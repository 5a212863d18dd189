/*
 * Registers the conversion methods of Functions as H2 aliases in an in-memory database once for
 * the class, then calls them through SQL queries. The tests check date, timestamp, number and CLOB
 * results, and how failures reach the caller. All tests share the static connection, which is
 * opened and registered before the first test and closed after the last. H2 reports a failing
 * function as an SQLException, and causeOf digs the Java exception out of its cause chain.
 */
package xcnf.h2.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Oracle-style functions as H2 calls them, registered as the SELDATOR database registers them
 * (CREATE FORCE ALIAS in 004_h2's gwdb.sql).
 */
class FunctionsTest {

    /**
     * Each pair is the SQL name and the Java method name of one alias.
     */
    private static final String[][] ALIASES = {
        {"TO_DATE", "toDate"}, {"TO_TIMESTAMP", "toTimestamp"}, {"TO_NUMBER", "toNumber"}, {"TO_CLOB", "toClob"}};

    private static Connection connection;

    @BeforeAll
    static void registerFunctions() throws SQLException {
        // A named in-memory database with no close delay lasts only while a connection is open, so
        // this static connection keeps it alive for all tests; NON_KEYWORDS=VALUE lets VALUE be
        // used as an identifier.
        connection = DriverManager.getConnection("jdbc:h2:mem:functions;NON_KEYWORDS=VALUE");
        try (Statement statement = connection.createStatement()) {
            for (String[] alias : ALIASES) {
                // For example, CREATE FORCE ALIAS TO_DATE FOR 'xcnf.h2.oracle.Functions.toDate';
                // FORCE makes H2 create the alias without first checking that the method can be
                // loaded.
                statement.execute("CREATE FORCE ALIAS " + alias[0] + " FOR '" + Functions.class.getName() + "." + alias[1] + "'");
            }
        }
    }

    @AfterAll
    static void close() throws SQLException {
        connection.close();
    }

    @Test
    void functionsAnswerAQuery() throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet result = statement.executeQuery("select to_date('24.12.2020 13:45:10'), to_date('24/12/20'),"
                 + " to_date('2020-12-24 13:45:10', 'YYYY-MM-DD HH24:MI:SS'),"
                 + " to_timestamp('2020-12-24 13:45:10.250', 'yyyy-mm-dd hh24:mi:ss.ff3'), to_timestamp('24.12.2020'),"
                 + " to_number('12.5') * 2, to_clob('Messstelle') from dual")) {
            assertTrue(result.next());
            final LocalDate christmas = LocalDate.of(2020, 12, 24);
            // Without a mask only the calendar day is kept, from the German long and short styles.
            assertEquals(christmas, result.getObject(1, LocalDate.class));
            assertEquals(christmas, result.getObject(2, LocalDate.class));
            assertEquals(christmas, result.getObject(3, LocalDate.class));
            // The mask ff3 reads three fraction digits, so .250 becomes 250 milliseconds, which is
            // 250_000_000 nanoseconds.
            assertEquals(LocalDateTime.of(2020, 12, 24, 13, 45, 10, 250_000_000), result.getObject(4, LocalDateTime.class));
            // A date without a time reads as a timestamp at midnight.
            assertEquals(christmas.atStartOfDay(), result.getObject(5, LocalDateTime.class));
            // The number is a DOUBLE PRECISION value that SQL computes with.
            assertEquals(25.0, result.getDouble(6));
            assertEquals("Messstelle", result.getString(7));
        }
    }

    @Test
    void toDateWithMalformedTextFails() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            final SQLException failure = assertThrows(SQLException.class,
                () -> statement.executeQuery("select to_date('32.13.2020') from dual"));
            final ParseException cause = causeOf(failure, ParseException.class);
            // Malformed date text is reported at offset 0 with an empty message.
            assertEquals(0, cause.getErrorOffset());
            assertEquals("", cause.getMessage());
        }
    }

    @Test
    void blankTextIsRefused() throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // Text made of delimiters only is blank for the date functions, blanks for to_number.
            for (String query : new String[] {"select to_date('..') from dual", "select to_timestamp(' / ') from dual"}) {
                final SQLException failure = assertThrows(SQLException.class, () -> statement.executeQuery(query));
                // Both date functions refuse the text with the same ParseException message.
                assertEquals("Text expression must not be blank.", causeOf(failure, ParseException.class).getMessage());
            }
            final SQLException failure = assertThrows(SQLException.class,
                () -> statement.executeQuery("select to_number('   ') from dual"));
            // to_number reports blank text with a NumberFormatException carrying the same message.
            assertEquals("Text expression must not be blank.", causeOf(failure, NumberFormatException.class).getMessage());
        }
    }

    /**
     * Walks the cause chain starting with the failure itself and returns the first match. For
     * example, for an SQLException that wraps a ParseException, the ParseException is returned. If
     * nothing matches, the AssertionError keeps the failure as its cause so its trace is shown.
     */
    private static <T extends Throwable> T causeOf(final Throwable failure, final Class<T> type) {
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            if (type.isInstance(cause)) {
                return type.cast(cause);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + failure, failure);
    }
}
