/*
 * Unpacks the packaged H2 database once into a temporary directory and shares one connection among
 * all tests, closing it after the last one. The tests read the configuration tables: the single
 * user and its app entry, each view's query against its described columns, its rights and layout
 * for profile 0, and the links between views. count runs a parameterized count query and returns
 * its first column.
 */
package de.priletia.uis.seldator.h2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database that the build makes from the SQL scripts, as the program unpacks and reads it: the
 * user, and views whose queries run and whose column descriptions and links match them.
 */
class SeldatorDatabaseTest {

	/**
	 * JUnit fills this static directory before the BeforeAll method runs, so it can be used there.
	 */
	@TempDir
	static Path runDir;

	private static Connection connection;

	@BeforeAll
	static void unpackAndOpen() throws Exception {
		H2DatabaseResources.unpackToDir(runDir);
		// IFEXISTS=TRUE makes the connection fail, rather than create an empty database, if no
		// unpacked file lies where the URL points. NON_KEYWORDS=VALUE lets VALUE be read as an
		// identifier.
		connection = DriverManager.getConnection("jdbc:h2:" + runDir.resolve("SELDATOR") + ";NON_KEYWORDS=VALUE;IFEXISTS=TRUE", "", "");
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
	}

	@Test
	void unpackedDatabaseKeepsItsBuilddateAndHoldsOneUser() throws Exception {
		assertTrue(H2DatabaseResources.checkBuilddates(runDir));
		assertTrue(H2DatabaseResources.getBuilddate().isPresent());
		assertEquals(1, count("select count(*) from XCNF_USR U join XCNF_APP_USR A on A.USR_ID=U.USR_ID and A.APP_ID=0 and A.TYPE=1"
				+ " where U.USR_NAME='seldator'"));
		// Together with the join above, this shows that the one user in the table is the one with
		// the app entry.
		assertEquals(1, count("select count(*) from XCNF_USR"));
	}

	@Test
	void everyViewQueryRunsAndHasItsColumnsRightsAndLayout() throws Exception {
		// LinkedHashMap keeps the views in the query's name order, so reported mismatches read
		// alphabetically.
		Map<String, String> queries = new LinkedHashMap<>();
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select VIEW_NAME, VQ1 from XCNF_VIEW order by VIEW_NAME")) {
			while (rs.next()) {
				queries.put(rs.getString(1), rs.getString(2));
			}
		}
		// Mismatches are gathered over all views and asserted once at the end, so a single run
		// reports every mismatching view.
		List<String> faults = new ArrayList<>();
		for (Map.Entry<String, String> view : queries.entrySet()) {
			String viewName = view.getKey();
			List<String> resultColumns = new ArrayList<>();
			try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(view.getValue())) {
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					resultColumns.add(meta.getColumnLabel(i));
				}
			}
			List<String> described = new ArrayList<>();
			try (PreparedStatement stmt = connection.prepareStatement(
					"select COLUMN_NAME from XCNF_COLUMN where VIEW_NAME=? order by COLUMN_INDEX")) {
				stmt.setString(1, viewName);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next()) {
						described.add(rs.getString(1));
					}
				}
			}
			// The lists are compared in order: described columns sorted by COLUMN_INDEX must equal
			// the query's column labels one by one, so a swapped pair counts as a mismatch.
			if (!described.equals(resultColumns)) {
				faults.add(viewName + ": columns " + described + " but query gives " + resultColumns);
			}
			// Each view needs exactly one capability row and one layout row for profile 0 with
			// context '*', plus one readable column right per described column. For example, five
			// described columns need five such rows.
			if (count("select count(*) from XCNF_VIEW_CAP where PROFILE_NR=0 and VIEW_NAME=?", viewName) != 1
					|| count("select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR=0 and CONTEXT='*' and VIEW_NAME=?", viewName) != 1
					|| count("select count(*) from XCNF_COLUMN_CAP where PROFILE_NR=0 and READABLE='x' and VIEW_NAME=?", viewName) != described.size()) {
				faults.add(viewName + ": rights or layout missing");
			}
		}
		assertEquals(List.of(), faults);
		// These views must be present by name, so a nearly empty view table cannot pass the loop
		// above with nothing to check.
		assertTrue(queries.keySet().containsAll(List.of("GW_MST_GESAMT", "GW_MO_EWS", "GW_MO", "GW_PARAMLISTE_EDITOR",
				"GW_MESSORT_PROBEN_OHNE_MW", "EXP_GW_AUFTRAG", "XCNF_TAB", "XCNF_SELECT_CRITERIA", "XF_RECOVERY")));
	}

	@Test
	void everyLinkLeadsToADescribedViewThroughColumnsOfBothViews() throws Exception {
		// Each of the three counts must be zero: links whose master or detail view is not in
		// XCNF_VIEW, links with no column pairs, and column pairs naming a column that the master
		// or detail view does not describe.
		assertEquals(0, count("select count(*) from XCNF_LINK L where not exists(select 1 from XCNF_VIEW V where V.VIEW_NAME=L.DETAIL_VIEW)"
				+ " or not exists(select 1 from XCNF_VIEW V where V.VIEW_NAME=L.MASTER_VIEW)"));
		assertEquals(0, count("select count(*) from XCNF_LINK L where not exists(select 1 from XCNF_LINK_COLUMN C"
				+ " where C.MASTER_VIEW=L.MASTER_VIEW and C.LINK_NAME=L.LINK_NAME)"));
		assertEquals(0, count("select count(*) from XCNF_LINK_COLUMN C join XCNF_LINK L on L.MASTER_VIEW=C.MASTER_VIEW and L.LINK_NAME=C.LINK_NAME"
				+ " where not exists(select 1 from XCNF_COLUMN M where M.VIEW_NAME=C.MASTER_VIEW and M.COLUMN_NAME=C.MASTER_COLUMN)"
				+ " or not exists(select 1 from XCNF_COLUMN D where D.VIEW_NAME=L.DETAIL_VIEW and D.COLUMN_NAME=C.DETAIL_COLUMN)"));
	}

	/**
	 * Parameters are bound by position starting at 1. A count query returns exactly one row, which
	 * rs.next moves onto before getInt reads its first column.
	 */
	private static int count(String sql, Object... params) throws Exception {
		try (PreparedStatement stmt = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}
}
