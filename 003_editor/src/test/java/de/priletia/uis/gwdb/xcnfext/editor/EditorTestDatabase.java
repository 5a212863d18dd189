package de.priletia.uis.gwdb.xcnfext.editor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.app.XCNFPasswordEncoder;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;

/**
 * An H2 database in memory with the XCNF tables of xcnf.core and one user who may see and edit
 * every view that {@link #addView} adds. The system property of the login names it.
 */
final class EditorTestDatabase implements AutoCloseable {

	private static final int APPLICATION = 3;
	private static final String USER = "editor";
	private static final String PASSWORD = "geheim";

	/**
	 * The random name gives each instance its own database. DB_CLOSE_DELAY=-1 keeps it until
	 * shutdown, and NON_KEYWORDS=VALUE lets the script use VALUE as a name.
	 */
	private final String url = "jdbc:h2:mem:editor_" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
	private final Connection keepOpen;
	private final JdbcTemplate jdbc;

	EditorTestDatabase() throws SQLException {
		keepOpen = DriverManager.getConnection(url);
		ScriptUtils.executeSqlScript(keepOpen, new ClassPathResource("xcnf/core/xcnf.sql"));
		// suppressClose is true, so the template never closes keepOpen, which holds the database.
		jdbc = new JdbcTemplate(new SingleConnectionDataSource(keepOpen, true));
		// The password is stored encoded, while login() passes it in plain text.
		jdbc.update("insert into XCNF_USR(USR_ID,USR_NAME,PASSWORD)values(1,?,?)", USER, XCNFPasswordEncoder.encode(PASSWORD));
		jdbc.update("insert into XCNF_PROFILE(TYPE,PROFILE_NR,P_NAME)values(1,0,'Standard')");
		// Links user 1 to APPLICATION with profile 0, the profile that addView and addLink grant
		// their rights to.
		jdbc.update("insert into XCNF_APP_USR(USR_ID,APP_ID,TYPE,PROFILE_NR)values(1,?,1,0)", APPLICATION);
		// Set after the data is in place. The property is global, so only one instance may be open
		// at a time; close clears it.
		System.setProperty("xcnf.jdbc.url", url);
	}

	JdbcTemplate jdbc() {
		return jdbc;
	}

	ViewContext login() {
		return XLogin.doLogin(APPLICATION, USER, PASSWORD);
	}

	/**
	 * Adds a view over the given query.
	 *
	 * @param model the class of the model, given as configurable specification, or null
	 * @param columns name, data type, SQL type, key number, init type and type params (both may
	 *        be left out) of each column; the label is the name with its first letter upper case
	 *        only
	 */
	void addView(final String viewName, final String query, final String keys, final Class<?> model,
			final String validator, final Object[]... columns) {
		// VIEW_ORDER gets the keys as well, so the view is sorted by its key.
		jdbc.update("insert into XCNF_VIEW(VIEW_NAME,VIEW_TITLE,VQ1,VIEW_KEYS,VIEW_ORDER,VIEW_TABLE,MODEL_PARAMS,VALIDATOR)"
				+ "values(?,?,?,?,?,'x',?,?)", viewName, viewName, query, keys, keys,
				model == null ? null : "{\"className\": \"" + model.getName() + "\", \"classConfig\": {}}", validator);
		jdbc.update("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE,INSERT_RIGHT,SELECT_RIGHT,UPDATE_RIGHT,DELETE_RIGHT)"
				+ "values(?,0,'x','x','x','x','x','x')", viewName);
		jdbc.update("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,0,'*')", viewName);
		// COLUMN_INDEX is the position in the columns array.
		for (int i = 0; i < columns.length; i++) {
			final Object[] column = columns[i];
			final String name = (String) column[0];
			// Label example: "MO_NR" becomes "Mo_nr". An empty column name fails at charAt(0).
			jdbc.update("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,COLUMN_INDEX,DB_COLUMN,DATA_TYPE,SQL_TYPE,AP_NR,COLUMN_LABEL,INIT_TYPE,TYPE_PARAMS)"
					+ "values(?,?,?,?,?,?,?,?,?,?)", viewName, name, i, name, column[1], column[2], column[3],
					name.charAt(0) + name.substring(1).toLowerCase(), column.length > 4 ? column[4] : null,
					column.length > 5 ? column[5] : null);
			jdbc.update("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,SELECTABLE,READABLE,EDITABLE,WRITEABLE)"
					+ "values(?,?,0,'x','x',2,2)", viewName, name);
		}
	}

	/**
	 * Adds a link of type 2 from the master view to the detail view over a key column named alike in
	 * both.
	 */
	void addLink(final String masterView, final String linkName, final String detailView, final String keyColumn) {
		// The key column must exist under the same name in both views.
		jdbc.update("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,PANE_POS,LINK_TYPE)values(?,?,?,1,2)",
				masterView, linkName, detailView);
		jdbc.update("insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)values(?,?,?,?,'x')",
				masterView, linkName, keyColumn, keyColumn);
	}

	@Override
	public void close() throws SQLException {
		// Cleared first, so no login started afterwards can reach this database.
		System.clearProperty("xcnf.jdbc.url");
		// shutdown drops the in-memory database, which DB_CLOSE_DELAY=-1 would otherwise keep
		// after the close.
		keepOpen.createStatement().execute("shutdown");
		keepOpen.close();
	}
}
