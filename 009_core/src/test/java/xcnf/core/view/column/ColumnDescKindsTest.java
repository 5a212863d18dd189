/*
 * Creates the table T_KINDS and registers it as the view KINDS with six columns. Before login it
 * adjusts their metadata: table synonym T, precision and scale, size and not-null, and an initial
 * selection, so the generated descriptions carry those limits. Each test fetches one description
 * through column and checks the conversions between typed text, Java value and SQL or Java
 * literal, and which input is refused. The German locale extension makes the decimal comma and
 * day.month.year dates the expected input forms.
 */
package xcnf.core.view.column;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import xcnf.core.GermanLocale;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * The column kinds of the view KINDS (table T_KINDS, synonym T) turn typed text into their value,
 * their value into the SQL literal and their search criterion into the selection condition, and
 * refuse bad input.
 */
@ExtendWith(GermanLocale.class)
class ColumnDescKindsTest {

	private XcnfTestDatabase database;
	private ViewContext ctx;
	private ViewModel model;

	@BeforeEach
	void login() throws Exception {
		database = new XcnfTestDatabase();
		database.jdbc().execute("create table T_KINDS(NR integer primary key, W double, RECHTSWERT double, D timestamp, B integer,"
				+ " NAME varchar(3))");
		TestViews.addView(database.jdbc(), "KINDS", "select T.NR,T.W,T.RECHTSWERT,T.D,T.B,T.NAME from T_KINDS T", "NR",
				new String[] {"NR", "Integer", "4", "1"}, new String[] {"W", "Double", "8", "0"},
				new String[] {"RECHTSWERT", "Double", "8", "0"}, new String[] {"D", "Date", "93", "0"},
				new String[] {"B", "Boolean", "4", "0"}, new String[] {"NAME", "String", "12", "0"});
		// With TABLE_SYN set, the descriptions qualify their columns with T, as in T.B and T.NAME
		// below.
		database.jdbc().update("update XCNF_COLUMN set TABLE_SYN='T' where VIEW_NAME='KINDS'");
		// Precision 3 admits -123 but refuses 1234, so the sign does not count as a digit.
		database.jdbc().update("update XCNF_COLUMN set DATA_PRECISION=3 where VIEW_NAME='KINDS' and COLUMN_NAME='NR'");
		// Precision 5 with scale 2 leaves three integer digits. 123,45 fits, while 1234,5 has four
		// digits before the comma and 12,345 has three after it.
		database.jdbc().update("update XCNF_COLUMN set DATA_PRECISION=5, DATA_SCALE=2 where VIEW_NAME='KINDS' and COLUMN_NAME='W'");
		// Size 3 with NOT_NULL refuses abcd as too long and the empty string as a missing value.
		database.jdbc().update("update XCNF_COLUMN set DATA_SIZE=3, NOT_NULL='x' where VIEW_NAME='KINDS' and COLUMN_NAME='NAME'");
		// This becomes the select value of B, which is checked as Boolean.TRUE in
		// initialSelectIsTakenAsTheCriterionOfTheColumn.
		database.jdbc().update("update XCNF_COLUMN set INIT_SELECT='1' where VIEW_NAME='KINDS' and COLUMN_NAME='B'");
		ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
		// The model is generated after all metadata updates and the login.
		model = ViewModelGenerators.generateViewModel(ctx, "KINDS");
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	@SuppressWarnings("unchecked")
	private <T extends AbstractColumnDesc> T column(final String name) {
		// The unchecked cast lets each test assign the result to the expected description class. A
		// wrong kind shows up as ClassCastException at that assignment.
		return (T) model.getColumnDesc(model.findColumn(name));
	}

	@Test
	void integerColumnReadsTextAndStoresLiteral() {
		final ColumnDescInteger columnDesc = column("NR");

		assertEquals(42, columnDesc.loadInitialValue("42"));
		assertEquals("42", columnDesc.storeValue(42));
	}

	@Test
	void integerColumnRefusesNoNumberAndTooManyDigits() {
		final ColumnDescInteger columnDesc = column("NR");

		assertEquals("-123", columnDesc.checkValue("-123"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("12a"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("1234"));
	}

	@Test
	void doubleColumnReadsDecimalCommaStoresUsLiteralAndChecksPrecision() {
		final ColumnDescDouble columnDesc = column("W");

		// Input follows the German locale with a decimal comma, while the SQL literal uses a
		// decimal point.
		assertEquals(3.5, columnDesc.loadInitialValue("3,5"));
		assertEquals("1234.5", columnDesc.storeValue(1234.5));
		assertEquals("123,45", columnDesc.checkValue("123,45"));
		assertThrows(NumberFormatException.class, () -> columnDesc.checkValue("1234,5"));
		assertThrows(NumberFormatException.class, () -> columnDesc.checkValue("12,345"));
	}

	@Test
	void doubleColumnReadsBackTheLargeNumberItWritesToDataFilesAndInitialValues() {
		final ColumnDescDouble columnDesc = column("RECHTSWERT");

		// Both round trips must give back exactly 3456000.25, with its two decimals intact.
		assertEquals(3456000.25, columnDesc.readViewDataImportValue(columnDesc.formatViewDataExportValue(3456000.25)));
		assertEquals(3456000.25, columnDesc.loadInitialValue(columnDesc.storeAsInitialValue(3456000.25)));
	}

	@Test
	void dateColumnReadsDayMonthYearAndStoresTimestampLiteral() throws ParseException {
		final ColumnDescDate columnDesc = column("D");

		// The two-digit year 23 is read as 2023, and the time of day is kept.
		final Date date = (Date) columnDesc.loadInitialValue("24.12.23 13:45");
		assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45).getTime(), date);
		assertEquals("to_timestamp('2023-12-24 13:45:00.000', 'yyyy-mm-dd hh24:mi:ss.ff3')", columnDesc.storeValue(date));
		assertEquals("null", columnDesc.storeValue(null));
	}

	@Test
	void dateColumnRefusesDaysTheMonthHasNot() {
		final ColumnDescDate columnDesc = column("D");

		// 29 February 2023, 31 April and month 13 are refused instead of rolling over into the
		// next month or year.
		assertThrows(ParseException.class, () -> columnDesc.checkValue("29.02.2023"));
		assertThrows(ParseException.class, () -> columnDesc.checkValue("31.4.2024"));
		assertThrows(ParseException.class, () -> columnDesc.checkValue("1.13.2024"));
	}

	@Test
	void booleanColumnOnNumbersSelectsSetAndUnsetFlags() {
		final ColumnDescBoolean columnDesc = column("B");

		// Any non-zero number reads as true, and the shared Boolean constants are returned, as
		// assertSame requires.
		assertSame(Boolean.FALSE, columnDesc.loadValue(0));
		assertSame(Boolean.TRUE, columnDesc.loadValue(5));
		assertEquals("1", columnDesc.storeValue(Boolean.TRUE));
		columnDesc.setSelectValue(Boolean.TRUE);
		columnDesc.setEnabled(true);
		// coalesce turns a missing B into 0, so rows with null count as unset; setting negated
		// turns != into =.
		assertEquals("coalesce(T.B,0) != 0", columnDesc.getCondition().getSQL());
		columnDesc.setNegated(true);
		assertEquals("coalesce(T.B,0) = 0", columnDesc.getCondition().getSQL());
	}

	@Test
	void stringColumnQuotesLiteralAndRefusesTooLongOrMissingText() {
		final ColumnDescString columnDesc = column("NAME");

		// A single quote inside the text is doubled in the literal.
		assertEquals("'O''N'", columnDesc.storeValue("O'N"));
		assertEquals("abc", columnDesc.checkValue("abc"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue("abcd"));
		assertThrows(IllegalArgumentException.class, () -> columnDesc.checkValue(""));
	}

	@Test
	void stringColumnGivesAJavaLiteralContinuedOnEachNewLine() {
		final ColumnDescString columnDesc = column("NAME");

		// Each line break closes the quoted part and continues with a plus sign on a new line
		// indented by twelve spaces.
		assertEquals("\"Zeile 1\" +\n            \"Zeile 2\"", columnDesc.genVal("Zeile 1\nZeile 2"));
	}

	@Test
	void reverseKeylistColumnAcceptsAKeyOfItsKeylistOrNoValue() {
		// The keylist is added after login and is still found when the description is made.
		database.jdbc().update("insert into XCNF_KEYLIST(KEYLIST_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN)values('ITEM_NAMES','ITEMS','ID','NAME')");
		final ColumnDescReverseKeylist columnDesc = (ColumnDescReverseKeylist) ColumnDescs.makeColumnDesc(ctx, "ITEM", "ReverseKeylist",
				"ITEM_NAMES", Types.INTEGER);

		// 2 is a key of ITEM_NAMES and 4 is not; null passes through as no value.
		assertEquals("2", columnDesc.checkValue("2"));
		assertThrows(NoSuchElementException.class, () -> columnDesc.checkValue("4"));
		assertNull(columnDesc.checkValue(null));
	}

	@Test
	void columnSqlPrefersExpressionThenQualifiedDatabaseColumn() {
		final ColumnDescString columnDesc = column("NAME");

		assertEquals("T.NAME", columnDesc.getColumnSQL());
		// A column expression, once set, replaces the qualified column T.NAME in the SQL.
		columnDesc.setColumnExpression("upper(T.NAME)");
		assertEquals("upper(T.NAME)", columnDesc.getColumnSQL());
	}

	@Test
	void initialSelectIsTakenAsTheCriterionOfTheColumn() {
		assertSame(Boolean.TRUE, column("B").getSelectValue());
	}

	@Test
	void columnModifierTakesAQuotedValueAndGoesOnWithTheNextColumn() {
		final AbstractColumnDesc[] columnDescs = model.getAllColumnDescs();
		// Labels may be quoted or bare, and after each label value the parser goes on with the
		// next column name. The descriptions in the array are changed in place.
		new SimpleColumnDescModifier("NAME columnLabel \"Bezeichnung\" NR columnLabel Nummer").modifyColumnDescs("KINDS", columnDescs);
		assertEquals("Bezeichnung", columnDescs[model.findColumn("NAME")].columnLabel);
		assertEquals("Nummer", columnDescs[model.findColumn("NR")].columnLabel);
	}
}
