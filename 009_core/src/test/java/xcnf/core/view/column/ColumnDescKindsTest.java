package xcnf.core.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * The column kinds turn typed text into their value, their value into the SQL literal and their
 * search criterion into the selection condition, and refuse bad input.
 */
class ColumnDescKindsTest {

	private static <T extends AbstractColumnDesc> T column(final T columnDesc, final String name) {
		columnDesc.columnName = name;
		columnDesc.dbColumn = name;
		columnDesc.tableSyn = "T";
		columnDesc.selectEnabled = true;
		columnDesc.writeable = 1;
		return columnDesc;
	}

	@Test
	void integerColumnReadsTextStoresLiteralAndSelects() {
		final ColumnDescInteger columnDesc = column(new ColumnDescInteger(), "NR");

		assertEquals(42, columnDesc.loadInitialValue("42"));
		assertEquals("42", columnDesc.storeValue(42));
		columnDesc.setSelectValue(">5");
		final String sql = columnDesc.getCondition().getSQL();
		assertTrue(sql.contains("T.NR") && sql.contains(">") && sql.contains("5"), sql);
		columnDesc.setSelectValue(null);
		assertEquals("T.NR IS NULL", columnDesc.getCondition().getSQL());
		columnDesc.setNegated(true);
		assertEquals("T.NR IS NOT NULL", columnDesc.getCondition().getSQL());
	}

	@Test
	void integerColumnRefusesNoNumberAndTooManyDigits() {
		final ColumnDescInteger columnDesc = column(new ColumnDescInteger(), "NR");
		columnDesc.setDataPrecision(3);

		assertEquals("-123", columnDesc.checkValue("-123"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("12a"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("1234"));
	}

	@Test
	void doubleColumnReadsDecimalCommaStoresUsLiteralAndChecksPrecision() {
		final ColumnDescDouble columnDesc = column(new ColumnDescDouble(), "W");
		columnDesc.setDataPrecision(5);
		columnDesc.setDataScale(2);

		assertEquals(3.5, columnDesc.loadInitialValue("3,5"));
		assertEquals("1234.5", columnDesc.storeValue(1234.5));
		assertEquals("123,45", columnDesc.checkValue("123,45"));
		assertThrows(NumberFormatException.class, () -> columnDesc.checkValue("1234,5"));
		assertThrows(NumberFormatException.class, () -> columnDesc.checkValue("12,345"));
	}

	@Test
	void doubleColumnReadsBackTheLargeNumberItWritesToDataFilesAndInitialValues() {
		final ColumnDescDouble columnDesc = column(new ColumnDescDouble(), "RECHTSWERT");

		assertEquals(3456000.25, columnDesc.readViewDataImportValue(columnDesc.formatViewDataExportValue(3456000.25)));
		assertEquals(3456000.25, columnDesc.loadInitialValue(columnDesc.storeAsInitialValue(3456000.25)));
	}

	@Test
	void dateColumnReadsDayMonthYearAndStoresTimestampLiteral() throws ParseException {
		final ColumnDescDate columnDesc = column(new ColumnDescDate(), "D");
		columnDesc.sqlType = Types.TIMESTAMP;

		final Date date = (Date) columnDesc.loadInitialValue("24.12.23 13:45");
		assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45).getTime(), date);
		assertEquals("to_timestamp('2023-12-24 13:45:00.000', 'yyyy-mm-dd hh24:mi:ss.ff3')", columnDesc.storeValue(date));
		assertEquals("null", columnDesc.storeValue(null));
	}

	@Test
	void dateColumnRefusesDaysTheMonthHasNot() {
		final ColumnDescDate columnDesc = column(new ColumnDescDate(), "D");

		assertThrows(ParseException.class, () -> columnDesc.checkValue("29.02.2023"));
		assertThrows(ParseException.class, () -> columnDesc.checkValue("31.4.2024"));
		assertThrows(ParseException.class, () -> columnDesc.checkValue("1.13.2024"));
	}

	@Test
	void booleanColumnOnNumbersSelectsSetAndUnsetFlags() {
		final ColumnDescBoolean columnDesc = column(new ColumnDescBoolean(), "B");
		columnDesc.sqlType = Types.INTEGER;

		assertSame(Boolean.FALSE, columnDesc.loadValue(0));
		assertSame(Boolean.TRUE, columnDesc.loadValue(5));
		assertEquals("1", columnDesc.storeValue(Boolean.TRUE));
		columnDesc.setSelectValue(Boolean.TRUE);
		assertEquals("coalesce(T.B,0) != 0", columnDesc.getCondition().getSQL());
		columnDesc.setNegated(true);
		assertEquals("coalesce(T.B,0) = 0", columnDesc.getCondition().getSQL());
	}

	@Test
	void stringColumnQuotesLiteralAndRefusesTooLongOrMissingText() {
		final ColumnDescString columnDesc = column(new ColumnDescString(), "NAME");
		columnDesc.setDataSize(3);

		assertEquals("'O''N'", columnDesc.storeValue("O'N"));
		assertEquals("abc", columnDesc.checkValue("abc"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("abcd"));
		columnDesc.setNotNull(true);
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue(""));
	}

	@Test
	void columnSqlPrefersExpressionThenQualifiedDatabaseColumn() {
		final ColumnDescString columnDesc = column(new ColumnDescString(), "NAME");

		assertEquals("T.NAME", columnDesc.getColumnSQL());
		columnDesc.setColumnExpression("upper(T.NAME)");
		assertEquals("upper(T.NAME)", columnDesc.getColumnSQL());
	}

	@Test
	void initialSelectIsTakenAfterTheParameters() {
		final ColumnDescBoolean columnDesc = column(new ColumnDescBoolean(), "B");

		columnDesc.setInitSelect("1");
		assertEquals("1", columnDesc.getInitSelect());
		assertSame(Boolean.TRUE, columnDesc.getSelectValue());
	}
}
