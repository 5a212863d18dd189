/*
 * Tests exporting ITEMS (with or without PARTS) to XML files in a temporary directory and
 * importing them again. Each test logs into a fresh database that also has PARTS. `export`
 * generates the ITEMS view model and hands it to `ViewDataExport` together with the chosen row
 * indexes and config. The tests then change the tables with plain JDBC, read the directory back
 * through `ViewDataImport`, and compare with rows read by JDBC.
 */
package xcnf.core.view.xde.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

/**
 * An XDE export of the master view ITEMS with its detail view PARTS, imported into the emptied
 * tables, gives the same rows.
 */
class XdeExportImportTest {

    /**
     * JUnit gives each test a new empty directory; the export writes one file per view, named
     * after the view, such as ITEMS.xml and PARTS.xml.
     */
    @TempDir
    Path dir;

    private XcnfTestDatabase database;
    private ViewContext ctx;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        TestViews.addParts(database);
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * Sorting by ID makes the lists from before and after the import comparable; the table name is
     * concatenated into the SQL, so only fixed names are passed.
     */
    private List<Map<String, Object>> rows(final String table) {
        return database.jdbc().queryForList("select * from " + table + " order by ID");
    }

    /**
     * `rows` holds indexes into the generated view model; the first test passes null to export
     * every row, and {1} selects the second row, which the tests treat as Quelle with ID 2.
     */
    private void export(final int[] rows, final ExportConfig config) throws IOException {
        ViewModel items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        ViewDataExport.export(items, rows, config, dir);
    }

    private static ExportConfig itemsWithParts() {
        ExportConfig config = new ExportConfig("ITEMS");
        config.addLinks(new ExportConfig("PARTS"));
        return config;
    }

    @Test
    void exportedMasterAndDetailsAreImportedIntoEmptyTables() throws Exception {
        // The expected rows are taken before anything is exported, and the parts are deleted
        // before the items they refer to.
        List<Map<String, Object>> items = rows("T_ITEM");
        List<Map<String, Object>> parts = rows("T_PART");
        export(null, itemsWithParts());
        assertTrue(Files.exists(dir.resolve("PARTS.xml")));

        database.jdbc().update("delete from T_PART");
        database.jdbc().update("delete from T_ITEM");
        new ViewDataImport(new ViewModelFiller(ctx)).read(dir, "ITEMS");

        assertEquals(items, rows("T_ITEM"));
        assertEquals(parts, rows("T_PART"));
    }

    @Test
    void importOverwritesTheRowWithTheSameKeyAndKeepsTheOthers() throws Exception {
        // Only Quelle (ID 2) is exported, so the import resets ID 2 to Quelle and 8, leaves ID 1
        // untouched and does not bring back the deleted ID 3.
        export(new int[] {1}, new ExportConfig("ITEMS"));
        database.jdbc().update("update T_ITEM set NAME='Quellfassung', AMOUNT=99 where ID=2");
        database.jdbc().update("delete from T_ITEM where ID=3");

        new ViewDataImport(new ViewModelFiller(ctx)).read(dir, "ITEMS");

        assertEquals(List.of(Map.of("ID", 1, "NAME", "Brunnen", "AMOUNT", 3), Map.of("ID", 2, "NAME", "Quelle", "AMOUNT", 8)),
                rows("T_ITEM"));
    }

    @Test
    void detailsOfRowsNotExportedAndIgnoredColumnsStayOut() throws Exception {
        ExportConfig config = itemsWithParts();
        // The ignored column AMOUNT does not appear as a quoted name in ITEMS.xml, and PARTS.xml
        // holds only the part of the exported item 2 (Filter), not those of item 1 (Rohr).
        config.addIgnoreColumns("AMOUNT");
        export(new int[] {1}, config);

        String itemsXml = Files.readString(dir.resolve("ITEMS.xml"));
        String partsXml = Files.readString(dir.resolve("PARTS.xml"));
        assertTrue(itemsXml.contains("Quelle"));
        assertFalse(itemsXml.contains("Brunnen"));
        assertFalse(itemsXml.contains("\"AMOUNT\""));
        assertTrue(partsXml.contains("Filter"));
        assertFalse(partsXml.contains("Rohr"));
    }

    @Test
    void fileThatIsNoXdeFailsTheImport() throws Exception {
        // The file stops in the middle of unclosed elements, which the import must report as an
        // IOException.
        Files.writeString(dir.resolve("ITEMS.xml"), "<viewExport><view viewName=\"ITEMS\"><viewMetadata>");
        assertThrows(IOException.class, () -> new ViewDataImport(new ViewModelFiller(ctx)).read(dir, "ITEMS"));
    }
}
