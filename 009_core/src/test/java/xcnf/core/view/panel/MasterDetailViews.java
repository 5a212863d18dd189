/*
 * Creates two small tables with rows in a test database and writes the XCNF configuration rows
 * that describe them as the views MST and DET, their link, and the view over the tab table.
 * `define` creates the tables and then adds configuration through the private helpers. `view`
 * inserts a view's main row together with its capability and layout rows for profile 0. `column`
 * inserts a column row and its capability row. `define` updates the view rows only after `view`
 * has inserted them, and since the tables are created without a check, it can run only once per
 * database.
 */
package xcnf.core.view.panel;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.view.form.pane.TableMaskPane;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * The views of the panel tests in the XCNF tables of a test database: a master view MST (table
 * T_MST: ID, NAME, POS; sorted by POS; a filter on NAME; its mask a {@link TableMaskPane} with the
 * fields NAME and POS; all its columns placed in the mask " ") and a detail view DET (T_DET: ID,
 * MST_ID, NAME) linked by MST.ID = DET.MST_ID (link TEILE), and the view XCNF_TAB of the tabs of
 * the masks.
 */
final class MasterDetailViews {

    /**
     * Pane parameters stored in PANE_PARAMS of the MST tab row: a table layout of two columns and
     * two rows with one row per field, NAME first and POS second, and only the POS row carries its
     * own label text.
     */
    private static final String MASK = "<table><cols>pref fill</cols><rows>pref pref</rows>"
            + "<mi><lcss>0,0,r,c</lcss><css>1,0,f,f</css><column>NAME</column></mi>"
            + "<mi><lcss>0,1,r,c</lcss><css>1,1,f,f</css><column>POS</column><l>Reihenfolge</l></mi></table>";

    private MasterDetailViews() {
    }

