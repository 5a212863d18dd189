package xcnf.editor.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyVetoException;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.UUID;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManagerBuilder;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.query.Table;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.editor.io.DataHandler;
import xcnf.editor.view.panel.FileBasedViewPanel;

/**
 * An editor application of its own with its data handler: the recent file of a panel is kept in
 * the user's variables from one run to the next, and closing all frames stops at a veto.
 */
class EditorApplicationModelTest {

    private static final String VARIABLE_RECENT_FILE = "MST_EDITOR_RECENT_FILE";

    private Connection keepOpen;

    private ViewContext ctx;

    /** An H2 database with the XCNF tables and the user of the editor, who logs in. */
    @BeforeEach
    void login() throws Exception {
        final String url = "jdbc:h2:mem:editor_" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        keepOpen = DriverManager.getConnection(url);
        ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
        try (PreparedStatement user = keepOpen.prepareStatement("insert into XCNF_USR(USR_ID,USR_NAME,PASSWORD)values(7,'editor',?)");
                Statement statement = keepOpen.createStatement()) {
            user.setString(1, XCNFPasswordEncoder.encode("geheim"));
            user.executeUpdate();
            statement.executeUpdate("insert into XCNF_PROFILE(TYPE,PROFILE_NR,P_NAME)values(1,2,'Editor')");
            statement.executeUpdate("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR)values(7,3,1,2)");
        }
        System.setProperty("xcnf.jdbc.url", url);
        ctx = XLogin.doLogin(3, "editor", "geheim");
    }

    @AfterEach
    void logout() throws Exception {
        ctx.destroy();
        System.clearProperty("xcnf.jdbc.url");
        keepOpen.createStatement().execute("shutdown");
        keepOpen.close();
    }

    @Test
    void savesAndReopensPanelState(@TempDir final Path dir) throws Exception {
        final MstEditor editor = new MstEditor(ctx, new JDesktopPane());
        final File file = Files.createFile(dir.resolve("messstellen.xde")).toFile();
        final MstPanel panel = new MstPanel();
        panel.setFile(file);

        editor.saveState(panel);

        // The next run reads the variables anew and finds the file to reopen.
        assertEquals(file.getAbsolutePath(), VariableManagerBuilder.builder(ctx).build().getValue(VARIABLE_RECENT_FILE));

        // A panel without a file leaves no recent file.
        editor.saveState(new MstPanel());
        assertNull(VariableManagerBuilder.builder(ctx).build().getValue(VARIABLE_RECENT_FILE));
    }

    @Test
    void closeAllStopsAtFirstVeto() {
        final JDesktopPane desktop = new JDesktopPane();
        for (String title : new String[] {"Messstellen", "Proben", "Messwerte"}) {
            desktop.add(new JInternalFrame(title, true, true));
        }
        final JInternalFrame[] frames = desktop.getAllFrames();
        frames[1].addVetoableChangeListener(event -> {
            if (JInternalFrame.IS_CLOSED_PROPERTY.equals(event.getPropertyName())) {
                throw new PropertyVetoException("Daten nicht gespeichert", event);
            }
        });

        assertFalse(new MstEditor(ctx, desktop).closeAll());

        assertTrue(frames[0].isClosed());
        assertFalse(frames[1].isClosed());
        assertFalse(frames[2].isClosed());
    }

    /** The application a caller of the library writes. */
    private static final class MstEditor extends EditorApplicationModel {

        private final ViewContext viewContext;

        MstEditor(final ViewContext viewContext, final JDesktopPane desktop) {
            this.viewContext = viewContext;
            setWorkspaceManager(new DesktopWorkspaceManager(desktop));
            setDataHandler(new MstDataHandler(viewContext, this));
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

        @Override
        protected boolean isExportAllowed(final ViewPanel viewPanel) {
            return true;
        }
    }

    private static final class MstPanel extends FileBasedViewPanel {
        private static final long serialVersionUID = 1L;
    }
}
