/*
 * Joins a series view and a measured-value view through a master-detail link. The value view names
 * NextMondayValueGenerator as the init type of its date column. The detail model follows a chosen
 * master row after a refresh, and a row inserted there takes its date from the generator. Series 1
 * is of type 2 and series 2 of type 3, and each holds one value dated 6 March 2024.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Types;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * New measured values of a series get the Monday after the week of the row before them as their
 * date, if the series is of the types 2 or 4.
 */
class NextMondayValueGeneratorTest {

	/**
	 * Turns the java.util.Date in the cell into a calendar day in the system zone, so the
	 * comparison with a LocalDate ignores the time part.
	 */
	private static LocalDate dateOf(Object value) {
		return ((Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Test
	void newRowGetsTheMondayAfterThePreviousRowOnlyForSeriesOfTypes2And4() throws Exception {
		try (EditorTestDatabase database = new EditorTestDatabase()) {
			database.jdbc().execute("create table T_MRK(MRK_NR integer primary key, MESSWERTTYP_NR integer)");
			database.jdbc().execute("create table T_MW(MW_NR integer primary key, MRK_NR integer, DATUM timestamp)");
			database.jdbc().update("insert into T_MRK values(1,2),(2,3)");
			database.jdbc().update("insert into T_MW values(100,1,timestamp '2024-03-06 00:00:00'),(200,2,timestamp '2024-03-06 00:00:00')");
			database.addView("GW_MRK_TEST", "select MRK_NR,MESSWERTTYP_NR from T_MRK", "MRK_NR", null, null,
					new Object[] { "MRK_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "MESSWERTTYP_NR", "Integer", Types.INTEGER, 0 });
			database.addView("GW_MW_TEST", "select MW_NR,MRK_NR,DATUM from T_MW", "MW_NR", null, null,
					new Object[] { "MW_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "MRK_NR", "Integer", Types.INTEGER, 0 },
					new Object[] { "DATUM", "Date", Types.TIMESTAMP, 0, NextMondayValueGenerator.class.getName() });
			database.addLink("GW_MRK_TEST", "MW", "GW_MW_TEST", "MRK_NR");
			ViewContext ctx = database.login();
			try {
				ViewModel series = ViewModelGenerators.generateViewModel(ctx, "GW_MRK_TEST");
				ViewModel values = ViewModelGenerators.generateViewModel(ctx, series, "MW");
				int date = values.findColumn("DATUM");

				// The master row is chosen first, and refresh then loads that series' values, so
				// the new row has a row before it.
				values.setMasterRow(0);
				values.refresh();
				int row = values.insertRow();
				// 6 March 2024 is a Wednesday, and the Monday after its week is 11 March.
				assertEquals(LocalDate.of(2024, 3, 11), dateOf(values.getValueAt(row, date)));

				values.setMasterRow(1);
				values.refresh();
				row = values.insertRow();
				// Series 2 is of type 3, so the generator leaves the date empty.
				assertNull(values.getValueAt(row, date));
			} finally {
				ctx.destroy();
			}
		}
	}
}
