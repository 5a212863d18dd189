/*
 * Runs search input through the view MW's model and compares the NR values of the rows that
 * remain. Each test types an input into one column, refreshes the model and reads NR. The table
 * T_MW and the view are built again for each test, and the German locale set by the extension
 * fixes the date order and the decimal comma. The helper select enables the column for one refresh
 * only. A negation or date-only flag set on a column desc therefore stays for the rest of the
 * test, while the input restricts only that call.
 */
package xcnf.core.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import xcnf.core.GermanLocale;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.parser.LexException;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * A user's search input in a number and a date column of the view MW, turned into the condition of
 * the view's query by the column descriptions' term parser chains: the rows the refreshed model
 * holds. The decimal separator of the input is the locale's where the database has no NLS
 * settings.
 */
@ExtendWith(GermanLocale.class)
class ColumnSearchConditionTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;
    private ViewModel model;

    @BeforeEach
    void login() throws Exception {
        // Each test builds its own database and closes it in logout, after the context is
        // destroyed.
        database = new XcnfTestDatabase();
        // the date literals of the conditions are Oracle's to_date
        database.jdbc().execute("set mode Oracle");
        database.jdbc().execute("create table T_MW(NR integer primary key, WERT double, DATUM timestamp)");
        // Rows 1 and 2 fall on the same day, at midnight and at 13:30, row 3 on the next morning
        // and row 4 before both; the date tests rely on this spread, and WERT holds 1.5, 2.5, 10
        // and -3 for the number tests.
        database.jdbc().update("insert into T_MW values (1, 1.5, timestamp '2020-02-01 00:00:00'),"
                + " (2, 2.5, timestamp '2020-02-01 13:30:00'), (3, 10, timestamp '2020-02-02 08:00:00'),"
                + " (4, -3, timestamp '2019-12-31 23:59:59')");
        // Each column spec gives name, column type, java.sql.Types code (4 INTEGER, 8 DOUBLE, 93
        // TIMESTAMP) and a last flag that is 1 only for NR, the column also named as the view's
        // key.
        TestViews.addView(database.jdbc(), "MW", "select NR,WERT,DATUM from T_MW", "NR", new String[] {"NR", "Integer", "4", "1"},
                new String[] {"WERT", "Double", "8", "0"}, new String[] {"DATUM", "Date", "93", "0"});
        // The model is generated only after addView, since generateViewModel reads the view MW.
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        model = ViewModelGenerators.generateViewModel(ctx, "MW");
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    private AbstractColumnDesc column(final String name) {
        return model.getColumnDesc(model.findColumn(name));
    }

    /** @return the numbers of the rows that the input in the column selects */
    private List<Object> select(final String columnName, final String input) throws Exception {
        // The column is disabled again after the refresh, so the next call filters by its own
        // column only; the NR values are sorted so the check does not depend on the row order of
        // the query.
        AbstractColumnDesc column = column(columnName);
        column.setSelectValue(input);
        column.setEnabled(true);
        model.refresh();
        column.setEnabled(false);
        int nr = model.findColumn("NR");
        return IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, nr)).sorted().toList();
    }

    @Test
    void numberInputSelectsTheMatchingRows() throws Exception {
        // A plain number is an equality, and '>=2 and <4' keeps 2 and 3.
        assertEquals(List.of(2), select("NR", "2"));
        assertEquals(List.of(2, 3), select("NR", ">=2 and <4"));
        // A comma separates alternatives with or without blanks, and below, parentheses group an
        // or inside an and.
        assertEquals(List.of(1, 3, 4), select("NR", "1, 3,4"));
        assertEquals(List.of(1, 4), select("NR", "<2 or >3"));
        assertEquals(List.of(1, 2), select("NR", "(1 or 2) and <>3"));
        // The negation stays on the column desc, so the same input '2' now selects every row but
        // 2.
        column("NR").setNegated(true);
        assertEquals(List.of(1, 3, 4), select("NR", "2"));
    }

    @Test
    void decimalInputTakesTheDecimalSeparator() throws Exception {
        // '2,5' reads as 2.5 under the German locale, while '<2.5' shows a point is taken too: it
        // keeps 1.5 and -3. '-3' is a negative number here, not an open range as in the date
        // column.
        assertEquals(List.of(2), select("WERT", "2,5"));
        assertEquals(List.of(1, 4), select("WERT", "<2.5"));
        assertEquals(List.of(4), select("WERT", "-3"));
    }

    @Test
    void dateWithoutTimeMatchesTheWholeDay() throws Exception {
        // A date without time covers its whole day: rows 1 (midnight) and 2 (13:30) match, '<='
        // keeps both, and '>' skips both and keeps only row 3.
        assertEquals(List.of(1, 2), select("DATUM", "1.2.2020"));
        // A two-digit year with a time matches the exact instant, row 2 only.
        assertEquals(List.of(2), select("DATUM", "01.02.20 13:30"));
        assertEquals(List.of(1, 2, 4), select("DATUM", "<=1.2.2020"));
        assertEquals(List.of(3), select("DATUM", ">1.2.2020"));
        ((ColumnDescDate) column("DATUM")).setDateOnly(true);
        // With the date-only flag the same input matches only row 1, the one at midnight.
        assertEquals(List.of(1), select("DATUM", "1.2.2020"));
    }

    @Test
    void dateRangeIncludesItsBoundsUnlessMarkedAndReadsVariables() throws Exception {
        // an included upper date without time takes the whole day
        assertEquals(List.of(1, 2), select("DATUM", "1.2.2020 - 1.2.2020"));
        // Marked bounds are excluded: row 1 at midnight falls out by '>', while row 2 later that
        // day stays, unlike with the single '>' above; the '<' bound ends at the next day's start,
        // so row 3 at 08:00 falls out.
        assertEquals(List.of(2), select("DATUM", ">1.2.2020 - <2.2.2020"));
        // An empty side leaves the range open: everything from the day on, then everything before
        // it.
        assertEquals(List.of(1, 2, 3), select("DATUM", "1.2.2020 -"));
        assertEquals(List.of(4), select("DATUM", "- <1.2.2020"));

        // A $ name stands for the variable's value; noon on the day of rows 1 and 2 keeps only the
        // later rows 2 and 3.
        VariableManager variables = ctx.getInstance(VariableManager.class);
        variables.createVariable("STICHTAG");
        variables.setValue("STICHTAG", "2020-02-01 12:00:00");
        assertEquals(List.of(2, 3), select("DATUM", "$STICHTAG -"));
    }

    @Test
    void emptyInputSelectsTheRowsWithoutValue() throws Exception {
        // Row 5 is added after the model was generated; the refresh in select reads it.
        database.jdbc().update("insert into T_MW values (5, null, null)");
        // Empty input selects the rows whose value is null, and negated, the rows that have one.
        assertEquals(List.of(5), select("WERT", ""));
        column("WERT").setNegated(true);
        assertEquals(List.of(1, 2, 3, 4), select("WERT", ""));
    }

    @Test
    void malformedInputIsALexExceptionAndRestrictsNothing() throws Exception {
        // Letters, two numbers without operator, an operator without operand and an unclosed
        // parenthesis each fail as soon as getSql parses the input, with no refresh.
        for (String input : new String[] {"abc", "2 3", ">=", "(1 or 2"}) {
            column("NR").setSelectValue(input);
            assertThrows(LexException.class, column("NR")::getSql, input);
        }
        // An impossible day and a date without year fail in the date column too.
        for (String input : new String[] {"31.2.2020", "1.2."}) {
            column("DATUM").setSelectValue(input);
            assertThrows(LexException.class, column("DATUM")::getSql, input);
        }
        ((ColumnDescDate) column("DATUM")).setDateOnly(true);
        column("DATUM").setSelectValue("1.2.2020 10:00");
        assertThrows(LexException.class, column("DATUM")::getSql);

        // Through select, malformed input does not make the refresh fail; the model then holds all
        // four rows, as if no input were given.
        assertEquals(List.of(1, 2, 3, 4), select("NR", "abc"));
    }
}
