package xcnf.core.view.select;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * A criterion on the detail view of a link selects the master rows with matching details: the
 * detail query (with a subquery and quoted text holding SQL words) is split into its select, from
 * and where parts, from which the link selector builds the condition of the master query.
 */
class LinkSelectorDescTest {

    /**
     * A fresh test database per test, so the changes to the view PARTS below never reach another
     * test.
     */
    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        TestViews.addParts(database);
        // The detail query gets quoted text and a subquery holding the words where and from, which
        // the split into select, from and where parts must not take for clause boundaries.
        database.jdbc().update("update XCNF_VIEW set CONTAINS_WHERE='x', VQ1=? where VIEW_NAME='PARTS'",
                "select ID,ITEM_ID,TEXT from T_PART P where P.TEXT <> 'x where y from z'"
                        + " and P.ITEM_ID in (select I.ID from T_ITEM I where I.AMOUNT < 10)");
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    private static List<Object> names(final ViewModel model) {
        int column = model.findColumn("NAME");
        return IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, column)).toList();
    }

    @Test
    void detailCriterionSelectsTheMastersWithMatchingDetails() throws Exception {
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        // the detail of the select dialog's link tab, holding no rows
        ViewModel parts = ViewModelGenerators.generateViewModel(ctx, "PARTS", true);
        AbstractColumnDesc text = parts.getColumnDesc(parts.findColumn("TEXT"));
        // A criterion takes effect only with both a value and the enabled flag; only part 12 of
        // item 2 has the text Filter.
        text.setSelectValue("Filter");
        text.setEnabled(true);

        LinkDesc link = LinkDescs.getlLinkDesc(items.getViewDesc().getLinkDescs(ctx), "PARTS");
        LinkSelectorDesc selector = new LinkSelectorDesc(items, link, parts);
        String condition = selector.getCondition().getSQL();
        // The from and where parts must come through whole, quoted text and subquery included.
        assertTrue(condition.contains(" from T_PART P where P.TEXT <> 'x where y from z' and P.ITEM_ID in"
                + " (select I.ID from T_ITEM I where I.AMOUNT < 10)"), condition);
        items.addLinkSelectorDesc(selector);
        items.refresh();
        // Item 2 (Quelle, amount 8) has the part Filter and passes the subquery's AMOUNT < 10, so
        // it is the only master selected.
        assertEquals(List.of("Quelle"), names(items));

        // the link tab of the select dialog turns the condition round
        link.selectNegated = true;
        items.refresh();
        assertEquals(List.of("Brunnen", "Pegel"), names(items));
    }
}
