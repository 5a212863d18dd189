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
import java.util.UUID;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.context.SimpleViewContext;
import xcnf.core.context.VariableManager;
import xcnf.core.context.VariableManagerBuilder;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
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

    private SimpleViewContext ctx;

    @BeforeEach
    void openContext() throws Exception {
        final String url = "jdbc:h2:mem:editor_" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
        keepOpen = DriverManager.getConnection(url);
        ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
        final JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(url);
        final XCNFProperties properties = new XCNFProperties();
        properties.setProperty("app", "3");
        properties.setProperty("userid", "7");
        properties.setProperty("user.access.id", "2");
        ctx = SimpleViewContext.open("3", dataSource, properties);
        ctx.register(VariableManager.class, VariableManagerBuilder.builder(ctx).build());
    }

    @AfterEach
    void closeContext() throws Exception {
        ctx.destroy();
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
