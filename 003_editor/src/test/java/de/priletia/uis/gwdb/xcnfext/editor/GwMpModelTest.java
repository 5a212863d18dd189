/*
 * Builds two linked views with EditorTestDatabase: locations over T_MO, and measuring points over
 * T_MP with GwMpModel as model class. The points model is opened along the link MP from the
 * locations model, given both master rows and refreshed, then asked which cells may be edited.
 * Location 1 has topology 2 and location 2 topology 1, so LANGNAME differs between the two points
 * while BEMERKUNG does not.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * The measuring points of a location, opened along the link from the location: the columns that
 * the topology controls may be edited only for the topologies 2 and 4 of the location.
 */
class GwMpModelTest {

	@Test
	void controlledColumnsAreEditableOnlyUnderATopologyThatAllowsIt() throws Exception {
		try (EditorTestDatabase database = new EditorTestDatabase()) {
			database.jdbc().execute("create table T_MO(MO_NR integer primary key, MO_TOPOLOGIE_NR integer)");
			database.jdbc().execute("create table T_MP(MP_NR integer primary key, MO_NR integer, LANGNAME varchar(40), BEMERKUNG varchar(40))");
			database.jdbc().update("insert into T_MO values(1,2),(2,1)");
			database.jdbc().update("insert into T_MP values(10,1,'Pegel A','frei'),(20,2,'Pegel B','frei')");
			database.addView("GW_MO_TEST", "select MO_NR,MO_TOPOLOGIE_NR from T_MO", "MO_NR", null, null,
					new Object[] { "MO_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "MO_TOPOLOGIE_NR", "Integer", Types.INTEGER, 0 });
			database.addView("GW_MP_TEST", "select MP_NR,MO_NR,LANGNAME,BEMERKUNG from T_MP", "MP_NR", GwMpModel.class, null,
					new Object[] { "MP_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "MO_NR", "Integer", Types.INTEGER, 0 },
					new Object[] { "LANGNAME", "String", Types.VARCHAR, 0 }, new Object[] { "BEMERKUNG", "String", Types.VARCHAR, 0 });
			database.addLink("GW_MO_TEST", "MP", "GW_MP_TEST", "MO_NR");
			ViewContext ctx = database.login();
			try {
				ViewModel locations = ViewModelGenerators.generateViewModel(ctx, "GW_MO_TEST");
				// Generating from the locations model by link name makes the points a detail model
				// over MO_NR; its class comes from the MODEL_PARAMS that addView wrote.
				ViewModel points = ViewModelGenerators.generateViewModel(ctx, locations, "MP");
				assertInstanceOf(GwMpModel.class, points);
				// Both locations become master rows, so the refresh loads one point for each.
				points.setMasterRows(new int[] { 0, 1 });
				points.refresh();
				assertEquals(2, points.getRowCount());
				int name = points.findColumn("LANGNAME");
				int remark = points.findColumn("BEMERKUNG");
				// The query fixes no row order, so the point of Pegel A, whose location has
				// topology 2, is found by its value.
				int underTopology2 = "Pegel A".equals(points.getValueAt(0, name)) ? 0 : 1;

				assertTrue(points.isCellEditable(underTopology2, name));
				// The other point lies under topology 1, where LANGNAME is locked but BEMERKUNG
				// stays editable.
				assertFalse(points.isCellEditable(1 - underTopology2, name));
				assertTrue(points.isCellEditable(1 - underTopology2, remark));
			} finally {
				ctx.destroy();
			}
		}
	}
}
