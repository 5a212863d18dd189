package xcnf.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The parser chains of the number and date columns turn a user's search input into an SQL
 * condition; the conditions are run on an H2 table to check which rows they select.
 */
class SqlTermParserTest {

	private static Connection connection;

	@BeforeAll
	static void createTable() throws SQLException {
		connection = DriverManager.getConnection("jdbc:h2:mem:termparser;MODE=Oracle");
		try (Statement statement = connection.createStatement()) {
			statement.execute("create table MW (NR int, WERT decimal(10,2), DATUM timestamp)");
			statement.execute("insert into MW values (1, 1.5, timestamp '2020-02-01 00:00:00'),"
					+ " (2, 2.5, timestamp '2020-02-01 13:30:00'), (3, 10, timestamp '2020-02-02 08:00:00'),"
					+ " (4, -3, timestamp '2019-12-31 23:59:59')");
		}
	}

	@AfterAll
	static void close() throws SQLException {
		connection.close();
	}

	private static List<Integer> select(String condition) throws SQLException {
		final List<Integer> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery("select NR from MW where " + condition + " order by NR")) {
			while (resultSet.next()) {
				rows.add(resultSet.getInt(1));
			}
		}
		return rows;
	}

	/** the chain of ColumnDescDecimal.getSql */
	private static String integerSql(String input) throws LexException {
		final SqlTermParser itp = new IntegerParser();
		final SqlTermParser ntp = new IntegerTermParser();
		final SqlTermParser stp = new SimpleSqlTermParser();
		stp.setAttribute("NR");
		stp.setInner(ntp);
		ntp.setInner(itp);
		return SimpleSqlTermParser.getSql(input, stp);
	}

	/** the chain of ColumnDescDouble.getSql with ',' as decimal separator */
	private static String doubleSql(String input) throws LexException {
		final SqlTermParser dtp = new DoubleParser();
		final SqlTermParser ntp = new DoubleTermParser(() -> ',');
		final SqlTermParser stp = new SimpleSqlTermParser();
		stp.setAttribute("WERT");
		stp.setInner(ntp);
		ntp.setInner(dtp);
		return SimpleSqlTermParser.getSql(input, stp);
	}

	/** the chain of ColumnDescDate.getSqlForSelectValue */
	private static String dateSql(String input, boolean dateOnly) throws LexException {
		final SqlTermParser dateParser = new DateParser(dateOnly);
		final SqlTermParser dateTermParser = new DateTermParser(dateOnly);
		final SqlTermParser sqlTermParser = new SimpleSqlTermParser();
		sqlTermParser.setAttribute("DATUM");
		sqlTermParser.setInner(dateTermParser);
		dateTermParser.setInner(dateParser);
		return SimpleSqlTermParser.getSql(input, sqlTermParser);
	}

	@Test
	void numberInputSelectsTheMatchingRows() throws Exception {
		assertEquals(List.of(2), select(integerSql("2")));
		assertEquals(List.of(2, 3), select(integerSql(">=2 and <4")));
		assertEquals(List.of(1, 3, 4), select(integerSql("1, 3,4")));
		assertEquals(List.of(1, 4), select(integerSql("<2 or >3")));
		assertEquals(List.of(1, 3, 4), select(integerSql("not 2")));
		assertEquals(List.of(1, 2), select(integerSql("(1 or 2) and <>3")));
	}

	@Test
	void decimalInputTakesTheDecimalSeparator() throws Exception {
		assertEquals(List.of(2), select(doubleSql("2,5")));
		assertEquals(List.of(1, 4), select(doubleSql("<2.5")));
		assertEquals(List.of(4), select(doubleSql("-3")));
	}

	@Test
	void dateWithoutTimeMatchesTheWholeDay() throws Exception {
		assertEquals(List.of(1, 2), select(dateSql("1.2.2020", false)));
		assertEquals(List.of(2), select(dateSql("01.02.20 13:30", false)));
		assertEquals(List.of(1, 2, 4), select(dateSql("<=1.2.2020", false)));
		assertEquals(List.of(3), select(dateSql(">1.2.2020", false)));
		assertEquals(List.of(1), select(dateSql("1.2.2020", true)));
	}

	@Test
	void malformedInputIsRejected() {
		assertThrows(LexException.class, () -> integerSql("abc"));
		assertThrows(LexException.class, () -> integerSql("2 3"));
		assertThrows(LexException.class, () -> integerSql(">="));
		assertThrows(LexException.class, () -> integerSql("(1 or 2"));
		assertThrows(LexException.class, () -> dateSql("31.2.2020", false));
		assertThrows(LexException.class, () -> dateSql("1.2.", false));
		assertThrows(LexException.class, () -> dateSql("1.2.2020 10:00", true));
	}
}
