/*
 * Builds, once per instance, an H2 in-memory database under a unique name. It runs the xcnf.sql
 * schema, inserts the user, the profile, the application link and the ITEMS view with its column
 * rows, and then publishes its URL in the system property xcnf.jdbc.url for the login to connect
 * with. One connection is kept open for the whole life of the instance. close clears the property
 * and shuts the database down. Tests create the database before logging in and close it after
 * destroying the context.
 */
package xcnf.core.context;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.app.XCNFPasswordEncoder;

/**
 * An H2 database in memory with the XCNF tables, the user "tester" (password "secret") in
 * application 7 with access profile 0, and the view ITEMS on table T_ITEM (ID key, NAME, AMOUNT)
 * holding three rows. The system properties of the login name it.
 */
public final class XcnfTestDatabase implements AutoCloseable {

    public static final int APPLICATION = 7;
    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    /**
     * The random UUID gives each test its own database. DB_CLOSE_DELAY=-1 keeps the data while no
     * connection is open. NON_KEYWORDS=VALUE lets VALUE be used as a name, and SchedulesTest
     * extends this list.
     */
    private final String url = "jdbc:h2:mem:xcnf_" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
    private final Connection keepOpen;
    private final JdbcTemplate jdbc;

    public XcnfTestDatabase() throws SQLException {
        keepOpen = DriverManager.getConnection(url);
        ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
        // With suppressClose set to true, the JdbcTemplate uses keepOpen without ever closing it.
        jdbc = new JdbcTemplate(new SingleConnectionDataSource(keepOpen, true));
        // The password is stored encoded with XCNFPasswordEncoder, so a login with "secret" has to
        // match that encoding.
        jdbc.update("insert into XCNF_USR(USR_ID,USR_NAME,PASSWORD)values(1,?,?)", USER, XCNFPasswordEncoder.encode(PASSWORD));
        jdbc.update("insert into XCNF_PROFILE(TYPE,PROFILE_NR,P_NAME)values(1,0,'Standard')");
        // Links user 1 to application 7 with profile type 1 and number 0, which is the profile the
        // login reports as "0".
        jdbc.update("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR)values(1,?,1,0)", APPLICATION);

        jdbc.execute("create table T_ITEM(ID integer primary key, NAME varchar(40), AMOUNT integer)");
        jdbc.update("insert into T_ITEM values(1,'Brunnen',3),(2,'Quelle',8),(3,'Pegel',12)");
        jdbc.update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE)"
                + "values('ITEMS','Items','select ID,NAME,AMOUNT from T_ITEM','ID','ID','x')");
        // Profile 0 gets every right on ITEMS.
        jdbc.update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,DELETE_RIGHT)"
                + "values('ITEMS',0,'x','x','x','x','x','x')");
        jdbc.update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values('ITEMS',0,'*')");
        // WRITEABLE: 1 written on insert, 2 also on update
        addColumn("ID", 0, "Integer", 4, 1, 1);
        // NAME and AMOUNT have key number 0, so ID is the only key.
        addColumn("NAME", 1, "String", 12, 0, 2);
        addColumn("AMOUNT", 2, "Integer", 4, 0, 2);

        // The URL is published last, so a login never finds a database that is only half filled.
        System.setProperty("xcnf.jdbc.url", url);
    }

    /**
     * Adds one column of ITEMS that reads the database column of the same name, with keyNr going
     * to AP_NR (1 marks the key), and gives profile 0 read and select rights with the given
     * WRITEABLE level.
     */
    private void addColumn(final String name, final int index, final String dataType, final int sqlType, final int keyNr, final int writeable) {
        jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR)values('ITEMS',?,?,?,?,?,?)",
                name, index, name, dataType, sqlType, keyNr);
        jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)values('ITEMS',?,0,'x','x',2,?)",
                name, writeable);
    }

    /**
     * @return access to the database besides the context.
     */
    public JdbcTemplate jdbc() {
        return jdbc;
    }

    @Override
    public void close() throws SQLException {
        System.clearProperty("xcnf.jdbc.url");
        // Because of DB_CLOSE_DELAY=-1, closing the connection alone would leave the in-memory
        // database alive, so SHUTDOWN drops it first.
        keepOpen.createStatement().execute("shutdown");
        keepOpen.close();
    }
}
