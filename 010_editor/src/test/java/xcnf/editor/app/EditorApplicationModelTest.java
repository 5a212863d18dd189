/*
 * Tests a small editor application built on EditorApplicationModel: MstEditor with MstDataHandler
 * and MstPanel. Before each test, a private in-memory H2 database gets the XCNF schema and a user
 * 'editor' for application 3, and the test logs in as that user. The tests cover the recent file
 * kept in the user's variables, closing all frames until one vetoes, and creating, saving and
 * reopening a file through the real file chooser. Swing work runs on the event thread through
 * `onEdt`. Waiting for windows uses `await`, which polls, and `chooseFile` answers the chooser
 * from the test thread.
 */
package xcnf.editor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.Global;
import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManagerBuilder;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.query.Table;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.editor.io.DataHandler;
import xcnf.editor.view.panel.FileBasedEditorViewPanel;
import xcnf.editor.view.panel.FileBasedViewPanel;

/**
 * An editor application of its own with its data handler and view: the recent file of a panel is
 * kept in the user's variables from one run to the next, closing all frames stops at a veto, and
 * Öffnen shows the rows of the chosen file.
 */
class EditorApplicationModelTest {

    /**
     * Name of the user variable in which MstDataHandler stores the recent file; the first test
     * reads it back under the same name.
     */
    private static final String VARIABLE_RECENT_FILE = "MST_EDITOR_RECENT_FILE";

    /**
     * This connection stays open for the whole test and backs `jdbc()`; it is also used to shut
     * the database down in `logout`.
     */
    private Connection keepOpen;

    private ViewContext ctx;

    /** An H2 database with the XCNF tables and the user of the editor, who logs in. */
    @BeforeEach
    void login() throws Exception {
        // The random UUID gives each test its own database, DB_CLOSE_DELAY=-1 keeps it alive until
        // an explicit shutdown, and NON_KEYWORDS=VALUE lets H2 accept VALUE as an identifier.
        final String url = "jdbc:h2:mem:editor_" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        keepOpen = DriverManager.getConnection(url);
        ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
        // The user (ID 7), the profile (type 1, number 2) and the link of user 7 to application 3
        // with that profile together make `doLogin(3, "editor", "geheim")` possible; the password
        // is stored encoded by XCNFPasswordEncoder.
        try (PreparedStatement user = keepOpen.prepareStatement("insert into XCNF_USR(USR_ID,USR_NAME,PASSWORD)values(7,'editor',?)");
                Statement statement = keepOpen.createStatement()) {
            user.setString(1, XCNFPasswordEncoder.encode("geheim"));
            user.executeUpdate();
            statement.executeUpdate("insert into XCNF_PROFILE(TYPE,PROFILE_NR,P_NAME)values(1,2,'Editor')");
            statement.executeUpdate("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR)values(7,3,1,2)");
        }
        // The URL of this test database is set as a system property before the login and cleared
        // again in `logout`.
        System.setProperty("xcnf.jdbc.url", url);
        ctx = XLogin.doLogin(3, "editor", "geheim");
    }

    @AfterEach
    void logout() throws Exception {
        // The context is destroyed before the database goes away; the explicit shutdown is needed
        // because DB_CLOSE_DELAY=-1 would otherwise keep the in-memory database after the
        // connection closes.
        ctx.destroy();
        System.clearProperty("xcnf.jdbc.url");
        keepOpen.createStatement().execute("shutdown");
        keepOpen.close();
    }

    @Test
    void savesAndReopensPanelState(@TempDir final Path dir) throws Exception {
        // The desktop is never shown; saving state does not need a visible window.
        final MstEditor editor = new MstEditor(ctx, new JDesktopPane());
        final File file = Files.createFile(dir.resolve("messstellen.xde")).toFile();
        final MstPanel panel = new MstPanel();
        panel.setFile(file);

        editor.saveState(panel);

        // The next run reads the variables anew and finds the file to reopen.
        assertEquals(file.getAbsolutePath(), VariableManagerBuilder.builder(ctx).build().getValue(VARIABLE_RECENT_FILE));

        // A panel without a file leaves no recent file.
        editor.saveState(new MstPanel());
        // A panel without a file clears the variable that the previous call set.
        assertNull(VariableManagerBuilder.builder(ctx).build().getValue(VARIABLE_RECENT_FILE));
    }

