/*
 * Builds a comparison of two models of ITEMS on the Swing thread. It checks both the rows the
 * comparison lays out and that clicking its buttons brings the view's table in line. compare
 * generates the view's model, copies and edits the copy, and hands both to CmpView. Its panel is
 * kept in a field so tearDown can close it. The helpers find a button by text anywhere in the
 * panel's component tree and click it after selecting a table row. A second test merges the same
 * kind of copy by key, with no interface.
 */
package xcnf.core.view.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The comparison of the rows of ITEMS (1 Brunnen 3, 2 Quelle 8, 3 Pegel 12) with copied rows in
 * which item 2 is renamed, item 3 is missing and item 4 is new; the destination is brought in line
 * through the buttons of the comparison and saved. Runs under Xvfb.
 */
class CmpViewTest {

    private XcnfTestDatabase database;
    private ViewContext ctx;
    private ViewPanel panel;

    @BeforeEach
    void setUp() throws Exception {
        database = new XcnfTestDatabase();
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        // The main frame is created and set on the event thread, as is every panel in these tests.
        SwingUtilities.invokeAndWait(() -> Global.setMainFrame(new JFrame()));
    }

    @AfterEach
    void tearDown() throws Exception {
        if (panel != null) {
            // The panel is closed on the event thread, and only if a test built it.
            SwingUtilities.invokeAndWait(panel::close);
        }
        ctx.destroy();
        database.close();
    }

    private ViewPanel compare() {
        ViewModel dst = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        // The copy is the source: row 1 (ID 2) is renamed, row 2 (ID 3) deleted and a row with ID
        // 4 added, while the view's own model stays the destination.
        ViewModel src = dst.copy(null, true);
        ViewModels.setValueAt(src, "Quellfassung", 1, "NAME");
        src.deleteRow(2);
        int newRow = src.insertRow();
        ViewModels.setValueAt(src, 4, newRow, "ID");
        ViewModels.setValueAt(src, "Bohrung", newRow, "NAME");
        ViewModels.setValueAt(src, 1, newRow, "AMOUNT");
        CmpView cmpView = new CmpView(ctx, src, dst);
        cmpView.setForDialog();
        return cmpView.compare();
    }

    private static List<Object> column(ViewModel model, String columnName) {
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(ViewModels.getValueAt(model, row, columnName));
        }
        return values;
    }

    private static Optional<AbstractButton> button(Component component, String text) {
        // Depth-first search: a matching button is returned before any child of a container is
        // searched, and the first match wins.
        if (component instanceof AbstractButton button && text.equals(button.getText())) {
            return Optional.of(button);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                Optional<AbstractButton> found = button(child, text);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }

    private void click(int row, String text) {
        JTable table = panel.getOptionalJTable().orElseThrow();
        // A row of -1 keeps the current selection, as for the save button.
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
        }
        AbstractButton button = button(panel.getComponent(), text).orElseThrow();
        // A disabled button would click without effect, so it is checked first.
        assertTrue(button.isEnabled(), text);
        button.doClick();
    }

    @Test
    void rowsArePairedByKeyAndTheViewIsBroughtInLineWithTheCopiedRows() throws Exception {
        SwingUtilities.invokeAndWait(() -> panel = compare());
        CmpViewModel model = (CmpViewModel) panel.getViewModel().getBaseModel();
        // pairs of view row and copied row, the view's row without partner, separator, new row
        assertEquals(Arrays.asList(1, 1, 2, 2, 3, null, 4), column(model, "ID"));
        // $XTYP is 1 on the view's rows, 2 on the copied rows and 0 on the separator, and $XMOD is
        // true only on both rows of item 2, whose name differs.
        assertEquals(List.of(2, 2, 2, 2, 1, 4, 3), column(model, "$XSORT"));
        assertEquals(List.of(1, 2, 1, 2, 1, 0, 2), column(model, "$XTYP"));
        assertEquals(List.of(false, false, true, true, false, false, false), column(model, "$XMOD"));
        // Only the view's row of a pair can be edited: row 2 is item 2 in the view, row 3 its
        // copy.
        assertTrue(model.isCellEditable(2, 1));
        assertFalse(model.isCellEditable(3, 1));

        SwingUtilities.invokeAndWait(() -> {
            // Row 3 takes the copied name of item 2, row 6 inserts the new item 4 and row 4
            // deletes item 3, which the copy lacks; the save then writes the view, as the table
            // check below shows.
            click(3, "Übernehmen");
            click(6, "Einfügen");
            click(4, "Löschen");
            click(-1, Labels.saveLabel());
        });

        assertEquals(List.of(Map.of("ID", 1, "NAME", "Brunnen", "AMOUNT", 3), Map.of("ID", 2, "NAME", "Quellfassung", "AMOUNT", 8),
                Map.of("ID", 4, "NAME", "Bohrung", "AMOUNT", 1)),
                database.jdbc().queryForList("select ID,NAME,AMOUNT from T_ITEM order by ID"));
    }

    @Test
    void mergeDeletesTheMissingRowAndUpdatesTheChangedRowsByTheirKeys() throws Exception {
        // The merge runs on the models alone: key column 0 on both sides pairs the rows, and all
        // three columns are compared.
        ViewModel dst = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
        ViewModel src = dst.copy(null, true);
        // After row 0 (ID 1) is deleted, row 1 is ID 3, which gets the new name.
        src.deleteRow(0);
        ViewModels.setValueAt(src, "Pegelrohr", 1, "NAME");
        int[] columns = { 0, 1, 2 };

        new ViewMerger(ctx, src, new int[] { 0 }, columns, dst, new int[] { 0 }, columns).merge(false, true, true);

        // ID 1, missing in the source, is gone from the destination, and ID 3 carries the new
        // name.
        assertEquals(List.of(2, 3), column(dst, "ID"));
        assertEquals(List.of("Quelle", "Pegelrohr"), column(dst, "NAME"));
    }
}
