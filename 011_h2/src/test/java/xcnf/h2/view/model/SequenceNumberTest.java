package xcnf.h2.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.core.context.SimpleViewContext;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.value.generator.ValueGenerator;

/**
 * Value generators of the factory on the sequences of an H2 database in a view context.
 */
class SequenceNumberTest {

    private static ViewContext ctx;

    @BeforeAll
    static void openContext() throws Exception {
        final JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:sequencenumber;MODE=Oracle;DB_CLOSE_DELAY=-1");
        ctx = SimpleViewContext.open("sequencenumber", dataSource, new XCNFProperties());
        SqlExecutor.executeCmd(ctx, "create sequence GW_MST_SEQ start with 41");
        SqlExecutor.executeCmd(ctx, "create sequence GW_MW_SEQ start with 5000000000");
    }

    @AfterAll
    static void closeContext() {
        ctx.destroy();
    }

    @Test
    void givesNextIntegerValues() throws Exception {
        final ValueGenerator generator = new SequenceNumber().newGenerator(ctx, "GW_MST_SEQ");
        assertEquals(Integer.valueOf(41), generator.makeValue(null, 0, 0, null));
        assertEquals(Integer.valueOf(42), generator.makeValue(null, 1, 0, null));
    }

    @Test
    void givesNextLongValues() throws Exception {
        final ValueGenerator generator = new SequenceNumber().newGenerator(ctx, " GW_MW_SEQ\tLong ");
        assertEquals(Long.valueOf(5_000_000_000L), generator.makeValue(null, 0, 0, null));
        assertEquals(Long.valueOf(5_000_000_001L), generator.makeValue(null, 1, 0, null));
    }

    @Test
    void refusesMissingSequenceName() {
        for (String params : new String[] {"", " \t "}) {
            final IllegalArgumentException failure = assertThrows(IllegalArgumentException.class,
                () -> new SequenceNumber().newGenerator(ctx, params));
            assertEquals("missing expected sequence name parameter", failure.getMessage());
        }
    }
}
