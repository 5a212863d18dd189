/*
 * Builds one table and a view over it with two value columns whose type params name
 * MesswertDoubleRenderer, then reads each cell's displayed text through the renderer that the
 * generated model attaches. The first column passes only the decimals column. The second also
 * passes the dimension and standard dimension columns, so the renderer can tell the two rows
 * apart.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Measured values, rendered as the columns' type params name the renderer: rounded to the decimals
 * of their row, unless they are given in another dimension than the standard one.
 */
class MesswertDoubleRendererTest {

	/**
	 * Finds the column index by name and asks that column's cell renderer for the text of the
	 * cell, the same text a table would draw.
	 */
	private static String text(ViewModel model, int row, String column) {
		int index = model.findColumn(column);
		return model.getColumnDesc(index).getCellRenderer().getText(model, model.getValueAt(row, index), row, index);
	}

	@Test
	void valueIsRoundedToTheDecimalsOfItsRowUnlessItsDimensionIsNotTheStandardOne() throws Exception {
		try (EditorTestDatabase database = new EditorTestDatabase()) {
			String renderer = MesswertDoubleRenderer.class.getName();
			database.jdbc().execute("create table T_MW(MW_NR integer primary key, MESSWERT double, ANZ_NACHKOMMASTELLEN integer, "
					+ "DIMENSION_NR integer, STANDARD_DIMENSION_NR integer)");
			// Both rows hold 3.456 with two decimals. Only row 2 has a dimension (8) that differs
			// from its standard dimension (7).
			database.jdbc().update("insert into T_MW values(1,3.456,2,7,7),(2,3.456,2,8,7)");
			database.addView("GW_MW_TEST", "select MW_NR,MESSWERT,MESSWERT as MESSWERT_STD,ANZ_NACHKOMMASTELLEN,DIMENSION_NR,STANDARD_DIMENSION_NR from T_MW",
					"MW_NR", null, null, new Object[] { "MW_NR", "Integer", Types.INTEGER, 1 },
					new Object[] { "MESSWERT", "Double", Types.DOUBLE, 0, null, "{r" + renderer + " ANZ_NACHKOMMASTELLEN}" },
					new Object[] { "MESSWERT_STD", "Double", Types.DOUBLE, 0, null,
							"{r" + renderer + " ANZ_NACHKOMMASTELLEN, DIMENSION_NR, STANDARD_DIMENSION_NR}" },
					new Object[] { "ANZ_NACHKOMMASTELLEN", "Integer", Types.INTEGER, 0 },
					new Object[] { "DIMENSION_NR", "Integer", Types.INTEGER, 0 },
					new Object[] { "STANDARD_DIMENSION_NR", "Integer", Types.INTEGER, 0 });
			ViewContext ctx = database.login();
			try {
				ViewModel model = ViewModelGenerators.generateViewModel(ctx, "GW_MW_TEST");
				// Without dimension columns in the params, both rows are rounded to two decimals:
				// 3.456 gives "3,46", with a comma as the decimal sign.
				assertEquals("3,46", text(model, 0, "MESSWERT"));
				assertEquals("3,46", text(model, 1, "MESSWERT"));
				assertEquals("3,46", text(model, 0, "MESSWERT_STD"));
				// Row 1's dimension 8 is not the standard 7, so no rounding applies and all digits
				// show as "3,456".
				assertEquals("3,456", text(model, 1, "MESSWERT_STD"));
			} finally {
				ctx.destroy();
			}
		}
	}
}
