/*
 * Runs the statement from EditorSQL.sqlDeleteAuftraegeForMessorte against an H2 table in Oracle
 * mode and checks which orders remain, for a long list of numbers and for an empty one.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;

/**
 * The orders of the Messorte that an opened order file replaces are deleted by their numbers,
 * which go into IN lists of at most a thousand numbers each.
 */
class EditorSQLTest {

	@Test
	void ordersOfManyMessorteAreDeletedByTheNumbersOfTheirMessort() throws Exception {
		// Without DB_CLOSE_DELAY the memory database ends with this connection, so each run starts
		// without the table.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:editorsql;MODE=Oracle");
				Statement statement = connection.createStatement()) {
			statement.execute("create table GW_AUFTRAG(AUFTRAG_NR bigint primary key, MO_NR bigint, MO_NR_AUS bigint)");
			statement.execute("insert into GW_AUFTRAG values(1,5,null),(2,1500,null),(3,7,2500),(4,2500,7),(5,3000,null)");
			// The 2001 numbers from 1000 to 3000 fill two lists of 1000 and a third of one, hence
			// three IN lists.
			List<Long> messorte = LongStream.rangeClosed(1000, 3000).boxed().collect(Collectors.toList());

			String delete = EditorSQL.sqlDeleteAuftraegeForMessorte(messorte);
			// Splitting at " in (" gives one more piece than there are IN lists.
			assertEquals(3, delete.split(" in \\(").length - 1);
			statement.executeUpdate(delete);
			// By these rows an order goes when MO_NR_AUS is in the list, or MO_NR when MO_NR_AUS
			// is null: order 3 goes by MO_NR_AUS 2500, order 4 stays with MO_NR 2500 but MO_NR_AUS
			// 7.
			assertEquals(List.of(1L, 4L), orders(statement));

			// An empty list still yields a statement that runs and removes nothing.
			statement.executeUpdate(EditorSQL.sqlDeleteAuftraegeForMessorte(List.of()));
			assertEquals(List.of(1L, 4L), orders(statement));
		}
	}

	private static List<Long> orders(Statement statement) throws Exception {
		List<Long> orders = new ArrayList<>();
		try (ResultSet result = statement.executeQuery("select AUFTRAG_NR from GW_AUFTRAG order by AUFTRAG_NR")) {
			while (result.next()) {
				orders.add(result.getLong(1));
			}
		}
		return orders;
	}
}
