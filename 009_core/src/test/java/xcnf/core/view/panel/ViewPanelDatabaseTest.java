/*
 * Registers the master view MST and its detail DET through MasterDetailViews in a fresh database,
 * logs in, and drives generated ViewPanels on the Swing event thread. The tests go through
 * actions, dialogs, filters, context menus and internal frames, and compare the table with the
 * rows of T_MST and T_DET. onEdt and onEdtGet run code synchronously on the event thread. runLater
 * queues an action whose dialog would block, so the test thread can find that dialog with
 * dialog(), press its buttons and flush the queue with settle(). Every panel from panelOf, or
 * added to panels, is closed before the context and database are closed. Tests that install a
 * desktop reset it to null afterwards, and the one that changes the global context menu restores
 * the old one.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.dialog.MultipleEditDialog;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.dialog.XViewDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.core.view.select.SelectDialog;
import xcnf.core.view.select.SimpleSelectDialogPanel;

/**
 * View panels of the views of {@link MasterDetailViews}, read from H2. Runs under Xvfb.
 */
class ViewPanelDatabaseTest {

    private XcnfTestDatabase database;
    private JdbcTemplate jdbc;
    private ViewContext ctx;
    /**
     * Panels collected here are closed on the event thread in tearDown.
     */
    private final List<ViewPanel> panels = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        database = new XcnfTestDatabase();
        jdbc = database.jdbc();
        MasterDetailViews.define(jdbc);
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        // queries on the event thread show their progress over the main frame
        onEdt(() -> Global.setMainFrame(new JFrame()));
    }

    @AfterEach
    void tearDown() throws Exception {
        onEdt(() -> panels.forEach(ViewPanel::close));
        ctx.destroy();
        database.close();
    }

    /**
     * invokeAndWait throws an Error when called on the event thread itself, so these helpers are
     * called only from the test thread.
     */
    private static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Generation, init and start run in this order on the event thread, and the panel is recorded
     * for closing.
     */
    private ViewPanel panelOf(String viewName) throws Exception {
        ViewPanel[] panel = new ViewPanel[1];
        onEdt(() -> {
            panel[0] = ViewPanelGenerator.generator(ctx).viewName(viewName).generateViewPanel();
            panel[0].init();
            panel[0].start();
        });
        panels.add(panel[0]);
        return panel[0];
    }

    /**
     * Fails with NoSuchElementException for a panel without a table.
     */
    private static JTable table(ViewPanel panel) {
        return panel.getOptionalJTable().orElseThrow();
    }

    /**
     * Values are listed in view order: each table row is mapped to its model row, so sorting and
     * filtering show in the result.
     */
    private static List<Object> column(ViewPanel panel, String columnName) {
        ViewModel model = panel.getViewModel();
        int column = model.findColumn(columnName);
        JTable table = table(panel);
        return IntStream.range(0, table.getRowCount())
                .mapToObj(row -> model.getValueAt(table.convertRowIndexToModel(row), column)).toList();
    }

    /**
     * The action runs synchronously with the panel's component as source and the type's name as
     * command; a missing action fails the test. An action that opens a modal dialog would block
     * here, which is what runLater is for.
     */
    private static void run(ViewPanel panel, StdFunc.ActionType type) throws Exception {
        onEdt(() -> {
            Action action = panel.getAction(type);
            assertNotNull(action, "no action " + type);
            action.actionPerformed(new ActionEvent(panel.getComponent(), ActionEvent.ACTION_PERFORMED, type.name()));
        });
    }

    private static void select(ViewPanel panel, int viewRow) throws Exception {
        onEdt(() -> table(panel).setRowSelectionInterval(viewRow, viewRow));
    }

    /**
     * Collects the text of every text component, depth-first from component.
     */
    private static List<String> texts(Component component) {
        List<String> texts = new ArrayList<>();
        if (component instanceof JTextComponent text) {
            texts.add(text.getText());
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }


    /** Runs the action later on the event thread, e.g. when it opens a modal dialog. */
    private static void runLater(ViewPanel panel, StdFunc.ActionType type) {
        // Returns at once; the event source is a new JButton that is not in any window.
        SwingUtilities.invokeLater(() -> panel.getAction(type)
                .actionPerformed(new ActionEvent(new JButton(), ActionEvent.ACTION_PERFORMED, type.name())));
    }

    /** Waits for a shown dialog of the type and returns it. */
    private static <T extends JDialog> T dialog(Class<T> type) throws Exception {
        // Polls for up to about ten seconds (100 rounds of 100 ms) and returns the first showing
        // window of the type; with JDialog.class any showing dialog matches.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Presses the button of the text in the container. */
    private static void press(Container container, String text) throws Exception {
        // Clicks the first JButton, depth-first, whose text equals text, or throws AssertionError
        // when none does.
        onEdt(() -> {
            JButton button = buttons(container).stream().filter(b -> text.equals(b.getText())).findFirst()
                    .orElseThrow(() -> new AssertionError("no button " + text));
            button.doClick();
        });
    }

    private static List<JButton> buttons(Component component) {
        List<JButton> buttons = new ArrayList<>();
        if (component instanceof JButton button) {
            buttons.add(button);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                buttons.addAll(buttons(child));
            }
        }
        return buttons;
    }

    /** Waits until the event thread has done what was queued. */
    private static void settle() throws Exception {
        // Each invokeAndWait returns only after the events queued before it have run; three rounds
        // also flush events queued while earlier ones ran.
        for (int i = 0; i < 3; i++) {
            onEdt(() -> {
                // queued events run before this
            });
        }
    }

    private static List<String> tableColumns(JTable table) {
        return IntStream.range(0, table.getColumnCount()).mapToObj(table::getColumnName).toList();
    }

    private List<Object> tableValues(String table, String column) {
        // Values come ordered by ID; the table and column names are concatenated into the SQL, and
        // only fixed names are passed.
        return jdbc.queryForList("select " + column + " from " + table + " order by ID", Object.class);
    }

    @Test
    void panelShowsTheRowsInItsTableAndTheSelectedRowInItsMask() throws Exception {
        ViewPanel panel = panelOf("MST");

        // Initially the table shows Brunnen, Quelle and Pegel.
        assertEquals(List.of("Brunnen", "Quelle", "Pegel"), column(panel, "NAME"));
        select(panel, 1);
        onEdt(() -> assertTrue(texts(panel.getHorizontalTabbedPane().getComponent()).contains("Quelle"),
                texts(panel.getHorizontalTabbedPane().getComponent()).toString()));
    }

    @Test
    void viewWithoutColumnLayoutShowsItsColumnsBesideAColumnOfButtons() throws Exception {
        // STD_BUTTONS is set before generation; the frame is packed so the components get their
        // positions.
        jdbc.update("update XCNF_VIEW set STD_BUTTONS='x' where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");
        JFrame frame = new JFrame();
        onEdt(() -> {
            frame.add(panel.getComponent());
            frame.pack();
        });

        onEdt(() -> {
            assertEquals(List.of("ID", "NAME", "POS"), tableColumns(table(panel)));
            JButton insert = buttons(panel.getComponent()).stream().filter(b -> Labels.insertLabel().equals(b.getText())).findFirst().orElseThrow();
            JButton delete = buttons(panel.getComponent()).stream().filter(b -> Labels.deleteLabel().equals(b.getText())).findFirst().orElseThrow();
            // Positions are taken in frame coordinates: insert and delete must share x with delete
            // below, and the table must start right of the insert button.
            Point insertAt = SwingUtilities.convertPoint(insert, 0, 0, frame);
            Point deleteAt = SwingUtilities.convertPoint(delete, 0, 0, frame);
            assertEquals(insertAt.x, deleteAt.x);
            assertTrue(deleteAt.y > insertAt.y);
            assertTrue(SwingUtilities.convertPoint(table(panel), 0, 0, frame).x > insertAt.x + insert.getWidth());
        });
        onEdt(frame::dispose);
    }

    @Test
    void tableConfigurationHidesTheColumnUncheckedInItsGrid() throws Exception {
        // CONFIG_TABLE is set to 1 on MST before the panel is generated.
        jdbc.update("update XCNF_VIEW set CONFIG_TABLE=1 where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");

        // Queued because the action opens the configuration dialog; dialog() waits until it shows.
        runLater(panel, StdFunc.ActionType.CONFIG_TABLE);
        CnfTableDialog dialog = dialog(CnfTableDialog.class);
        onEdt(() -> {
            ViewPanel grid = panelsOf(dialog).get(0);
            assertEquals(List.of("PRESENT", "POSITION", "WIDTH", "NAME", "LABEL"), tableColumns(table(grid)));
            ViewModel gridModel = grid.getViewModel();
            int nameRow = IntStream.range(0, gridModel.getRowCount())
                    .filter(row -> "NAME".equals(gridModel.getValueAt(row, GridColumnModel.NAME))).findFirst().orElseThrow();
            // Clearing PRESENT on the row describing NAME, then OK, must leave the table with ID
            // and POS.
            gridModel.setValueAt(Boolean.FALSE, nameRow, GridColumnModel.PRESENT);
        });
        press(dialog, Labels.okLabel());
        settle();

        onEdt(() -> assertEquals(List.of("ID", "POS"), tableColumns(table(panel))));
    }

    @Test
    void multipleEditOpensItsDialogForTheSelectedRowsOfAMaskWithoutColumnCount() throws Exception {
        // PANE_COLUMNS reverts to the column default, giving a mask without a column count.
        jdbc.update("update XCNF_TAB set PANE_COLUMNS=default where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");
        onEdt(() -> table(panel).setRowSelectionInterval(0, 1));

        runLater(panel, StdFunc.ActionType.MULTIPLE_EDIT);
        MultipleEditDialog dialog = dialog(MultipleEditDialog.class);

        press(dialog, Labels.cancelLabel());
        settle();
        // Cancel must leave all three rows in the model.
        assertEquals(3, panel.getViewModel().getRowCount());
    }

    @Test
    void insertTakesTheValuesEnteredInTheDialogOfItsCreator() throws Exception {
        // The creator SimpleCreator gets DET as its parameter; INSERT then opens an XViewDialog
        // where the new values are entered.
        jdbc.update("update XCNF_VIEW set CREATOR='xcnf.core.view.creator.SimpleCreator DET' where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");
        ViewModel model = panel.getViewModel();

        runLater(panel, StdFunc.ActionType.INSERT);
        XViewDialog dialog = dialog(XViewDialog.class);
        onEdt(() -> {
            ViewModel values = panelsOf(dialog).get(0).getViewModel();
            // The name goes into row 0 of the model of the first ViewPanel in the dialog.
            values.setValueAt("Schacht", 0, values.findColumn("NAME"));
        });
        press(dialog, Labels.okLabel());
        settle();

        // OK appends the new row at model index 3 with the entered name.
        assertEquals(4, model.getRowCount());
        assertEquals("Schacht", model.getValueAt(3, model.findColumn("NAME")));
    }

    @Test
    void dialogOfAViewNotYetStartedShowsItsPanel() throws Exception {
        ViewDialog[] dialog = new ViewDialog[1];
        // The dialog is only created, not shown, and its panel is never started by the test.
        onEdt(() -> dialog[0] = ViewDialogGenerator.generator(ctx).viewName("MST").makeViewDialog(null, true, false));

        onEdt(() -> {
            assertEquals(List.of("ID", "NAME", "POS"), tableColumns(table(dialog[0].getViewPanel())));
            // A height above 100 shows the dialog was sized with its panel.
            assertTrue(dialog[0].getHeight() > 100, dialog[0].getSize().toString());
            dialog[0].getViewPanel().close();
            dialog[0].dispose();
        });
    }

    @Test
    void generalMaskShowsTheSelectedRowInItsSubMasks() throws Exception {
        // The mask pane becomes a GeneralCnfMaskPane with one sub mask, Teil, a TableMaskPane
        // whose table layout holds the column NAME.
        jdbc.update("update XCNF_TAB set PANE_TYPE='xcnf.core.view.form.pane.GeneralCnfMaskPane', PANE_PARAMS=? where VIEW_NAME='MST'",
                "<n>Teil</n><t>xcnf.core.view.form.pane.TableMaskPane</t><p><table><cols>pref fill</cols><rows>pref</rows>"
                        + "<mi><lcss>0,0,r,c</lcss><css>1,0,f,f</css><column>NAME</column></mi></table></p>");
        ViewPanel panel = panelOf("MST");

        select(panel, 1);

        onEdt(() -> assertTrue(texts(panel.getHorizontalTabbedPane().getComponent()).contains("Quelle"),
                texts(panel.getHorizontalTabbedPane().getComponent()).toString()));
    }

    @Test
    void insertedRowIsSavedAndDeletedRowIsRemovedFromTheTable() throws Exception {
        ViewPanel panel = panelOf("MST");
        ViewModel model = panel.getViewModel();

        // Run synchronously: INSERT appends a fourth row and selects it in the table.
        run(panel, StdFunc.ActionType.INSERT);
        assertEquals(4, model.getRowCount());
        onEdt(() -> {
            // The selected table row is mapped to its model row before the values are set.
            int row = table(panel).convertRowIndexToModel(table(panel).getSelectedRow());
            model.setValueAt(4, row, model.findColumn("ID"));
            model.setValueAt("Schacht", row, model.findColumn("NAME"));
            model.setValueAt(4, row, model.findColumn("POS"));
        });
        onEdt(() -> assertDoesNotThrow(() -> panel.save(true)));
        assertEquals(List.of("Brunnen", "Quelle", "Pegel", "Schacht"), tableValues("T_MST", "NAME"));

        select(panel, 0);
        // DELETE asks a question in a dialog, so it is queued and the dialog is confirmed with the
        // Delete label.
        runLater(panel, StdFunc.ActionType.DELETE);
        JDialog question = dialog(JDialog.class);
        press(question, Labels.deleteLabel());
        settle();
        // The deleted row leaves the model at once, but T_MST changes only with the save below.
        assertEquals(3, model.getRowCount());
        onEdt(() -> assertDoesNotThrow(() -> panel.save(true)));
        assertEquals(List.of("Quelle", "Pegel", "Schacht"), tableValues("T_MST", "NAME"));
    }

    @Test
    void refreshShowsTheRowsChangedInTheTable() throws Exception {
        ViewPanel panel = panelOf("MST");
        // The change goes straight to the database after the panel has loaded, so only REFRESH can
        // show it.
        jdbc.update("update T_MST set NAME='Quellfassung' where ID=2");

        run(panel, StdFunc.ActionType.REFRESH);

        assertEquals(List.of("Brunnen", "Quellfassung", "Pegel"), column(panel, "NAME"));
    }

    @Test
    void copiedRowsArePastedAsNewRows() throws Exception {
        ViewPanel panel = panelOf("MST");
        ViewModel model = panel.getViewModel();
        select(panel, 2);

        // Copy of view row 2 (Pegel), then paste; the pasted row is appended at model index 3 and
        // marked new.
        run(panel, StdFunc.ActionType.COPY);
        run(panel, StdFunc.ActionType.PASTE);

        assertEquals(4, model.getRowCount());
        assertEquals("Pegel", model.getValueAt(3, model.findColumn("NAME")));
        assertTrue(model.isNew(3));
    }

    @Test
    void sortDialogOrdersTheTableByTheChosenColumn() throws Exception {
        ViewPanel panel = panelOf("MST");

        // SORT opens a CnfTableDialog; checking NAME at position 0 orders the table by name:
        // Brunnen, Pegel, Quelle.
        runLater(panel, StdFunc.ActionType.SORT);
        CnfTableDialog sortDialog = dialog(CnfTableDialog.class);
        onEdt(() -> {
            ViewModel grid = panelsOf(sortDialog).get(0).getViewModel();
            int nameRow = IntStream.range(0, grid.getRowCount())
                    .filter(row -> "NAME".equals(grid.getValueAt(row, GridColumnModel.NAME))).findFirst().orElseThrow();
            grid.setValueAt(Boolean.TRUE, nameRow, GridColumnModel.PRESENT);
            grid.setValueAt(0, nameRow, GridColumnModel.POSITION);
        });
        press(sortDialog, Labels.okLabel());
        settle();

        assertEquals(List.of("Brunnen", "Pegel", "Quelle"), column(panel, "NAME"));
    }

    /**
     * Depth-first collection of every ViewPanel in the component tree, component itself included.
     */
    private static List<ViewPanel> panelsOf(Component component) {
        List<ViewPanel> found = new ArrayList<>();
        if (component instanceof ViewPanel viewPanel) {
            found.add(viewPanel);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                found.addAll(panelsOf(child));
            }
        }
        return found;
    }

    @Test
    void downMovesTheRowBehindItsSuccessorAndSwapsTheirPositions() throws Exception {
        ViewPanel panel = panelOf("MST");
        select(panel, 0);

        // DOWN on Brunnen (POS 1) moves it below Quelle (POS 2) and swaps their positions, so the
        // table reads POS 1, 2, 3 in its new order.
        run(panel, StdFunc.ActionType.DOWN);

        assertEquals(List.of("Quelle", "Brunnen", "Pegel"), column(panel, "NAME"));
        assertEquals(List.of(1, 2, 3), column(panel, "POS"));
        onEdt(() -> assertDoesNotThrow(() -> panel.save(true)));
        // By ID, Brunnen now has POS 2 and Quelle POS 1; Pegel keeps 3.
        assertEquals(List.of(2, 1, 3), tableValues("T_MST", "POS"));
    }

    @Test
    void filterNarrowsTheRowsOfTheTable() throws Exception {
        ViewPanel panel = panelOf("MST");
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) panel.getFilterPanel();

        // The pattern Q* keeps only Quelle; calling again with false turns the filter off and all
        // three rows show.
        onEdt(() -> filterPanel.setFilter(panel.getViewModel().findColumn("NAME"), "Q*", true));

        assertEquals(List.of("Quelle"), column(panel, "NAME"));
        onEdt(() -> filterPanel.setFilter(panel.getViewModel().findColumn("NAME"), "Q*", false));
        assertEquals(3, table(panel).getRowCount());
    }

    @Test
    void numberFilterWithALeadingEqualsSignShowsTheRowsOfThatNumber() throws Exception {
        jdbc.update("update XCNF_VIEW set SEL_PANEL_PARAMS='NAME 1 POS 12' where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) panel.getFilterPanel();

        // =2 on POS shows the row whose POS is 2, Quelle.
        onEdt(() -> filterPanel.setFilter(panel.getViewModel().findColumn("POS"), "=2", true));

        assertEquals(List.of("Quelle"), column(panel, "NAME"));
    }

    @Test
    void dipCheckFilterWithItsSpecInOneTokenShowsTheRowsTheSpecHolds() throws Exception {
        // Nothing else is set: the filter from the bracketed spec already applies when the panel
        // starts, and its braced condition keeps Quelle and Pegel, the rows with POS above 1.
        jdbc.update("update XCNF_VIEW set SEL_PANEL_PARAMS='NAME 1 Hinten 21 [ {iPOS>1} 1 1 ]' where VIEW_NAME='MST'");
        ViewPanel panel = panelOf("MST");

        assertEquals(List.of("Quelle", "Pegel"), column(panel, "NAME"));
    }

    @Test
    void editedRowOfAFilteredTableIsTheRowShownAsModified() throws Exception {
        ViewPanel panel = panelOf("MST");
        ViewModel model = panel.getViewModel();
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) panel.getFilterPanel();
        onEdt(() -> filterPanel.setFilter(model.findColumn("NAME"), "Q*", true));

        // Row 0 of the panel's model is edited while the filter is on; the table must show only
        // the renamed row and report it as modified.
        onEdt(() -> model.setValueAt("Quellfassung", 0, model.findColumn("NAME")));

        assertEquals(List.of("Quellfassung"), column(panel, "NAME"));
        assertTrue(model.isModified(0));
    }

    @Test
    void linkButtonOpensTheFrameOfTheDetailRowsOfTheSelectedMasterRow() throws Exception {
        // detail type 2: the buttons of the links stand beside the table
        jdbc.update("update XCNF_VIEW set DETAIL_TYPE=2 where VIEW_NAME='MST'");
        // ViewFrames open as internal frames on this desktop, which is reset to null in finally.
        JDesktopPane desktop = new JDesktopPane();
        XcnfInternalFrame.setDesktop(desktop);
        try {
            ViewPanel panel = panelOf("MST");
            select(panel, 0);
            // The link button Teile opens a frame with the DET rows of master row 0: Deckel and
            // Rohr.
            press((Container) panel.getComponent(), "Teile");
            // The frame's panel is read on the event thread and recorded so tearDown closes it as
            // well.
            ViewPanel detail = onEdtGet(() -> ((ViewFrame) desktop.getAllFrames()[0]).getViewPanel());
            panels.add(detail);
            assertEquals("DET", detail.getViewName());
            assertEquals(List.of("Deckel", "Rohr"), column(detail, "NAME"));

            // the open frame of the link is shown again with the details of the row selected now
            select(panel, 1);
            press((Container) panel.getComponent(), "Teile");
            // A second press with master row 1 selected reuses the one open frame, which now holds
            // Sonde.
            assertEquals(1, desktop.getAllFrames().length);
            assertEquals(List.of("Sonde"), column(detail, "NAME"));
        } finally {
            onEdt(() -> Arrays.stream(desktop.getAllFrames()).forEach(frame -> ((ViewFrame) frame).close()));
            XcnfInternalFrame.setDesktop(null);
        }
    }

    @Test
    void savedDetailsAreCountedIntoTheirMasterRowWithTheWhereOfTheDetailQuery() throws Exception {
        jdbc.update("update XCNF_VIEW set DETAIL_TYPE=2 where VIEW_NAME='MST'");
        // T_MST gets the column ANZ, and MST gets it in its query, its column definitions and its
        // rights.
        jdbc.execute("alter table T_MST add ANZ integer");
        jdbc.update("update XCNF_VIEW set VQ1='select ID,NAME,POS,ANZ from T_MST' where VIEW_NAME='MST'");
        jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR)"
                + "values('MST','ANZ',3,'ANZ','Integer',4,0)");
        jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
                + "values('MST','ANZ',0,'x','x',2,2)");
        // the count of a master row's details is taken with the where part of the detail query
        jdbc.update("update XCNF_VIEW set CONTAINS_WHERE='x', SAVE_ACTION='x', UPDATER=?, VQ1=? where VIEW_NAME='DET'",
                "xcnf.core.view.updater.ModUpdater $n ANZ", "select ID,MST_ID,NAME from T_DET D"
                        + " where D.NAME <> 'x where y from z' and D.MST_ID in (select M.ID from T_MST M where M.POS < 10)");
        JDesktopPane desktop = new JDesktopPane();
        XcnfInternalFrame.setDesktop(desktop);
        try {
            ViewPanel panel = panelOf("MST");
            select(panel, 0);
            press((Container) panel.getComponent(), "Teile");
            ViewPanel detail = onEdtGet(() -> ((ViewFrame) desktop.getAllFrames()[0]).getViewPanel());
            panels.add(detail);

            // A new detail row, Kappe, for master ID 1 is inserted and saved through the SAVE
            // action; settle() lets the queued work finish.
            run(detail, StdFunc.ActionType.INSERT);
            onEdt(() -> {
                ViewModel model = detail.getViewModel();
                int row = table(detail).convertRowIndexToModel(table(detail).getSelectedRow());
                model.setValueAt(12, row, model.findColumn("ID"));
                model.setValueAt(1, row, model.findColumn("MST_ID"));
                model.setValueAt("Kappe", row, model.findColumn("NAME"));
            });
            run(detail, StdFunc.ActionType.SAVE);
            settle();

            // ID 1 now has three details, Deckel, Rohr and Kappe, all of which the where part
            // keeps; the other masters get no count and stay null.
            assertEquals(Arrays.asList(3, null, null), tableValues("T_MST", "ANZ"));
            // The master panel's row 0 also shows the new count.
            assertEquals(3, panel.getViewModel().getValueAt(0, panel.getViewModel().findColumn("ANZ")));
        } finally {
            onEdt(() -> Arrays.stream(desktop.getAllFrames()).forEach(frame -> ((ViewFrame) frame).close()));
            XcnfInternalFrame.setDesktop(null);
        }
    }

    /**
     * Runs callable on the event thread and hands its result back through an array; a checked
     * exception reaches the caller wrapped, inside an InvocationTargetException.
     */
    private static <T> T onEdtGet(java.util.concurrent.Callable<T> callable) throws Exception {
        Object[] result = new Object[1];
        onEdt(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception exc) {
                throw new IllegalStateException(exc);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    @Test
    void contextMenuHoldsTheConfiguredEntriesThePanelHasActionsFor() throws Exception {
        // The context menu entries are global settings, so the current ones are kept and restored
        // in finally.
        ContextMenuEntry[] configured = XCNFSettings.getInstance().getContextMenuEntries();
        // Traced against the expected menu: the panel has no HISTORY or CONFIG_FILTER action, so
        // those entries are dropped and Leer becomes empty and disappears. The two adjacent
        // separators count once, and the final separator has nothing after it.
        XCNFSettings.configurator().contextMenuEntries(
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.INSERT),
                ActionEntry.of(StdFunc.ActionType.HISTORY),
                Separator.of(),
                Separator.of(),
                ActionEntry.of(StdFunc.ActionType.COPY),
                Separator.of(),
                SubMenuEntry.of("Einstellungen", ActionEntry.of(StdFunc.ActionType.CONFIG_TABLE),
                        ActionEntry.of(StdFunc.ActionType.CONFIG_FILTER)),
                Separator.of(),
                SubMenuEntry.of("Leer", ActionEntry.of(StdFunc.ActionType.HISTORY)),
                Separator.of()).configure();
        try {
            // With CONFIG_TABLE set, the panel has the action that fills the Einstellungen sub
            // menu.
            jdbc.update("update XCNF_VIEW set CONFIG_TABLE=1 where VIEW_NAME='MST'");
            ViewPanel panel = panelOf("MST");
            onEdt(() -> {
                // after the title: entries without an action of the panel and empty sub menus are
                // left out, separators stand only between items
                JPopupMenu menu = ((SimpleViewPanel) panel).buildContextMenu();
                List<String> kinds = Arrays.stream(menu.getComponents()).map(entry -> entry instanceof JLabel ? "title"
                        : entry instanceof JMenu ? "menu" : entry instanceof JMenuItem ? "item" : "-").toList();
                assertEquals(List.of("title", "-", "item", "-", "item", "-", "menu"), kinds);
                // Menu items must reuse the panel's own Action objects, not copies.
                assertSame(panel.getAction(StdFunc.ActionType.INSERT), ((JMenuItem) menu.getComponent(2)).getAction());
                assertSame(panel.getAction(StdFunc.ActionType.COPY), ((JMenuItem) menu.getComponent(4)).getAction());
                JMenu settings = (JMenu) menu.getComponent(6);
                assertEquals("Einstellungen", settings.getText());
                assertEquals(List.of(panel.getAction(StdFunc.ActionType.CONFIG_TABLE)),
                        Arrays.stream(settings.getMenuComponents()).map(item -> ((JMenuItem) item).getAction()).toList());
            });
        } finally {
            XCNFSettings.configurator().contextMenuEntries(configured).configure();
        }
    }

    @Test
    void viewFrameGeneratorOpensTheFrameOfTheViewInTheDesktop() throws Exception {
        JDesktopPane desktop = new JDesktopPane();
        XcnfInternalFrame.setDesktop(desktop);
        ViewFrame[] frame = new ViewFrame[1];

        onEdt(() -> {
            // The generated frame is placed on the installed desktop and registered under its id;
            // close() removes it again.
            frame[0] = ViewFrameGenerator.generator(ctx).viewName("MST").generateViewFrame();
            frame[0].setVisible(true);
        });

        assertSame(desktop, frame[0].getParent());
        assertEquals(3, frame[0].getViewPanel().getViewModel().getRowCount());
        assertSame(frame[0], ViewFrame.getViewFrame(frame[0].getId()));
        onEdt(() -> frame[0].close());
        assertEquals(0, desktop.getAllFrames().length);
        XcnfInternalFrame.setDesktop(null);
    }

    @Test
    void satelliteReadsItsMasterRowAfterTheMasterRowsAreResorted() throws Exception {
        // The base model of MST holds Brunnen, Quelle and Pegel in rows 0 to 2.
        ViewModel master = panelOf("MST").getViewModel().getBaseModel();
        int name = master.findColumn("NAME");
        int pos = master.findColumn("POS");

        onEdt(() -> {
            // The satellite is tied to row 0, Brunnen, before POS is changed and the rows are
            // resorted.
            SimpleViewSatellite satellite = new SimpleViewSatellite(master, 0, null);
            master.setValueAt(9, 0, pos);
            master.sort(name, true, new Object[] { "Pegel", "Quelle", "Brunnen" });
            // After the sort the satellite must still read Brunnen and report the change to its
            // POS.
            assertTrue(satellite.isModified(pos));
            assertEquals("Brunnen", satellite.getValueAt(name));
        });
    }

    @Test
    void actionOfASelectionTypeFollowsTheTypeOfTheRowSelectedNow() throws Exception {
        ViewPanel panel = panelOf("MST");
        // A no-op action; only its enabled state is tested.
        Action action = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
            }
        };

        onEdt(() -> {
            ActionHandler handler = panel.getActionHandler();
            // The action is added for selected rows of type 2, so selecting a row of type 1
            // disables it and a row of type 2 enables it.
            handler.add(action, ActionHandler.SELECTED, ActionHandler.Access.UNRESTRICTED, 2);
            handler.setSelected(true, 1, false);
            assertFalse(action.isEnabled());
            handler.setSelected(true, 2, false);
            assertTrue(action.isEnabled());
        });
    }

    @Test
    void closingTheSelectDialogByItsCloseBoxGivesTheEditorListenerBeforeItBack() throws Exception {
        ViewPanel panel = panelOf("MST");
        // The pushed listener records every value passed to notifyListeners, so the list shows
        // which listener was active.
        List<Boolean> stopped = new ArrayList<>();
        onEdt(() -> EditorControl.pushListener(stopped::add));
        try {
            SelectDialog[] dialog = new SelectDialog[1];
            onEdt(() -> dialog[0] = new SelectDialog(null, "MST",
                    (SimpleSelectDialogPanel) panel.getSelectDialogPanel(false, true, null)));
            // Shown with invokeLater in case setVisible blocks; dialog() waits until the
            // SelectDialog shows.
            SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
            dialog(SelectDialog.class);

            // A WINDOW_CLOSING event stands for a click on the close box and must leave the dialog
            // cancelled.
            onEdt(() -> dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING)));
            settle();

            onEdt(() -> {
                assertTrue(dialog[0].isCancelled());
                EditorControl.notifyListeners(true);
                dialog[0].dispose();
            });
            // Exactly one true must arrive, so the listener pushed before the dialog opened is
            // active again after it closes.
            assertEquals(List.of(true), stopped);
        } finally {
            // Pops the listener pushed above even when an assertion fails.
            onEdt(EditorControl::popListener);
        }
    }
}
