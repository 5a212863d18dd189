/*
 * Registers PART_NAMES, which joins T_PART (alias P) with T_ITEM (alias I) for the item name. It
 * sets the table synonym of each column to its alias and makes NAME unwritable, TEXT writable on
 * insert and update, and ID and ITEM_ID writable on insert only. The test inserts, changes and
 * deletes rows through the view model and saves. It then expects the changes in T_PART only, with
 * T_ITEM exactly as it was before.
 */
package xcnf.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.xde.TestViews;

/**
 * A view over the parts joined with the names of their items: the rows inserted, changed and
 * deleted through its model are written to the table of the parts, whose columns are written,
 * while the joined table stays as it is.
 */
class AccessDescTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        TestViews.addParts(database);
        // No item is named 'A,B from C', so the outer where keeps every joined row. The subselect
        // on max(X.ID) matches each part to its own item.
        TestViews.addView(database.jdbc(), "PART_NAMES", "select P.ID,P.ITEM_ID,P.TEXT,I.NAME from T_PART P"
                + " join T_ITEM I on I.ID=(select max(X.ID) from T_ITEM X where X.ID=P.ITEM_ID) where I.NAME <> 'A,B from C'", "ID",
                new String[] {"ID", "Integer", "4", "1"}, new String[] {"ITEM_ID", "Integer", "4", "0"},
                new String[] {"TEXT", "String", "12", "0"}, new String[] {"NAME", "String", "12", "0"});
        database.jdbc().update("update XCNF_VIEW set CONTAINS_WHERE='x' where VIEW_NAME='PART_NAMES'");
        database.jdbc().update("update XCNF_COLUMN set TABLE_SYN=case when COLUMN_NAME='NAME' then 'I' else 'P' end"
                + " where VIEW_NAME='PART_NAMES'");
        // WRITEABLE: 1 written on insert, 2 also on update
        database.jdbc().update("update XCNF_COLUMN_CAP set WRITEABLE=case COLUMN_NAME when 'NAME' then 0 when 'TEXT' then 2 else 1 end"
                + " where VIEW_NAME='PART_NAMES'");
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * Rows come back as column maps sorted by ID, so two snapshots can be compared with equals.
     */
    private List<Map<String, Object>> rows(final String table) {
        return database.jdbc().queryForList("select * from " + table + " order by ID");
    }

    @Test
    void rowsAreWrittenToTheTableOfTheWrittenColumnsOnly() throws Exception {
        // T_ITEM is read before any change so it can be compared after the save.
        List<Map<String, Object>> items = rows("T_ITEM");
        ViewModel model = ViewModelGenerators.generateViewModel(ctx, "PART_NAMES");
        // The first three rows show Brunnen twice and Quelle once, that is, parts of items 1, 1
        // and 2.
        assertEquals(List.of("Brunnen", "Brunnen", "Quelle"), List.of(ViewModels.getValueAt(model, 0, "NAME"),
                ViewModels.getValueAt(model, 1, "NAME"), ViewModels.getValueAt(model, 2, "NAME")));

        int row = model.insertRow();
        ViewModels.setValueAt(model, 13, row, "ID");
        ViewModels.setValueAt(model, 3, row, "ITEM_ID");
        ViewModels.setValueAt(model, "Kappe", row, "TEXT");
        ViewModels.setValueAt(model, "Rohrkappe", 1, "TEXT");
        model.deleteRow(0);
        // Nothing reaches the tables until save, which then writes the insert, the update and the
        // delete together.
        model.save(true);

        // Afterwards T_PART holds the changed part 11, the untouched part 12 and the new part 13.
        // The row deleted through row 0 is gone, and NAME was never written to any table.
        assertEquals(List.of(Map.of("ID", 11, "ITEM_ID", 1, "TEXT", "Rohrkappe"), Map.of("ID", 12, "ITEM_ID", 2, "TEXT", "Filter"),
                Map.of("ID", 13, "ITEM_ID", 3, "TEXT", "Kappe")), rows("T_PART"));
        // NAME has WRITEABLE 0, so the join leaves T_ITEM unchanged.
        assertEquals(items, rows("T_ITEM"));
    }
}
