/*
 * Logs in against a fresh test database for each test, builds the ITEMS model lazily and writes it
 * through Exporter into a temporary directory. Each file is then read back with a matching
 * library: plain text lines, an XLSX workbook through Apache POI, or PDF text through a PDF
 * reader. Profiles are XCNF_PARAMETER rows built by ExportFormatReader.toXml and chosen by name.
 * The last test builds a view panel with a detail tab on the Swing event thread and runs an XML
 * export, after which the tab still shows the details of the selected row.
 */
package xcnf.core.view.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Global;
import xcnf.core.UserErrorException;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.keylist.ExportFormat;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.SequentialViewModelAdapter;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.TestViews;

/**
 * The rows of the view ITEMS exported into files of the export formats and read back.
 */
class ExporterTest {

    /**
     * JUnit gives each test its own empty directory and removes it afterwards.
     */
    @TempDir
    Path dir;

    private XcnfTestDatabase database;
    private ViewContext ctx;
    private ViewModel items;

    @BeforeEach
    void login() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
    }

    /**
     * The model is built on first use rather than in login, so a test that first changes the ITEMS
     * view definition gets a model generated from the changed row.
     */
    private ViewModel items() {
        if (items == null) {
            items = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        }
        return items;
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        database.close();
    }

    /**
     * No format is set here, so the tests rely on the file name: .txt gives tab-separated lines,
     * .csv semicolon-separated ones. Null columns export every column, as the first test shows.
     */
    private Path export(final String fileName, final String profile, final int[] columns) throws Exception {
        Path file = dir.resolve(fileName);
        Exporter exporter = new Exporter(file);
        exporter.setViewName("ITEMS");
        exporter.setProfile(profile);
        exporter.setModel(items(), columns);
        exporter.export();
        return file;
    }

    private static String[] fields(final String line, final String separator) {
        // The limit -1 keeps trailing empty fields, so an empty last column still counts.
        return line.split(separator, -1);
    }

    @Test
    void viewExportedToTextFileHoldsAllRowsAndColumns() throws Exception {
        List<String> lines = Files.readAllLines(export("items.txt", null, null), StandardCharsets.UTF_8);
        assertEquals(4, lines.size());
        assertEquals(List.of("1", "Brunnen", "3"), List.of(fields(lines.get(1), "\t")));
        assertEquals(List.of("3", "Pegel", "12"), List.of(fields(lines.get(3), "\t")));
    }

    @Test
    void viewExportedToXlsxIsReadBackWithNumbersAsNumbers() throws Exception {
        Path file = export("items.xlsx", null, new int[] {items().findColumn("NAME"), items().findColumn("AMOUNT")});
        try (InputStream in = Files.newInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            // getLastRowNum is zero-based, so a header at 0 and three data rows end at 3. Row 2 is
            // the second data row, Quelle, and AMOUNT arrives as a numeric cell.
            assertEquals(3, sheet.getLastRowNum());
            Row second = sheet.getRow(2);
            assertEquals("Quelle", second.getCell(0).getStringCellValue());
            assertEquals(8.0, second.getCell(1).getNumericCellValue());
        }
    }

    @Test
    void exportProfileGivesTheColumnsTheirOrderNamesAndRenderers() throws Exception {
        // export renderers take the values of views with a sequential model
        database.jdbc().update("update XCNF_VIEW set MODEL_TYPE=?, MODEL_PARAMS=? where VIEW_NAME='ITEMS'",
                SequentialViewModelAdapter.class.getName(), SimpleViewModel.class.getName());
        // The map is XML, hence &amp; and &gt;. NAME gets the label Messstelle & Ort, and AMOUNT
        // gets a renderer that maps 3 to wenig and both 8 and 12 to viel.
        String map = "<n>NAME</n><l>Messstelle &amp; Ort</l>"
                + "<n>AMOUNT</n><r>xcnf.core.dip.DipExportRenderer @x &gt; 5 ? 'viel' : 'wenig'</r>";
        database.jdbc().update("insert into XCNF_PARAMETER(PROFILE_NR,VIEW_NAME,CONTEXT,NAME,VALUE)values(0,'ITEMS','exp','Mengen',?)",
                ExportFormatReader.toXml(ExpColDef.CSV_LABEL, ExpValDef.DISPLAY_VALUE, false, "AMOUNT 2 50 NAME 1 80", map));

        List<String> lines = Files.readAllLines(export("items.csv", "Mengen", null), StandardCharsets.UTF_8);
        // AMOUNT has no label in the map, so it keeps its name as header, and it comes first, as
        // the profile lists it.
        assertEquals(List.of("AMOUNT;Messstelle & Ort", "wenig;Brunnen", "viel;Quelle", "viel;Pegel"), lines);

        // the column map as the export dialog stores the profile again
        ExportFormatReader reader = new ExportFormatReader();
        reader.readXmlFormat("ITEMS", 0, "Mengen", ctx);
        // Reading the profile back and writing its map again must give the very same XML text.
        assertEquals(map, ColumnMapEditor.getXmlValue(reader.getExportMap()));
    }

    @Test
    void unknownExportProfileIsAUserError() {
        assertThrows(UserErrorException.class, () -> export("items.csv", "Fehlt", null));
    }

    @Test
    void formatOfTheExchangeKeylistWinsOverTheFileName() throws Exception {
        Path file = dir.resolve("items.dat");
        Exporter exporter = new Exporter(file);
        exporter.setFormat(ExportFormat.CSV);
        exporter.setModel(items(), new int[] {items().findColumn("ID"), items().findColumn("NAME")});
        exporter.export();
        assertEquals("2;Quelle", Files.readAllLines(file, StandardCharsets.UTF_8).get(2));
    }

    @Test
    void pdfReportOfTheViewHoldsTheRowsText() throws Exception {
        Path file = export("items.pdf", null, null);
        PdfReader reader = new PdfReader(Files.readAllBytes(file));
        try {
            String text = new PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(text.contains("Brunnen"), text);
            assertTrue(text.contains("Quelle"), text);
            assertTrue(text.contains("Pegel"), text);
        } finally {
            reader.close();
        }
    }

    @Test
    void pdfReportOfAProfileShowsAColumnWithAnUmlautInItsName() throws Exception {
        // The column name HÖHE is a quoted identifier with an umlaut. Its value 4711 must still
        // appear in the PDF after going through the profile.
        database.jdbc().execute("create table T_HOEHE(NR integer primary key, \"H\u00d6HE\" integer)");
        database.jdbc().update("insert into T_HOEHE values(1,4711)");
        TestViews.addView(database.jdbc(), "HOEHEN", "select NR,\"H\u00d6HE\" from T_HOEHE", "NR",
                new String[] {"NR", "Integer", "4", "1"}, new String[] {"H\u00d6HE", "Integer", "4", "0"});
        database.jdbc().update("insert into XCNF_PARAMETER(PROFILE_NR,VIEW_NAME,CONTEXT,NAME,VALUE)values(0,'HOEHEN','exp','Hoehen',?)",
                ExportFormatReader.toXml(ExpColDef.CSV_LABEL, ExpValDef.DISPLAY_VALUE, false, "NR 0 50 H\u00d6HE 1 80", ""));
        Path file = dir.resolve("hoehen.pdf");
        Exporter exporter = new Exporter(file);
        exporter.setViewName("HOEHEN");
        exporter.setProfile("Hoehen");
        exporter.setModel(ViewModelGenerators.generateViewModel(ctx, "HOEHEN"), null);
        exporter.export();
        PdfReader reader = new PdfReader(Files.readAllBytes(file));
        try {
            assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("4711"));
        } finally {
            reader.close();
        }
    }

    @Test
    void xmlExportOfAViewWithItsDetailTabLeavesTheTabOnTheDetailsOfTheSelectedRow() throws Exception {
        TestViews.addParts(database);
        database.jdbc().update("update XCNF_LINK set HAS_BUTTON='x' where LINK_NAME='PARTS'");
        database.jdbc().update("update XCNF_VIEW set DETAIL_TYPE=3 where VIEW_NAME='ITEMS'");
        // A one-element array carries the panel out of the lambda, which can only capture
        // effectively final locals.
        ViewPanel[] panel = new ViewPanel[1];
        // On the event thread the main frame is set before the panel is generated; the panel is
        // then started and given row 0 and tab 1.
        SwingUtilities.invokeAndWait(() -> {
            Global.setMainFrame(new JFrame());
            panel[0] = ViewPanelGenerator.generator(ctx).viewName("ITEMS").generateViewPanel();
            panel[0].init();
            panel[0].start();
            panel[0].getOptionalJTable().orElseThrow().setRowSelectionInterval(0, 0);
            panel[0].getVerticalTabbedPane().setSelIndex(1);
        });
        TabbedViewPanel tabs = panel[0].getVerticalTabbedPane();
        try {
            SwingUtilities.invokeAndWait(() -> {
                // A Runnable cannot throw checked exceptions, so failures are wrapped, and
                // invokeAndWait passes them on as InvocationTargetException.
                try {
                    XMLExport export = new XMLExport();
                    export.setViewContext(ctx);
                    export.setEnvironment("[PARTS $all] ID NAME", panel[0], null);
                    XMLCollector collector = new XMLCollector();
                    collector.setRoot("xcnf");
                    collector.addElement(export);
                } catch (Exception failure) {
                    throw new IllegalStateException(failure);
                }
            });
            ViewModel parts = tabs.getPanel(0).getViewModel();
            // After the export, tab 1 is still selected and the parts panel still lists Rohr and
            // Deckel.
            assertEquals(1, tabs.getSelectedIndex());
            assertEquals(List.of("Rohr", "Deckel"), IntStream.range(0, parts.getRowCount())
                    .mapToObj(row -> parts.getValueAt(row, parts.findColumn("TEXT"))).toList());
        } finally {
            // Closing runs in finally on the event thread, so a failed assertion still closes the
            // panel.
            SwingUtilities.invokeAndWait(panel[0]::close);
        }
    }
}
