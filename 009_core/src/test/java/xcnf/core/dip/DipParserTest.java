/*
 * Runs filter and access-rule expressions against the three ITEMS rows. Before each test the view
 * is switched to a SimpleFilterModel over a SimpleViewModel, and a user logs in. The filter helper
 * builds a fresh model, adds a DipSelector on its base model, enables it and returns the NAME
 * values still shown. Parse and evaluation errors surface as IllegalStateException wrapping a
 * DipException, and access rules are written into XCNF_VIEW before the model is generated.
 */
package xcnf.core.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.DipSelector;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * Expressions over the rows of the view ITEMS (ID, NAME, AMOUNT: 1 Brunnen 3, 2 Quelle 8,
 * 3 Pegel 12) as the filters and the access rules of the framework parse and evaluate them (the
 * export renderers: ExporterTest).
 */
class DipParserTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        // Without this update the cast to SimpleFilterModel in filter would fail. The filter model
        // and the model it wraps are given by their class names.
        database.jdbc().update("update XCNF_VIEW set MODEL_TYPE=?, MODEL_PARAMS=? where VIEW_NAME='ITEMS'",
                SimpleFilterModel.class.getName(), SimpleViewModel.class.getName());
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /** @return the names of the rows the filter of the expression shows, as a check filter adds it */
    private List<Object> filter(final String expression, final boolean compareValue) {
        SimpleFilterModel items = (SimpleFilterModel) ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        DipSelector selector = new DipSelector(items.getBaseModel(), 0);
        selector.parseParams(expression);
        // With compareValue false the filter keeps the rows for which the expression does not
        // hold. For example, the range test below gives Brunnen and Pegel with true and Quelle
        // with false.
        selector.setVgl(compareValue);
        items.enableSelectorEvaluate(items.addSelector(selector), null, -1);
        int name = items.findColumn("NAME");
        return IntStream.range(0, items.getRowCount()).mapToObj(row -> items.getValueAt(row, name)).toList();
    }

    @Test
    void filterShowsTheRowsForWhichTheExpressionHolds() {
        // AMOUNT > 5 admits Quelle (8) and Pegel (12), and NAME != 'Pegel' then drops Pegel.
        assertEquals(List.of("Quelle"), filter("AMOUNT > 5 && NAME != 'Pegel'", true));
        assertEquals(List.of("Brunnen", "Pegel"), filter("not (AMOUNT >= 5 and AMOUNT <= 10)", true));
        assertEquals(List.of("Quelle"), filter("not (AMOUNT >= 5 and AMOUNT <= 10)", false));
        // AMOUNT * 2 + 1 gives 7, 17 and 25, so Quelle and Pegel pass. The concatenation yields
        // '1: Brunnen' for ID 1, so it adds no row.
        assertEquals(List.of("Quelle", "Pegel"), filter("AMOUNT * 2 + 1 > 10 || ID + ': ' + NAME = '1: Quelle'", true));
        assertEquals(List.of("Pegel"), filter("AMOUNT / 2.0 = 6.0", true));
        assertEquals(List.of("Brunnen"), filter("(AMOUNT < 5 ? 'wenig' : 'viel') = 'wenig'", true));
    }

    @Test
    void nullPropagatesAndEqualsOnlyNull() {
        // null + 1 stays null and null = null holds, so every row passes, while null < 1 holds for
        // none.
        assertEquals(List.of("Brunnen", "Quelle", "Pegel"), filter("null + 1 = null", true));
        assertEquals(List.of(), filter("null < 1", true));
    }

    @Test
    void malformedExpressionFailsTheFilterWithItsPosition() {
        IllegalStateException failure = assertThrows(IllegalStateException.class, () -> filter("AMOUNT >", true));
        DipException cause = assertInstanceOf(DipException.class, failure.getCause());
        assertTrue(cause.getMessage().contains("position 8"), cause.getMessage());
        // These cover an unclosed parenthesis, an unclosed string, a missing operator, an unknown
        // column, a string multiplied by a number, and a division by zero on the row with ID 1.
        // Only the case above checks the position in the message.
        for (String expression : new String[] {"(AMOUNT > 1", "NAME = 'Pegel", "AMOUNT 5", "MISSING > 1", "NAME * 2 = 1",
            "AMOUNT / (ID - 1) > 0"}) {
            failure = assertThrows(IllegalStateException.class, () -> filter(expression, true), expression);
            assertInstanceOf(DipException.class, failure.getCause(), expression);
        }
    }

    @Test
    void cloneOfADialogSelectorStillFindsItsEditModelInTheDialog() {
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        // makeClone must keep the dialog subclass rather than return a plain DipSelector.
        assertInstanceOf(DipDialogSelector.class, new DipDialogSelector(items, 0).makeClone(items));
    }

    @Test
    void accessRuleOfAViewGivesTheEditLevelOfEachRow() {
        // Brunnen has AMOUNT 3, so the rule yields 0 and its row is read-only. Quelle and Pegel
        // yield 2 and stay editable.
        database.jdbc().update("update XCNF_VIEW set KEY_TYPE=3, AGENT_COLUMN='{e AMOUNT < 5 ? 0 : 2}' where VIEW_NAME='ITEMS'");
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        int name = items.findColumn("NAME");

        assertFalse(items.isCellEditable(0, name));
        assertTrue(items.isCellEditable(1, name));
        assertTrue(items.isCellEditable(2, name));
    }

    @Test
    void accessRuleWithoutAnEditBlockLeavesEveryRowEditable() {
        // This rule has no e block, so no row is restricted, even though AMOUNT < 5 holds for
        // Brunnen.
        database.jdbc().update("update XCNF_VIEW set KEY_TYPE=3, AGENT_COLUMN='{d AMOUNT < 5}' where VIEW_NAME='ITEMS'");
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        int name = items.findColumn("NAME");

        assertTrue(IntStream.range(0, 3).allMatch(row -> items.isCellEditable(row, name)));
    }
}
