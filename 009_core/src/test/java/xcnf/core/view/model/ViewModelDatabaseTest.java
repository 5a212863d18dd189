/*
 * Generates view models for ITEMS, or for copies of it with other queries, in a fresh database
 * with a new login for each test. The tests check several things: the SQL and bindings built from
 * added conditions, refresh with and without a condition, and a detail model driven by selected
 * master rows. They also cover the query annotations @PARAMETER, @ACTION and @FUNCTION, failing
 * generation, saving after a delete, initial values of inserted rows, and ModelUpgrader. Rows are
 * read back through names(), which lists the NAME column in model row order.
 */
package xcnf.core.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;

/**
 * View models of the view ITEMS (T_ITEM: 1 Brunnen 3, 2 Quelle 8, 3 Pegel 12) read from H2.
 */
class ViewModelDatabaseTest {

	private XcnfTestDatabase database;
	private ViewContext ctx;

	@BeforeEach
	void login() throws Exception {
		database = new XcnfTestDatabase();
		ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	/**
	 * Adds a view with the columns and rights of ITEMS and the given query.
	 */
	private void addViewOnItems(String viewName, String query) {
		// Each configuration row is copied through the scratch table TMP_VIEW: created from the
		// ITEMS rows, renamed, inserted back and dropped. The drop is needed because the next
		// create would fail while the table exists.
		database.jdbc().execute("create table TMP_VIEW as select * from XCNF_VIEW where VIEW_NAME='ITEMS'");
		// Besides the new name and query, the copy has CONTAINS_WHERE set to 'x'; all other
		// settings stay as in ITEMS.
		database.jdbc().update("update TMP_VIEW set VIEW_NAME=?, CONTAINS_WHERE='x', VQ1=?", viewName, query);
		database.jdbc().execute("insert into XCNF_VIEW select * from TMP_VIEW");
		database.jdbc().execute("drop table TMP_VIEW");
		// Rights, layout, columns and column rights are copied the same way, so the new view has
		// the three ITEMS columns ID, NAME and AMOUNT.
		for (String table : List.of("XCNF_VIEW_CAP", "XCNF_VIEW_LAYOUT", "XCNF_COLUMN", "XCNF_COLUMN_CAP")) {
			database.jdbc().execute("create table TMP_VIEW as select * from " + table + " where VIEW_NAME='ITEMS'");
			database.jdbc().update("update TMP_VIEW set VIEW_NAME=?", viewName);
			database.jdbc().execute("insert into " + table + " select * from TMP_VIEW");
			database.jdbc().execute("drop table TMP_VIEW");
		}
	}

	private static List<Object> names(ViewModel model) {
		int column = model.findColumn("NAME");
		return IntStream.range(0, model.getRowCount()).mapToObj(row -> model.getValueAt(row, column)).toList();
	}

	@Test
	void composedConditionIsAppendedToTheQueryWithItsBindings() {
		// With amounts Brunnen 3, Quelle 8 and Pegel 12, AMOUNT>5 keeps Quelle and Pegel, and
		// NAME<>'Pegel' leaves Quelle.
		ViewModel model = ViewModelGenerator.generator(ctx).viewName("ITEMS")
				.andWhere(Condition.of("AMOUNT>?", 5)).andWhere(Condition.of("NAME<>?", "Pegel")).generateViewModel();

		ViewQuery query = model.getDbi().getLastQuery();
		// Only the start of the SQL is compared: the base query, then each condition in
		// parentheses joined by AND.
		assertTrue(query.getSQL().startsWith("select ID,NAME,AMOUNT from T_ITEM\nwhere (AMOUNT>?) AND (NAME<>?)"), query.getSQL());
		// Bindings follow the order in which the conditions were added.
		assertEquals(List.of(5, "Pegel"), query.getBindings());
		assertEquals(List.of("Quelle"), names(model));
	}

	@Test
	void refreshWithAConditionLoadsOnlyItsRowsAndAPlainRefreshAllAgain() throws Exception {
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");

		model.refresh(Condition.of("NAME=?", "Pegel"));
		assertEquals(List.of("Pegel"), names(model));

		// A refresh without an argument drops the earlier condition and loads all three rows
		// again.
		model.refresh();
		assertEquals(List.of("Brunnen", "Quelle", "Pegel"), names(model));
	}

	@Test
	void detailModelHoldsTheRowsOfTheSelectedMasterRows() throws Exception {
		ViewModel master = ViewModelGenerators.generateViewModel(ctx, "ITEMS");
		// ITEMS is linked to itself by ID under the link name SELF, so each selected master row
		// selects exactly itself.
		LinkColumnDesc linkColumn = new LinkColumnDesc();
		linkColumn.masterColumn = "ID";
		linkColumn.detailColumn = "ID";
		linkColumn.keyLink = true;
		LinkDesc link = new LinkDesc();
		link.linkName = "SELF";
		link.linkColumn = new LinkColumnDesc[] { linkColumn };

		// Master row 1 (Quelle) is given at generation, so the detail holds only Quelle.
		ViewModel detail = ViewModelGenerator.generator(ctx).viewName("ITEMS").masterModel(master, 1, link).generateViewModel();
		assertEquals(List.of("Quelle"), names(detail));

		// Master rows 0 and 2 take effect only with the following refresh.
		detail.setMasterRows(new int[] { 0, 2 });
		detail.refresh();
		assertEquals(List.of("Brunnen", "Pegel"), names(detail));

		// An empty selection of master rows yields an empty detail.
		detail.setMasterRows(new int[0]);
		detail.refresh();
		assertEquals(List.of(), names(detail));
	}

	@Test
	void annotatedQueryBindsItsParameterAndRunsItsActionBeforeTheQuery() throws Exception {
		database.jdbc().execute("create table T_LOG(ENTRY varchar(20))");
		// ${xcnf.MIN} takes the parameter MIN, with default 5 typed as Integer, and the @ACTION
		// statement writes one T_LOG row before the query runs.
		addViewOnItems("ITEMS_MIN", String.join("\n",
				"@PARAMETER(name=\"MIN\", default=\"5\", type=\"java.lang.Integer\")",
				"@ACTION(before=\"insert into T_LOG values('query')\")",
				"select ID,NAME,AMOUNT from T_ITEM where AMOUNT>${xcnf.MIN}"));

		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS_MIN");
		// With the default, AMOUNT>5 keeps Quelle (8) and Pegel (12).
		assertEquals(List.of("Quelle", "Pegel"), names(model));

		model.putParameterValue("MIN", 7);
		// MIN 7 still keeps Quelle and Pegel, and the added condition removes Quelle.
		model.refresh(Condition.of("NAME<>?", "Quelle"));
		assertEquals(List.of("Pegel"), names(model));
		// the actions run in the transaction of the context, before each of the two queries
		assertEquals(2, SqlExecutor.selectSingleValue(ctx, "select count(*) from T_LOG", Integer.class));
	}

	@Test
	void malformedAnnotationFailsTheGenerationOfTheModel() {
		// A comma is missing between the attributes name and default, so generation must throw
		// ViewGeneratorException.
		addViewOnItems("ITEMS_BAD", String.join("\n", "@PARAMETER(name=\"MIN\" default=\"5\")",
				"select ID,NAME,AMOUNT from T_ITEM where AMOUNT>5"));

		assertThrows(ViewGeneratorException.class, () -> ViewModelGenerators.generateViewModel(ctx, "ITEMS_BAD"));
	}

	@Test
	void sequentialModelWhoseRowsCantBeReadFailsItsGeneration() {
		addViewOnItems("ITEMS_SEQ", "select ID,NAME from T_ITEM where AMOUNT>0");
		// MODEL_PARAMS is the class name of SimpleViewModel followed by 2; the query selects only
		// ID and NAME, while the copied column rows also describe AMOUNT.
		database.jdbc().update("update XCNF_VIEW set MODEL_TYPE=?, MODEL_PARAMS=? where VIEW_NAME='ITEMS_SEQ'",
				SequentialViewModelAdapter.class.getName(), SimpleViewModel.class.getName() + " 2");

		assertThrows(ViewGeneratorException.class, () -> ViewModelGenerators.generateViewModel(ctx, "ITEMS_SEQ"));
	}

	@Test
	void functionOfTheQueryIsReplacedByTheResultOfItsMethod() {
		// @FUNCTION maps $sum to Integer.sum(int, int), so $sum(4, 4) becomes 8 and AMOUNT>8 keeps
		// only Pegel (12).
		addViewOnItems("ITEMS_FN", String.join("\n",
				"@FUNCTION(name=\"sum\", class=\"java.lang.Integer\", method=\"sum\", parametertypes={\"int\", \"int\"})",
				"select ID,NAME,AMOUNT from T_ITEM where AMOUNT>$sum(4, 4)"));

		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS_FN");

		assertEquals(List.of("Pegel"), names(model));
	}

	@Test
	void editOfARowBehindADeletedOneIsSavedAfterAnotherRowIsRefreshed() throws Exception {
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");

		// After the delete, row 0 is Quelle and row 1 is Pegel, so the edit renames Pegel;
		// refreshRow(0) then rereads Quelle before the save.
		model.deleteRow(0);
		model.setValueAt("Pegelrohr", 1, model.findColumn("NAME"));
		model.refreshRow(0);
		model.save(true);

		// The save must write both the delete of Brunnen and the rename of Pegel, which is why the
		// row with ID 3 reads Pegelrohr.
		assertEquals(List.of("Quelle", "Pegelrohr"), database.jdbc().queryForList("select NAME from T_ITEM order by ID", String.class));
	}

	@Test
	void insertedRowTakesTheInitialValuesOfItsColumns() {
		// INIT_PARAMS '7' on AMOUNT supplies the value a newly inserted row starts with; NAME has
		// no initial value and stays null.
		database.jdbc().update("update XCNF_COLUMN set INIT_PARAMS='7' where VIEW_NAME='ITEMS' and COLUMN_NAME='AMOUNT'");
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");

		int row = model.insertRow();

		assertEquals(7, model.getValueAt(row, model.findColumn("AMOUNT")));
		assertEquals(null, model.getValueAt(row, model.findColumn("NAME")));
		assertTrue(model.isNew(row));
	}

	@Test
	void upgradeInsertsARowForEachKeyOfTheQueryThatTheModelLacks() throws Exception {
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "ITEMS");

		// The query yields keys 2 and 5; 2 is already in the model, so only one row, with ID 5, is
		// appended at index 3 and marked new.
		new ModelUpgrader().upgrade(model, new String[] { "ID" }, "select 2 from dual union all select 5 from dual");

		assertEquals(4, model.getRowCount());
		assertEquals(5, model.getValueAt(3, model.findColumn("ID")));
		assertTrue(model.isNew(3));
		assertEquals(3, IntStream.range(0, 3).filter(row -> !model.isNew(row)).count());
	}
}