    /**
     * The order of the steps matters: each update of XCNF_VIEW finds its row only after `view` has
     * inserted it, and an update that finds no row changes nothing without failing.
     */
    static void define(JdbcTemplate jdbc) {
        jdbc.execute("create table T_MST(ID integer primary key, NAME varchar(40), POS integer)");
        jdbc.update("insert into T_MST values(1,'Brunnen',1),(2,'Quelle',2),(3,'Pegel',3)");
        jdbc.execute("create table T_DET(ID integer primary key, MST_ID integer, NAME varchar(40))");
        jdbc.update("insert into T_DET values(10,1,'Deckel'),(11,1,'Rohr'),(20,2,'Sonde')");
        // MST is ordered by POS and also sorts by POS, while DET is ordered by ID and passes null
        // for its sort column.
        view(jdbc, "MST", "select ID,NAME,POS from T_MST", "POS", "POS");
        // The arguments after the name are index, data type, SQL type code (4 and 12 are INTEGER
        // and VARCHAR in java.sql.Types), key number and writeable value; only the ID columns get
        // key number 1 and writeable 1.
        column(jdbc, "MST", "ID", 0, "Integer", 4, 1, 1);
        column(jdbc, "MST", "NAME", 1, "String", 12, 0, 2);
        column(jdbc, "MST", "POS", 2, "Integer", 4, 0, 2);
        view(jdbc, "DET", "select ID,MST_ID,NAME from T_DET", "ID", null);
        column(jdbc, "DET", "ID", 0, "Integer", 4, 1, 1);
        column(jdbc, "DET", "MST_ID", 1, "Integer", 4, 0, 2);
        column(jdbc, "DET", "NAME", 2, "String", 12, 0, 2);
        // The MST-only settings are applied as an update of the row `view` wrote, and the three
        // class names fill the placeholders in order: SEL_PANEL_TYPE, MODEL_TYPE, MODEL_PARAMS.
        jdbc.update("update XCNF_VIEW set TABBED_PANE=1, COPY_DESC='MST', PASTE_DESC='MST NAME NAME POS POS', SEL_PANEL_TYPE=?,"
                + " SEL_PANEL_PARAMS='NAME 1', MODEL_TYPE=?, MODEL_PARAMS=? where VIEW_NAME='MST'", SimpleFilterPanel.class.getName(),
                SimpleFilterModel.class.getName(), SimpleViewModel.class.getName());
        // The mask pane ' ' of this tab row is the same value `column` writes into MASK_PANE of
        // every column, which is how the MST columns end up on this tab.
        jdbc.update("insert into XCNF_TAB(VIEW_NAME,FILTER_VALUE,MASK_PANE,PANE_POSITION,PANE_TYPE,PANE_SPEC,PANE_PARAMS,PANE_COLUMNS)"
                + "values('MST',1,' ',0,?,null,?,1)", TableMaskPane.class.getName(), MASK);
        jdbc.update("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,BUTTON_LABEL,LINK_TYPE,HAS_BUTTON)"
                + "values('MST','TEILE','DET','Teile',2,'x')");
        // LINK_NAME and MASTER_VIEW must match the link row above so that the column pair ID to
        // MST_ID belongs to the link TEILE.
        jdbc.update("insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
                + "values('MST','TEILE','ID','MST_ID','x')");
        // the tabs of the masks, read through the view XCNF_TAB
        view(jdbc, "XCNF_TAB", "select VIEW_NAME,FILTER_VALUE,MASK_PANE,PANE_POSITION,PANE_TYPE,PANE_SPEC,PANE_PARAMS,PANE_COLUMNS,"
                + "ON_TOP,STATUS from XCNF_TAB T", "PANE_POSITION", null);
        // `view` always writes 'ID' as the keys, but the XCNF_TAB query selects no ID column, so
        // the keys are replaced by the three columns that identify a tab.
        jdbc.update("update XCNF_VIEW set VIEW_KEYS='VIEW_NAME,FILTER_VALUE,MASK_PANE' where VIEW_NAME='XCNF_TAB'");
        String[][] tabColumns = { { "VIEW_NAME", "String", "12" }, { "FILTER_VALUE", "Integer", "4" },
                { "MASK_PANE", "String", "12" }, { "PANE_POSITION", "Integer", "4" }, { "PANE_TYPE", "String", "12" },
                { "PANE_SPEC", "String", "12" }, { "PANE_PARAMS", "String", "12" }, { "PANE_COLUMNS", "Integer", "4" },
                { "ON_TOP", "Boolean", "12" }, { "STATUS", "Integer", "4" } };
        for (int i = 0; i < tabColumns.length; i++) {
            // Only the first three columns get key numbers (VIEW_NAME 1, FILTER_VALUE 2, MASK_PANE
            // 3), in the order VIEW_KEYS lists them; the others get 0, and all get writeable 2.
            column(jdbc, "XCNF_TAB", tabColumns[i][0], i, tabColumns[i][1], Integer.parseInt(tabColumns[i][2]), i < 3 ? i + 1 : 0, 2);
        }
    }

    /**
     * Inserts the view row with keys 'ID', table flag 'x' and every button column set to 3, then
     * grants profile 0 all rights and a layout row with context '*'; `order` goes to VIEW_ORDER,
     * and `sortColumn` may be null.
     */
    private static void view(JdbcTemplate jdbc, String name, String query, String order, String sortColumn) {
        jdbc.update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE,SORT_COLUMN,"
                + "INSERT_BUTTON,DELETE_BUTTON,REFRESH_BUTTON,COPY_BUTTON,PASTE_BUTTON,SORT_BUTTON,UP_DOWN,SAVE_BUTTON)"
                + "values(?,?,?,'ID',?,'x',?,3,3,3,3,3,3,3,3)", name, name, query, order, sortColumn);
        jdbc.update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,"
                + "DELETE_RIGHT,C_TABLE_RIGHT,C_FILTER_RIGHT)values(?,0,'x','x','x','x','x','x','x','x')", name);
        jdbc.update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,0,'*')", name);
    }

    /**
     * DB_COLUMN repeats the column name, and the mask position equals the column index, so MST's
     * NAME sits at position 1 and POS at position 2 of the mask ' '; the capability row fixes
     * editable at 2 and takes `writeable` from the caller.
     */
    private static void column(JdbcTemplate jdbc, String view, String name, int index, String dataType, int sqlType, int keyNr, int writeable) {
        jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR,MASK_PANE,"
                + "MASK_POSITION)values(?,?,?,?,?,?,?,' ',?)", view, name, index, name, dataType, sqlType, keyNr, index);
        jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
                + "values(?,?,0,'x','x',2,?)", view, name, writeable);
    }

}
