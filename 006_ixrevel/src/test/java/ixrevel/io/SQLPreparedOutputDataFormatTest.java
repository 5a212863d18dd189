/*
 * Each test creates the table in a named H2 in-memory database and opens two connections to it.
 * The writing connection has autocommit off and is handed to the output format under test, whose
 * anonymous subclass sends getConnection, commit and rollback to it. The reader connection is used
 * for the table itself and for queries, so it sees only committed rows. Rows are built in source
 * order and shown under target meta data, where ID is converted to Integer, and the statement
 * fills in the %ID% and %NAME% placeholders.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ixrevel.functors.IntegerTransformer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rows written through {@link SQLPreparedOutputDataFormat} into an H2 in-memory table, the way the
 * import hands them over: each row read as a {@link SimpleDataObject} and presented under the target
 * meta data by a {@link TransposeMetaDataDataObjectDecorator}.
 */
class SQLPreparedOutputDataFormatTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named database alive between connections, so both connections
	 * and all statements reach the same table.
	 */
	private static final String URL = "jdbc:h2:mem:ixrevel_sql;DB_CLOSE_DELAY=-1";

	private Connection connection;

	private Connection reader;

	private final SimpleDataObjectMetaData targetMetaData = new SimpleDataObjectMetaData();

	@BeforeEach
	void createTable() throws SQLException {
		connection = DriverManager.getConnection(URL);
		// Rows written stay invisible to the reader until a commit, which is what committedRows
		// observes.
		connection.setAutoCommit(false);
		reader = DriverManager.getConnection(URL);
		try (Statement stmt = reader.createStatement()) {
			// Run on the autocommit reader, so table creation and drop take effect at once for
			// both connections.
			stmt.execute("create table MESSSTELLE(ID int primary key, NAME varchar(20))");
		}
		Transformer<Object, Integer> toInteger = IntegerTransformer.instance();
		// The row " 1" in the first test is stored as 1, so the value passes through this
		// conversion before it reaches the statement.
		targetMetaData.addAttributeMetaData("ID", "Id", Integer.class, true, null, toInteger::transform);
		targetMetaData.addAttributeMetaData("NAME");
	}

	@AfterEach
	void dropTable() throws SQLException {
		try (Statement stmt = reader.createStatement()) {
			stmt.execute("drop table MESSSTELLE");
		}
		connection.close();
		reader.close();
	}

	private SQLPreparedOutputDataFormat newOutputDataFormat(int commitInterval) {
		// The key suffix 1 makes this the first statement; Map.of would throw on a null value, so
		// every entry must be set.
		Map<String, Object> context = Map.of(
				SQLOutputDataFormat.SQL_STATEMENT + 1, "insert into MESSSTELLE(ID, NAME) values(%ID%, '%NAME%')",
				SQLOutputDataFormat.COMMIT_INTERVAL, commitInterval);
		return new SQLPreparedOutputDataFormat(context::get) {
			@Override
			public Connection getConnection() {
				return connection;
			}

			@Override
			public void commit() throws DataFormatException {
				try {
					connection.commit();
				} catch (SQLException exc) {
					throw new DataFormatException(exc);
				}
			}

			@Override
			public void rollback() throws DataFormatException {
				try {
					connection.rollback();
				} catch (SQLException exc) {
					throw new DataFormatException(exc);
				}
			}
		};
	}

	private DataObject row(String id, String name) {
		SimpleDataObject dataObject = new SimpleDataObject();
		dataObject.add(id);
		dataObject.add(name);
		return new TransposeMetaDataDataObjectDecorator(dataObject, targetMetaData);
	}

	/**
	 * Ordered by ID so the comparison does not depend on insert order; each entry reads as
	 * "id=name".
	 */
	private List<String> committedRows() throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement stmt = reader.createStatement(); ResultSet resultSet = stmt.executeQuery("select ID, NAME from MESSSTELLE order by ID")) {
			while (resultSet.next()) {
				rows.add(resultSet.getInt(1) + "=" + resultSet.getString(2));
			}
		}
		return rows;
	}

	@Test
	void rowsAreInsertedAndCommittedEveryIntervalOrRolledBack() throws Exception {
		try (SQLPreparedOutputDataFormat output = newOutputDataFormat(2)) {
			output.write(row(" 1", "Nord"));
			// With an interval of 2 the first row is not yet committed.
			assertEquals(List.of(), committedRows());
			output.write(row("2", "S\u00fcd"));
			// The second write reaches the interval, so both rows are committed together.
			assertEquals(List.of("1=Nord", "2=S\u00fcd"), committedRows());

			output.write(row("3", "West"));
			// Row 3 was written after the last commit, so the rollback discards it; row 4 is then
			// committed explicitly.
			output.rollback();
			output.write(row("4", "Ost"));
			output.commit();
		}

		assertEquals(List.of("1=Nord", "2=S\u00fcd", "4=Ost"), committedRows());
	}

	@Test
	void hospitalCollectsTheRowsThatFail() throws Exception {
		List<DataObject> patients = new ArrayList<>();
		List<Exception> causes = new ArrayList<>();
		// Failing rows go to processPatient instead of ending the run, and the rows after them are
		// still written.
		try (HospitalOutputDataFormat<SQLPreparedOutputDataFormat> output = new HospitalOutputDataFormat<>(newOutputDataFormat(0)) {
			@Override
			protected void processPatient(DataObject dataobject, Exception cause) {
				patients.add(dataobject);
				causes.add(cause);
			}
		}) {
			// "eins" is not a number, so the ID conversion fails with a FunctorException.
			DataObject badNumber = row("eins", "Nord");
			// ID 1 is already present, so the insert breaks the primary key; the SQLException
			// arrives wrapped in a DataFormatException that carries this row.
			DataObject duplicate = row("1", "doppelt");
			output.write(row("1", "Nord"));
			output.write(badNumber);
			output.write(duplicate);
			output.write(row("2", "S\u00fcd"));
			output.commit();

			assertEquals(List.of(badNumber, duplicate), patients);
			assertInstanceOf(FunctorException.class, causes.get(0));
			DataFormatException failure = assertInstanceOf(DataFormatException.class, causes.get(1));
			assertInstanceOf(SQLException.class, failure.getCause());
			assertSame(duplicate, failure.getDataObject());
		}

		assertEquals(List.of("1=Nord", "2=S\u00fcd"), committedRows());
	}

	@Test
	void anIdBeyondTheIntRangeIsNotWrittenAsAnotherNumber() throws Exception {
		try (SQLPreparedOutputDataFormat output = newOutputDataFormat(1)) {
			// 3000000000 is above Integer.MAX_VALUE, 2147483647, so the conversion must fail
			// rather than store a wrapped value; nothing is committed even with an interval of 1.
			assertThrows(FunctorException.class, () -> output.write(row("3000000000", "Nord")));
		}

		assertEquals(List.of(), committedRows());
	}
}
