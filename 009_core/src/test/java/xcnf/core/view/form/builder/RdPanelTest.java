/*
 * Registers the mask builder's own views in a fresh test database before each test, logs in, and
 * builds an RdPanel for the view ITEMS inside a non-modal dialog on the event thread. Each view
 * gets a definition row, a rights row and a layout row from view(), and each column gets a
 * definition row and a rights row from column(). The form description lives only in memory, in
 * Base, and the builder's save writes it back there. One test checks that saving the status of a
 * new form writes one row to XF_RECOVERY. The other checks that the repaint button leaves the
 * panel's child count unchanged. Dialogs opened by build are disposed before the context and the
 * database are closed.
 */
package xcnf.core.view.form.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Global;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewPanelGenerator;

/**
 * The mask builder on the view ITEMS of {@link XcnfTestDatabase}, with the builder's own views
 * (XF_RC_MODEL, XF_ITEM with its tab XF_MASK_LABEL, XF_OPTIONS, XF_COLUMNS, XF_RECOVERY) defined
 * here. Runs under Xvfb.
 */
class RdPanelTest {

    private XcnfTestDatabase database;
    private JdbcTemplate jdbc;
    private ViewContext ctx;
    /**
     * Every dialog opened by build is recorded here so tearDown can dispose all of them on the
     * event thread.
     */
    private final List<JDialog> dialogs = new ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        database = new XcnfTestDatabase();
        jdbc = database.jdbc();
        // The inner select returns no rows because of where 1=0, so the view has typed columns but
        // no data; the order XTYPE also becomes its key through view().
        view("XF_RC_MODEL", "select * from (select cast(null as integer) XTYPE, cast(null as double) XSIZE from dual where 1=0) T", "XTYPE");
        // The last argument is the JDBC type code from java.sql.Types: 4 is INTEGER, 8 DOUBLE, 12
        // VARCHAR, 16 BOOLEAN, 93 TIMESTAMP and 2005 CLOB.
        column("XF_RC_MODEL", "XTYPE", 0, "RcKeyList", "DataType", 4);
        column("XF_RC_MODEL", "XSIZE", 1, "RcDouble", null, 8);
        view("XF_ITEM", "select * from (select cast(null as integer) NR, cast(null as integer) TYPE, cast(null as integer) CLS, cast(null as integer) RWS,"
                + " cast(null as integer) HALIGN, cast(null as integer) VALIGN, cast(null as integer) HGAP, cast(null as integer) VGAP,"
                + " cast(null as varchar) MI_COLUMN_NAME, cast(null as varchar) TABLE_NODE, cast(null as varchar) ITEM_PANEL from dual where 1=0) T", "NR");
        // Name and data type pairs, listed in the order of the select list above; a pair's
        // position in the array becomes its COLUMN_INDEX.
        String[][] itemColumns = { { "NR", "Integer" }, { "TYPE", "Integer" }, { "CLS", "XtInteger" }, { "RWS", "XtInteger" },
                { "HALIGN", "RcKeyList" }, { "VALIGN", "RcKeyList" }, { "HGAP", "Integer" }, { "VGAP", "Integer" },
                { "MI_COLUMN_NAME", "String" }, { "TABLE_NODE", "String" }, { "ITEM_PANEL", "String" } };
        for (int i = 0; i < itemColumns.length; i++) {
            // Only the two RcKeyList columns, HALIGN and VALIGN, get the type parameter DataType;
            // NR, at index 0, is the one given AP_NR 1 by column().
            column("XF_ITEM", itemColumns[i][0], i, itemColumns[i][1], itemColumns[i][1].equals("RcKeyList") ? "DataType" : null, 4);
        }
        // the defaults of the labels are read from the tab MASK_LABEL of the elements' panel
        jdbc.update("update XCNF_VIEW set DETAIL_TYPE=3 where VIEW_NAME='XF_ITEM'");
        view("XF_MASK_LABEL", "select * from (select cast(null as integer) NR, cast(null as varchar) L_FG from dual where 1=0) T", "NR");
        column("XF_MASK_LABEL", "NR", 0, "Integer", null, 4);
        column("XF_MASK_LABEL", "L_FG", 1, "String", null, 12);
        // The link from XF_ITEM to XF_MASK_LABEL takes the name MASK_LABEL, the tab the comment
        // above refers to.
        jdbc.update("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,LINK_TYPE,HAS_BUTTON)"
                + "values('XF_ITEM','MASK_LABEL','XF_MASK_LABEL',1,'x')");
        // Literal values type the columns here (TYPE integer, GRID and LOCKED boolean), and where
        // 1=0 still yields no rows.
        view("XF_OPTIONS", "select * from (select 2 TYPE, true GRID, false LOCKED from dual where 1=0) T", "TYPE");
        column("XF_OPTIONS", "TYPE", 0, "Integer", null, 4);
        column("XF_OPTIONS", "GRID", 1, "Boolean", null, 16);
        column("XF_OPTIONS", "LOCKED", 2, "Boolean", null, 16);
        // This view reads the real XCNF_COLUMN table, so it lists the columns of every view
        // registered in this method, ITEMS included.
        view("XF_COLUMNS", "select VIEW_NAME,COLUMN_NAME from XCNF_COLUMN", "COLUMN_NAME");
        column("XF_COLUMNS", "VIEW_NAME", 0, "String", null, 12);
        column("XF_COLUMNS", "COLUMN_NAME", 1, "String", null, 12);
        // the dates are written as the Oracle function to_timestamp
        jdbc.execute("create alias TO_TIMESTAMP as 'java.sql.Timestamp toTimestamp(String text, String format) {"
                + " return java.sql.Timestamp.valueOf(text); }'");
        // view() sets VIEW_KEYS to the first word of the order, here DATUM, so the next line
        // replaces it with the three-column key; VIEW_ORDER stays DATUM desc.
        view("XF_RECOVERY", "select VIEW_NAME,NAME,DATUM,XML from XF_RECOVERY", "DATUM desc");
        jdbc.update("update XCNF_VIEW set VIEW_KEYS='VIEW_NAME,NAME,DATUM' where VIEW_NAME='XF_RECOVERY'");
        column("XF_RECOVERY", "VIEW_NAME", 0, "String", null, 12);
        column("XF_RECOVERY", "NAME", 1, "String", null, 12);
        column("XF_RECOVERY", "DATUM", 2, "Date", null, 93);
        column("XF_RECOVERY", "XML", 3, "Clob", null, 2005);
        // Login comes after all configuration rows are written; the context it returns is
        // destroyed in tearDown.
        ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
        // build() uses the main frame as the owner of its dialogs, so the frame must be set first;
        // it is created on the event thread.
        SwingUtilities.invokeAndWait(() -> Global.setMainFrame(new JFrame()));
    }

    @AfterEach
    void tearDown() throws Exception {
        // Dialogs are disposed before the context is destroyed and the database is closed.
        SwingUtilities.invokeAndWait(() -> dialogs.forEach(JDialog::dispose));
        ctx.destroy();
        database.close();
    }

    /**
     * The title equals the name, VQ1 holds the query, VIEW_KEYS gets the first word of order
     * ("DATUM desc" gives DATUM), and VIEW_ORDER gets the whole order; profile 0 gets every right
     * flagged 'x' and a layout row with context '*'.
     */
    private void view(String name, String query, String order) {
        jdbc.update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE)values(?,?,?,?,?,'x')",
                name, name, query, order.split(" ")[0], order);
        jdbc.update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,DELETE_RIGHT)"
                + "values(?,0,'x','x','x','x','x','x')", name);
        jdbc.update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,0,'*')", name);
    }

    /**
     * DB_COLUMN repeats the column name, and AP_NR is 1 only for index 0; profile 0 may select and
     * read the column, with EDITABLE and WRITEABLE set to 2.
     */
    private void column(String view, String name, int index, String dataType, String typeParams, int sqlType) {
        jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,TYPE_PARAMS,SQL_TYPE,AP_NR)"
                + "values(?,?,?,?,?,?,?,?)", view, name, index, name, dataType, typeParams, sqlType, index == 0 ? 1 : 0);
        jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
                + "values(?,?,0,'x','x',2,2)", view, name);
    }

    /** A form description kept in memory. */
    private static final class Base implements CnfBase {
        /**
         * setSpec and saveSpec both overwrite this field, so a form the builder saves is what
         * later getSpec calls return; nothing is written to the database.
         */
        private String spec;

        Base(String spec) {
            this.spec = spec;
        }

        @Override
        public String getViewName() {
            // Always ITEMS, the same view the panel in build() is generated for.
            return "ITEMS";
        }

        @Override
        public String getWhereTerm() {
            return null;
        }

        @Override
        public String getSpec() {
            return spec;
        }

        @Override
        public void setSpec(String spec) {
            this.spec = spec;
        }

        @Override
        public void saveSpec(String spec) {
            this.spec = spec;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }

    /**
     * The one-element array carries the panel out of the lambda; invokeAndWait returns only after
     * the panel is built and added, so panel[0] is set by then.
     */
    private RdPanel build(String spec) throws Exception {
        RdPanel[] panel = new RdPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            // The dialog is non-modal (false), so creating it does not block the event thread.
            JDialog dialog = new JDialog(Global.getMainFrame(), false);
            dialogs.add(dialog);
            // A fresh view panel of ITEMS, plus a Base holding the given spec (null for a new
            // form).
            panel[0] = new RdPanel(dialog, ViewPanelGenerator.generator(ctx).viewName("ITEMS").generateViewPanel(),
                    new Base(spec), null, 0);
            try {
                panel[0].build();
            } catch (Exception exc) {
                // invokeAndWait reports this wrapped exception to the test as an
                // InvocationTargetException.
                throw new IllegalStateException(exc);
            }
            dialog.getContentPane().add(panel[0]);
        });
        return panel[0];
    }

    /**
     * Depth-first search that returns the first AbstractButton whose text equals text, or null
     * when none matches; a button with other text is searched as a container.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            AbstractButton found = component instanceof AbstractButton button && text.equals(button.getText()) ? button
                    : component instanceof Container inner ? button(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void newFormIsLoggedForUndo() throws Exception {
        RdPanel panel = build(null);
        SwingUtilities.invokeAndWait(() -> {
            try {
                panel.saveStatus();
            } catch (Exception exc) {
                throw new IllegalStateException(exc);
            }
        });
        // Exactly one recovery row must exist for ITEMS after the single save.
        assertEquals(1, jdbc.queryForObject("select count(*) from XF_RECOVERY where VIEW_NAME='ITEMS'", Integer.class));
    }

    @Test
    void repaintKeepsOneSetOfChildren() throws Exception {
        // The spec is a table of two columns of 60 and one row of 60.
        RdPanel panel = build("<table><cols>60 60</cols><rows>60</rows></table>");
        int children = panel.getComponentCount();
        // If no button reads "repaint", button() returns null and the click fails with a
        // NullPointerException.
        SwingUtilities.invokeAndWait(() -> button(panel, "repaint").doClick());
        // An equal count means repainting replaces the children instead of adding a second set.
        assertEquals(children, panel.getComponentCount());
    }
}
