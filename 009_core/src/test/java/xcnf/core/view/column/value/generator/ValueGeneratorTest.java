/*
 * Generates the view LOG with initial-value settings on each column and checks the values a new
 * row gets from them. login writes INIT_TYPE and INIT_PARAMS before logging in. A generator is
 * named either by its class in INIT_TYPE with plain parameters, or, for AMOUNT, by a JSON object
 * in INIT_PARAMS with className and classConfig. A bad setting already fails when the model is
 * generated, before any row is inserted.
 */
package xcnf.core.view.column.value.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.xde.TestViews;

/**
 * The value generators that the columns of the view LOG name as their initial values: the next
 * number of a sequence, the current time and the result of a Groovy script.
 */
class ValueGeneratorTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        // The start lies above Integer.MAX_VALUE, so the ID values fit only as Long, matching the
        // Long type in the parameters and the column.
        database.jdbc().execute("create sequence LOG_SEQ start with 5000000000");
        database.jdbc().execute("create table T_LOG(ID bigint primary key, CREATED timestamp, AMOUNT integer)");
        // -5 is java.sql.Types.BIGINT, 93 TIMESTAMP and 4 INTEGER.
        TestViews.addView(database.jdbc(), "LOG", "select ID,CREATED,AMOUNT from T_LOG", "ID", new String[] {"ID", "Long", "-5", "1"},
                new String[] {"CREATED", "Date", "93", "0"}, new String[] {"AMOUNT", "Integer", "4", "0"});
        initialValue("ID", SequenceNumber.class.getName(), "LOG_SEQ Long");
        initialValue("CREATED", CurrentTimeGenerator.class.getName(), null);
        // The script sums 1, 2 and 3 to 6 and multiplies by 7, so AMOUNT gets 42.
        initialValue("AMOUNT", null, "{\"className\": \"" + GroovyValueGenerator.class.getName()
                + "\", \"classConfig\": {\"script\": \"[1, 2, 3].sum() * 7\"}}");
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    private void initialValue(final String column, final String type, final String params) {
        database.jdbc().update("update XCNF_COLUMN set INIT_TYPE=?, INIT_PARAMS=? where VIEW_NAME='LOG' and COLUMN_NAME=?", type, params,
                column);
    }

    @Test
    void newRowsTakeTheGeneratedValues() {
        ViewModel log = ViewModelGenerators.generateViewModel(ctx, "LOG");
        // The clock readings around the inserts bound the CREATED time from both sides.
        long before = System.currentTimeMillis();
        int first = log.insertRow();
        int second = log.insertRow();
        long after = System.currentTimeMillis();

        assertEquals(5_000_000_000L, ViewModels.getValueAt(log, first, "ID"));
        // Each insert draws the next number from the sequence.
        assertEquals(5_000_000_001L, ViewModels.getValueAt(log, second, "ID"));
        Date created = assertInstanceOf(Date.class, ViewModels.getValueAt(log, first, "CREATED"));
        assertTrue(before <= created.getTime() && created.getTime() <= after, created.toString());
        assertEquals(42, ViewModels.getValueAt(log, first, "AMOUNT"));
    }

    @Test
    void sequenceWithoutNameIsRefused() {
        // A blank parameter names no sequence.
        initialValue("ID", SequenceNumber.class.getName(), " ");

        assertThrows(ViewGeneratorException.class, () -> ViewModelGenerators.generateViewModel(ctx, "LOG"));
    }
}