    @Test
    void closeAllStopsAtFirstVeto() {
        final JDesktopPane desktop = new JDesktopPane();
        for (String title : new String[] {"Messstellen", "Proben", "Messwerte"}) {
            desktop.add(new JInternalFrame(title, true, true));
        }
        final JInternalFrame[] frames = desktop.getAllFrames();
        // Only the second frame vetoes, and only for the closed property, so other vetoable
        // changes still pass.
        frames[1].addVetoableChangeListener(event -> {
            if (JInternalFrame.IS_CLOSED_PROPERTY.equals(event.getPropertyName())) {
                throw new PropertyVetoException("Daten nicht gespeichert", event);
            }
        });

        // The first frame is closed and the other two stay open, which shows that `closeAll`
        // reached the first frame before the vetoing second one and stopped there.
        assertFalse(new MstEditor(ctx, desktop).closeAll());

        assertTrue(frames[0].isClosed());
        assertFalse(frames[1].isClosed());
        assertFalse(frames[2].isClosed());
    }

    @Test
    void openShowsTheRowsOfTheSavedFileInANewWindow(@TempDir final Path dir) throws Exception {
        addMstViews();
        final JDesktopPane desktop = new JDesktopPane();
        // The main frame is built and shown on the event thread, then registered with the desktop
        // before the editor's actions run.
        final JFrame mainFrame = onEdt(() -> {
            final JFrame frame = new JFrame("Messstellen-Editor");
            frame.add(desktop);
            frame.setSize(900, 600);
            frame.setVisible(true);
            return frame;
        });
        Global.setMainFrame(mainFrame);
        XcnfInternalFrame.setDesktop(desktop);
        final MstEditor editor = new MstEditor(ctx, desktop);
        final File file = dir.resolve("messstellen.xde").toFile();

        // `doNew` opens a file chooser that this thread must answer through `chooseFile`, so it is
        // queued with `invokeLater`; `invokeAndWait` would block this thread before it could
        // answer.
        SwingUtilities.invokeLater(editor::doNew);
        chooseFile(file);
        final FileBasedViewPanel panel = await(() -> onEdt(() -> panelOf(desktop, file)));
        // two rows are saved into the file, then one of them is deleted in the window
        onEdt(() -> {
            final ViewModel model = panel.getViewModel();
            // Each `doInsert` returns the index of the new row, into which the key and name are
            // written.
            for (Object[] mst : new Object[][] {{1, "Brunnen"}, {2, "Quelle"}}) {
                final int row = panel.doInsert();
                model.setValueAt(mst[0], row, model.findColumn("MST_NR"));
                model.setValueAt(mst[1], row, model.findColumn("NAME"));
            }
            panel.doCommit();
            assertTrue(editor.doSave());
            // The deletion of Quelle comes after the save, so the saved file still holds both
            // rows.
            model.deleteRow(1);
            panel.doCommit();
            return null;
        });

        SwingUtilities.invokeLater(editor::doOpen);
        chooseFile(file);
        // The first panel also shows this file, so the probe returns null until a different panel
        // appears for it.
        final FileBasedViewPanel opened = await(() -> onEdt(() -> {
            final FileBasedViewPanel found = panelOf(desktop, file);
            return found == panel ? null : found;
        }));

        assertEquals(2, onEdt(() -> opened.getViewModel().getRowCount()));
        // Opening the file loads its two rows into GW_MST again after the deletion, giving Brunnen
        // and Quelle.
        assertEquals(List.of("Brunnen", "Quelle"), jdbc().queryForList("select NAME from GW_MST order by MST_NR", String.class));
        onEdt(() -> {
            mainFrame.dispose();
            return null;
        });
    }

