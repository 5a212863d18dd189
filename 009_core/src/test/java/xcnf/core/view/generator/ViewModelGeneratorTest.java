/*
 * Generates a model of the view ITEMS and checks it both ways: the model holds the rows of the
 * table, and inserts, changes and deletes in the model reach T_ITEM after save. ITEMS and its rows
 * are not created here; they come with the test database. table reads T_ITEM directly, ordered by
 * ID, so a row's index there is its ID minus one.
 */
package xcnf.core.view.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.model.ViewModel;

class ViewModelGeneratorTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    private static List<Object> column(final ViewModel model, final String columnName) {
        final int column = model.findColumn(columnName);
        return java.util.stream.IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, column)).toList();
    }

    private List<Map<String, Object>> table() {
        return database.jdbc().queryForList("select ID,NAME,AMOUNT from T_ITEM order by ID");
    }

    @Test
    void generatedModelHoldsTheRowsOfTheView() {
        final ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        assertEquals(List.of("Brunnen", "Quelle", "Pegel"), column(model, "NAME"));
        assertEquals(List.of(3, 8, 12), column(model, "AMOUNT"));
    }

    @Test
    void insertedChangedAndDeletedRowsAreSavedToTheTable() throws Exception {
        final ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        // The new row gets its key and values by hand; after save it is the fourth row by ID.
        final int row = model.insertRow();
        model.setValueAt(4, row, model.findColumn("ID"));
        model.setValueAt("Bohrung", row, model.findColumn("NAME"));
        model.setValueAt(1, row, model.findColumn("AMOUNT"));
        model.save(true);
        assertEquals(Map.of("ID", 4, "NAME", "Bohrung", "AMOUNT", 1), table().get(3));

        // Row 1 of the model is Quelle with ID 2, in the order the first test shows.
        model.setValueAt("Quellfassung", 1, model.findColumn("NAME"));
        model.save(true);
        assertEquals("Quellfassung", table().get(1).get("NAME"));

        // Deleting model row 0 removes ID 1 from the table on save.
        model.deleteRow(0);
        model.save(true);
        assertEquals(List.of(2, 3, 4), table().stream().map(tableRow -> tableRow.get("ID")).toList());
    }

    @Test
    void unknownViewIsAGeneratorFailure() {
        // A view name without configuration fails with ViewGeneratorException instead of giving an
        // empty model.
        assertThrows(ViewGeneratorException.class, () -> ViewModelGenerators.generateViewModel(ctx, "NO_SUCH_VIEW"));
    }
}
