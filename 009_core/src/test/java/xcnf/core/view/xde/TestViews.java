/*
 * Adds the detail view PARTS and its link from ITEMS to a test database. `addParts` creates and
 * fills T_PART, calls `addView` to describe it, and then writes the link and link column rows.
 * `addView` writes a view row, capability and layout rows for profile 0, and one column row plus
 * one capability row per column array. Because the table is created without a check, `addParts`
 * can run only once per database.
 */
package xcnf.core.view.xde;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.XcnfTestDatabase;

/**
 * Adds views to the test database: the detail view PARTS (table T_PART: ID key, ITEM_ID, TEXT)
 * linked from ITEMS by the link PARTS (ITEMS.ID = PARTS.ITEM_ID), items 1 and 2 having parts.
 */
public final class TestViews {

    private TestViews() {
    }

    public static void addParts(final XcnfTestDatabase database) {
        JdbcTemplate jdbc = database.jdbc();
        jdbc.execute("create table T_PART(ID integer primary key, ITEM_ID integer, TEXT varchar(40))");
        // Item 1 gets two parts (Rohr, Deckel), item 2 one part (Filter) and item 3 none.
        jdbc.update("insert into T_PART values(10,1,'Rohr'),(11,1,'Deckel'),(12,2,'Filter')");
        addView(jdbc, "PARTS", "select ID,ITEM_ID,TEXT from T_PART", "ID",
                new String[] {"ID", "Integer", "4", "1"}, new String[] {"ITEM_ID", "Integer", "4", "0"},
                new String[] {"TEXT", "String", "12", "0"});
        // The link row and its column row share MASTER_VIEW and LINK_NAME; the column row pairs
        // ITEMS.ID with PARTS.ITEM_ID.
        jdbc.update("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,PANE_POS,LINK_TYPE,EXPORT_LINK)"
                + "values('ITEMS','PARTS','PARTS',1,2,'x')");
        jdbc.update("insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
                + "values('ITEMS','PARTS','ID','ITEM_ID','x')");
    }

    /**
     * @param columns name, data type, SQL type and key number of each column
     */
    public static void addView(final JdbcTemplate jdbc, final String viewName, final String query, final String keys,
            final String[]... columns) {
        // `keys` fills both VIEW_KEYS and VIEW_ORDER, so a view added this way is ordered by its
        // keys.
        jdbc.update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE)values(?,?,?,?,?,'x')",
                viewName, viewName, query, keys, keys);
        jdbc.update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,DELETE_RIGHT)"
                + "values(?,0,'x','x','x','x','x','x')", viewName);
        jdbc.update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,0,'*')", viewName);
        // The column index is the position of the array in `columns`, and each array needs at
        // least four entries, or reading `column[3]` throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columns.length; i++) {
            String[] column = columns[i];
            // The SQL type and key number are parsed with `Integer.valueOf`, which throws
            // NumberFormatException on non-numeric text; the label keeps the first character and
            // lower-cases the rest, so ITEM_ID becomes "Item_id".
            jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR,COLUMN_LABEL)"
                    + "values(?,?,?,?,?,?,?,?)", viewName, column[0], i, column[0], column[1], Integer.valueOf(column[2]),
                    Integer.valueOf(column[3]), column[0].charAt(0) + column[0].substring(1).toLowerCase());
            // Every column gets editable 2 and writeable 1 for profile 0.
            jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
                    + "values(?,?,0,'x','x',2,1)", viewName, column[0]);
        }
    }
}
