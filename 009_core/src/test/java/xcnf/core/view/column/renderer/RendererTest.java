/*
 * Asks the renderer of each REND column for the text it would show for a value, reached through
 * the column desc of the generated model. login writes TYPE_PARAMS to the column rows before
 * logging in, and the model generated afterwards picks its renderers by them. The keylist
 * ITEM_NAMES ties ITEM keys to names from the view ITEMS. All texts follow the German locale.
 */
package xcnf.core.view.column.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import xcnf.core.GermanLocale;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.DateValue;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * The renderers of the columns of the view REND, as their type parameters choose them, show a
 * double with its digits, a date and the text of a keylist key.
 */
@ExtendWith(GermanLocale.class)
class RendererTest {

	/**
	 * The value carries seconds, which the full DATUM format shows, and a time, which the
	 * date-only column drops.
	 */
	private static final Date CHRISTMAS = new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45, 10).getTime();

	private XcnfTestDatabase database;
	private ViewContext ctx;
	private ViewModel model;

	@BeforeEach
	void login() throws Exception {
		database = new XcnfTestDatabase();
		// The keylist ITEM_NAMES looks a key up in ID of the view ITEMS and shows its NAME.
		database.jdbc().update("insert into XCNF_KEYLIST(KEYLIST_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN)values('ITEM_NAMES','ITEMS','ID','NAME')");
		database.jdbc().execute("create table T_REND(NR integer primary key, WERT double, MENGE double, DATUM timestamp, TAG timestamp,"
				+ " MONAT timestamp, ITEM integer)");
		TestViews.addView(database.jdbc(), "REND", "select NR,WERT,MENGE,DATUM,TAG,MONAT,ITEM from T_REND", "NR",
				new String[] {"NR", "Integer", "4", "1"}, new String[] {"WERT", "Double", "8", "0"}, new String[] {"MENGE", "Double", "8", "0"},
				new String[] {"DATUM", "Date", "93", "0"}, new String[] {"TAG", "Date", "93", "0"}, new String[] {"MONAT", "Date", "93", "0"},
				new String[] {"ITEM", "Keylist", "4", "0"});
		// MENGE and DATUM keep no parameters, so they show the defaults beside these variants.
		typeParams("WERT", "0.00");
		typeParams("TAG", "dateOnly");
		typeParams("MONAT", "{fyyyy-MM}");
		typeParams("ITEM", "ITEM_NAMES");
		ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
		model = ViewModelGenerators.generateViewModel(ctx, "REND");
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	private void typeParams(final String column, final String params) {
		database.jdbc().update("update XCNF_COLUMN set TYPE_PARAMS=? where VIEW_NAME='REND' and COLUMN_NAME=?", params, column);
	}

	/**
	 * T_REND has no rows, so the value passed in alone decides the text shown for row 0.
	 */
	private String text(final String column, final Object value) {
		int index = model.findColumn(column);
		return model.getColumnDesc(index).getRenderer().getText(model, value, 0, index);
	}

	@Test
	void doubleIsShownWithTheDigitsOfItsPattern() {
		// The pattern rounds 3.14159 to two places and pads 0.5 to 0,50, with a comma under the
		// German locale.
		assertEquals("3,14", text("WERT", 3.14159));
		assertEquals("0,50", text("WERT", 0.5));
		// Without a pattern the digits are shown as they are, without grouping, and null as empty
		// text.
		assertEquals("1234,5", text("MENGE", 1234.5));
		assertEquals("", text("MENGE", null));
	}

	@Test
	void dateIsShownWithOrWithoutTime() {
		assertEquals("24.12.2023 13:45:10", text("DATUM", CHRISTMAS));
		assertEquals("24.12.2023", text("TAG", CHRISTMAS));
		assertEquals("2023-12", text("MONAT", CHRISTMAS));
	}

	@Test
	void dateRangeIsShownByItsLowerBound() {
		final DateValue range = new DateValue();
		range.setVon("24.12.2023");
		range.setBis("31.12.2023");

		// A range is shown by its lower bound in the column's own format, with midnight in DATUM.
		assertEquals("24.12.2023", text("TAG", range));
		assertEquals("24.12.2023 00:00:00", text("DATUM", range));
	}

	@Test
	void keylistKeyIsShownByItsTextAndAnUnknownKeyIsMarked() {
		// Key 2 shows its name, key 9 has no entry and is shown marked with the key, and in a
		// search expression each key is replaced while the operator is kept.
		assertEquals("Quelle", text("ITEM", 2));
		assertEquals("ungültig: 9", text("ITEM", 9));
		assertEquals("Brunnen or Quelle", text("ITEM", "1 or 2"));
	}
}
