/*
 * Builds a view over one table through EditorTestDatabase whose HOEHE column names
 * GwCM2MColumnDesc as its data type, and reads the stored 1234 back as 12.34. It then sets 12.346
 * and saves the model inside a transaction. The stored 1235 shows that the value is multiplied by
 * 100 and rounded to a whole number of centimetres.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * A column whose data type names the class: centimetres in the table, metres in the view.
 */
class GwCM2MColumnDescTest {

	@Test
	void centimetresAreShownAsMetresAndMetresStoredAsWholeCentimetres() throws Exception {
		try (EditorTestDatabase database = new EditorTestDatabase()) {
			database.jdbc().execute("create table T_MP(MP_NR integer primary key, HOEHE integer)");
			database.jdbc().update("insert into T_MP values(1,1234)");
			database.addView("GW_MP_TEST", "select MP_NR,HOEHE from T_MP", "MP_NR", null, null,
					new Object[] { "MP_NR", "Integer", Types.INTEGER, 1 },
					new Object[] { "HOEHE", GwCM2MColumnDesc.class.getName(), Types.INTEGER, 0 });
			// Logs in as the user that the database set up; the context is destroyed in finally
			// even when an assertion fails.
			ViewContext ctx = database.login();
			try {
				ViewModel model = ViewModelGenerators.generateViewModel(ctx, "GW_MP_TEST");
				int height = model.findColumn("HOEHE");
				assertEquals(12.34, model.getValueAt(0, height));

				model.setValue(12.346, 0, height);
				// The save runs in a transaction of the context; the callback returns null since
				// there is no result to pass back.
				ViewContexts.applyInTransaction(ctx, dataSource -> {
					model.save(false);
					return null;
				});
				// 12.346 m is 1234.6 cm, which is stored as 1235.
				assertEquals(1235, database.jdbc().queryForObject("select HOEHE from T_MP where MP_NR=1", Integer.class));
			} finally {
				ctx.destroy();
			}
		}
	}
}
