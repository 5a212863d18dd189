package xcnf.core.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Expressions over the rows of the view ITEMS (ID, NAME, AMOUNT: 1 Brunnen 3, 2 Quelle 8,
 * 3 Pegel 12), as selectors, access rules and export renderers use them.
 */
class DipParserTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;
    private ViewModel items;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    private List<Object> evaluateForAllRows(final String expression) throws DipException {
        XcnfParams params = new XcnfParams(items);
        DipNode node = DipParser.parseExpr(expression, params);
        List<Object> results = new ArrayList<>();
        for (int row = 0; row < items.getRowCount(); row++) {
            params.setRow(row);
            results.add(node.evaluate(params).getValue());
        }
        return results;
    }

    @Test
    void conditionOverColumnsIsEvaluatedRowByRow() throws DipException {
        assertEquals(List.of(false, true, false), evaluateForAllRows("AMOUNT > 5 && NAME != 'Pegel'"));
        assertEquals(List.of(true, false, true), evaluateForAllRows("not (AMOUNT >= 5 and AMOUNT <= 10)"));
    }

    @Test
    void arithmeticConcatenationAndChoiceGiveTheirTypes() throws DipException {
        assertEquals(List.of(7, 17, 25), evaluateForAllRows("AMOUNT * 2 + 1"));
        assertEquals(List.of("1: Brunnen", "2: Quelle", "3: Pegel"), evaluateForAllRows("ID + ': ' + NAME"));
        // access rules of key type 3 read an integer level
        assertEquals(List.of(0, 2, 2), evaluateForAllRows("AMOUNT < 5 ? 0 : 2"));
        assertEquals(List.of(1.5, 4.0, 6.0), evaluateForAllRows("AMOUNT / 2.0"));
    }

    @Test
    void nullPropagatesAndEqualsOnlyNull() throws DipException {
        XcnfParams params = new XcnfParams(items);
        DipValue value = DipParser.parseExpr("null + 1", params).evaluate(params);
        assertEquals(DipValue.NULL, value.getType());
        assertEquals(Boolean.TRUE, DipParser.parseExpr("null = null", params).evaluate(params).getValue());
        assertEquals(Boolean.FALSE, DipParser.parseExpr("null < 1", params).evaluate(params).getValue());
    }

    @Test
    void exportRendererExpressionReadsTheExportedValue() throws DipException {
        ExpParams params = new ExpParams();
        params.setModel(items);
        DipNode node = DipParser.parseExpr("@x > 10 ? 'viel' : 'wenig'", params);
        params.setX(12);
        assertEquals("viel", node.evaluate(params).getValue());
        params.setX(3);
        assertEquals("wenig", node.evaluate(params).getValue());
    }

    @Test
    void malformedExpressionFailsWithItsPosition() {
        XcnfParams params = new XcnfParams(items);
        DipException missingOperand = assertThrows(DipException.class, () -> DipParser.parseExpr("AMOUNT >", params));
        assertTrue(missingOperand.getMessage().contains("position 8"), missingOperand.getMessage());
        assertThrows(DipException.class, () -> DipParser.parseExpr("(AMOUNT > 1", params));
        assertThrows(DipException.class, () -> DipParser.parseExpr("NAME = 'Pegel", params));
        assertThrows(DipException.class, () -> DipParser.parseExpr("AMOUNT 5", params));
        assertThrows(DipException.class, () -> DipParser.parseExpr("", params));
    }

    @Test
    void unknownColumnFailsWhileParsingAndWrongTypesWhileEvaluating() throws DipException {
        XcnfParams params = new XcnfParams(items);
        assertThrows(DipException.class, () -> DipParser.parseExpr("MISSING > 1", params));
        DipNode node = DipParser.parseExpr("NAME * 2", params);
        params.setRow(0);
        assertThrows(DipException.class, () -> node.evaluate(params));
        DipNode division = DipParser.parseExpr("AMOUNT / (ID - 1)", params);
        assertThrows(DipException.class, () -> division.evaluate(params));
    }
}
