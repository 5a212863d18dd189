package de.priletia.uis.seldator.h2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database that the build makes from the SQL scripts, as the program unpacks and reads it: the
 * login, and views whose queries run and whose column descriptions and links match them.
 */
class SeldatorDatabaseTest {

	@TempDir
	static Path runDir;

	private static Connection connection;

	@BeforeAll
	static void unpackAndOpen() throws Exception {
		H2DatabaseResources.unpackToDir(runDir);
		connection = DriverManager.getConnection("jdbc:h2:" + runDir.resolve("SELDATOR") + ";NON_KEYWORDS=VALUE;IFEXISTS=TRUE", "", "");
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
	}

	@Test
	void unpackedDatabaseKeepsItsBuilddateAndAcceptsOnlyTheShippedLogin() throws Exception {
		assertTrue(H2DatabaseResources.checkBuilddates(runDir));
		assertTrue(H2DatabaseResources.getBuilddate().isPresent());

		String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
				.digest("PASSWORD_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)));
		try (PreparedStatement stmt = connection.prepareStatement(
				"select U.PASSWORD, A.PROFILE_NR from XCNF_USR U join XCNF_APP_USR A on A.USR_ID=U.USR_ID and A.APP_ID=0 and A.TYPE=1"
						+ " where U.USR_NAME='seldator'");
				ResultSet rs = stmt.executeQuery()) {
			assertTrue(rs.next());
			assertEquals(digest, rs.getString(1));
			assertTrue(!rs.next());
		}
		assertEquals(1, count("select count(*) from XCNF_USR"));
	}

	@Test
	void everyViewQueryRunsAndHasItsColumnsRightsAndLayout() throws Exception {
		Map<String, String> queries = new LinkedHashMap<>();
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select VIEW_NAME, VQ1 from XCNF_VIEW order by VIEW_NAME")) {
			while (rs.next()) {
				queries.put(rs.getString(1), rs.getString(2));
			}
		}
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
			if (!described.equals(resultColumns)) {
				faults.add(viewName + ": columns " + described + " but query gives " + resultColumns);
			}
			if (count("select count(*) from XCNF_VIEW_CAP where PROFILE_NR=0 and VIEW_NAME=?", viewName) != 1
					|| count("select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR=0 and CONTEXT='*' and VIEW_NAME=?", viewName) != 1
					|| count("select count(*) from XCNF_COLUMN_CAP where PROFILE_NR=0 and READABLE='x' and VIEW_NAME=?", viewName) != described.size()) {
				faults.add(viewName + ": rights or layout missing");
			}
		}
		assertEquals(List.of(), faults);
		assertTrue(queries.keySet().containsAll(List.of("GW_MST_GESAMT", "GW_MO_EWS", "GW_MO", "GW_PARAMLISTE_EDITOR",
				"GW_MESSORT_PROBEN_OHNE_MW", "EXP_GW_AUFTRAG", "XCNF_TAB", "XCNF_SELECT_CRITERIA", "XF_RECOVERY")));
	}

	@Test
	void everyLinkLeadsToADescribedViewThroughColumnsOfBothViews() throws Exception {
		assertEquals(0, count("select count(*) from XCNF_LINK L where not exists(select 1 from XCNF_VIEW V where V.VIEW_NAME=L.DETAIL_VIEW)"
				+ " or not exists(select 1 from XCNF_VIEW V where V.VIEW_NAME=L.MASTER_VIEW)"));
		assertEquals(0, count("select count(*) from XCNF_LINK L where not exists(select 1 from XCNF_LINK_COLUMN C"
				+ " where C.MASTER_VIEW=L.MASTER_VIEW and C.LINK_NAME=L.LINK_NAME)"));
		assertEquals(0, count("select count(*) from XCNF_LINK_COLUMN C join XCNF_LINK L on L.MASTER_VIEW=C.MASTER_VIEW and L.LINK_NAME=C.LINK_NAME"
				+ " where not exists(select 1 from XCNF_COLUMN M where M.VIEW_NAME=C.MASTER_VIEW and M.COLUMN_NAME=C.MASTER_COLUMN)"
				+ " or not exists(select 1 from XCNF_COLUMN D where D.VIEW_NAME=L.DETAIL_VIEW and D.COLUMN_NAME=C.DETAIL_COLUMN)"));
	}

	@Test
	void anAssignedRowIsWrittenByTheStatementsOfItsView() throws Exception {
		String insert;
		String delete;
		try (Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select INSERT_STATEMENTS, DELETE_STATEMENTS from XCNF_VIEW where VIEW_NAME='GW_ZUORD_DOK_MO'")) {
			assertTrue(rs.next());
			insert = rs.getString(1);
			delete = rs.getString(2);
		}
		Map<String, String> values = Map.of("MO_NR", "-7", "DOKUMENT_NR", "-8", "KURZNAME", "'Lageplan'");
		connection.setAutoCommit(false);
		try (Statement stmt = connection.createStatement()) {
			for (String sql : fill(insert, values).split(";")) {
				stmt.executeUpdate(sql);
			}
			assertEquals(1, count("select count(*) from GW_DOKUMENT T join GW_ZUORD_DOK_MO Z on Z.DOKUMENT_NR=T.DOKUMENT_NR"
					+ " where Z.MO_NR=-7 and T.KURZNAME='Lageplan'"));
			for (String sql : fill(delete, values).split(";")) {
				stmt.executeUpdate(sql);
			}
			assertEquals(0, count("select count(*) from GW_DOKUMENT") + count("select count(*) from GW_ZUORD_DOK_MO"));
		} finally {
			connection.rollback();
			connection.setAutoCommit(true);
		}
	}

	/** Puts the values of a row into the %COLUMN% places of a statement, null where none is given. */
	private static String fill(String template, Map<String, String> values) {
		String[] parts = template.split("%", -1);
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			sql.append(i % 2 == 0 ? parts[i] : values.getOrDefault(parts[i], "null"));
		}
		return sql.toString();
	}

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