    /** The editor's view GW_MST and the view GW_MST_XDE of its files, both on the table GW_MST. */
    private void addMstViews() {
        // Both views read the same table and name MstPanel as their panel type; MST_NR is key 1
        // with writeable 1, and NAME has writeable 2.
        jdbc().execute("create table GW_MST(MST_NR integer primary key, NAME varchar(40))");
        for (String view : new String[] {"GW_MST", "GW_MST_XDE"}) {
            jdbc().update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE,PANEL_TYPE)"
                    + "values(?,'Messstellen','select MST_NR,NAME from GW_MST','MST_NR','MST_NR','x',?)", view, MstPanel.class.getName());
            jdbc().update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,DELETE_RIGHT)"
                    + "values(?,0,'x','x','x','x','x','x')", view);
            jdbc().update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,0,'*')", view);
            jdbc().update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR)"
                    + "values(?,'MST_NR',0,'MST_NR','Integer',4,1),(?,'NAME',1,'NAME','String',12,0)", view, view);
            jdbc().update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
                    + "values(?,'MST_NR',0,'x','x',2,1),(?,'NAME',0,'x','x',2,2)", view, view);
        }
    }

    /**
     * Suppressing close in SingleConnectionDataSource keeps JdbcTemplate from closing `keepOpen`
     * after each statement.
     */
    private JdbcTemplate jdbc() {
        return new JdbcTemplate(new SingleConnectionDataSource(keepOpen, true));
    }

    /**
     * Returns the first frame's file-based panel whose file equals `file`, or null so that `await`
     * keeps polling.
     */
    private static FileBasedViewPanel panelOf(final JDesktopPane desktop, final File file) {
        return Arrays.stream(desktop.getAllFrames()).map(FileBasedViewPanel::findBase)
                .filter(base -> base != null && file.equals(base.getFile())).findFirst().orElse(null);
    }

    /**
     * Waits until a showing window contains a JFileChooser, then sets the file and approves it on
     * the event thread, which ends the chooser that the queued action is waiting on.
     */
    private static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = await(() -> onEdt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(window -> components(window, JFileChooser.class).stream()).findFirst().orElse(null)));
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /**
     * Depth-first search that includes `root` itself and collects every match in component order.
     */
    private static <T extends Component> List<T> components(final Component root, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container container) {
            for (Component child : container.getComponents()) {
                found.addAll(components(child, type));
            }
        }
        return found;
    }

    /**
     * Runs the job on the event thread and waits for it; a checked exception is wrapped in
     * IllegalStateException, which `invokeAndWait` passes on inside an InvocationTargetException.
     * The one-element array carries the result out of the lambda.
     */
    private static <T> T onEdt(final Callable<T> job) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = job.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        });
        @SuppressWarnings("unchecked")
        final T value = (T) result[0];
        return value;
    }

    /**
     * Calls the probe up to 200 times, 50 ms apart (about 10 seconds), treating null as "not yet",
     * and fails with an AssertionError after that.
     */
    private static <T> T await(final Callable<T> probe) throws Exception {
        for (int i = 0; i < 200; i++) {
            final T value = probe.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not reached in time");
    }

    /** The application a caller of the library writes. */
    private static final class MstEditor extends EditorApplicationModel {

        /**
         * Set by each constructor, so the last editor built wins; MstPanel takes no constructor
         * arguments, so it reads the editor from this field.
         */
        private static MstEditor instance;

        private final ViewContext viewContext;

        MstEditor(final ViewContext viewContext, final JDesktopPane desktop) {
            this.viewContext = viewContext;
            // The data handler receives this editor, and its `getEdiorInstance` hands it back.
            setWorkspaceManager(new DesktopWorkspaceManager(desktop));
            setDataHandler(new MstDataHandler(viewContext, this));
            instance = this;
        }

        @Override
        protected ViewContext getViewContext() {
            return viewContext;
        }

        @Override
        public URL getUI() {
            // no main window is built here
            return null;
        }
    }

    /**
     * Supplies the names the editor's file handling works with: the variable for the recent file,
     * the table GW_MST to empty, the XDE root view GW_MST_XDE with its export config, the editor
     * root view GW_MST and the zip folder "gwdb".
     */
    private static final class MstDataHandler extends DataHandler {

        private final EditorApplicationModel editor;

        MstDataHandler(final ViewContext viewContext, final EditorApplicationModel editor) {
            super(viewContext);
            this.editor = editor;
        }

        @Override
        protected String getVariableRecentFile() {
            return VARIABLE_RECENT_FILE;
        }

        @Override
        protected EditorApplicationModel getEdiorInstance() {
            return editor;
        }

        @Override
        protected Table[] getTablesToTruncate() {
            return new Table[] {Table.of("GW_MST")};
        }

        @Override
        protected String getXdeRootViewName() {
            return "GW_MST_XDE";
        }

        @Override
        protected String getEditorRootViewName() {
            return "GW_MST";
        }

        @Override
        protected ExportConfig getExportConfig() {
            return new ExportConfig("GW_MST_XDE");
        }

        @Override
        protected String getZipFolderName() {
            return "gwdb";
        }

        /**
         * Export is allowed for every panel.
         */
        @Override
        protected boolean isExportAllowed(final ViewPanel viewPanel) {
            return true;
        }
    }

    /**
     * Named as PANEL_TYPE of both views in `addMstViews`.
     */
    public static final class MstPanel extends FileBasedEditorViewPanel {
        private static final long serialVersionUID = 1L;

        @Override
        protected EditorApplicationModel getEditorInstance() {
            return MstEditor.instance;
        }
    }
}
