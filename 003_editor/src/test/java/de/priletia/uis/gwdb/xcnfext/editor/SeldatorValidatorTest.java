/*
 * Each test gets a fresh database with one site row and two views over it. GW_MST_TEST names
 * GwMstModel as its model class and GwMstValidator as its validator; GW_DOK_TEST names only
 * GwDokValidator. The validator is taken from the generated model and called per row, and after an
 * INVALID result getMessage gives its text. Stored values pass, and only values set through the
 * model are checked.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.sql.Types;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.validator.Validator;
import xcnf.core.view.validator.Validator.ValidationResult;

/**
 * The validators of the GW views, as the views name them in VALIDATOR, on models of the types
 * that the views configure in MODEL_PARAMS.
 */
class SeldatorValidatorTest {

	private EditorTestDatabase database;
	private ViewContext ctx;

	@BeforeEach
	void login() throws Exception {
		// A new database per test keeps one test's edits out of the next.
		database = new EditorTestDatabase();
		database.jdbc().execute("create table T_MST(MO_NR integer primary key, LANGNAME varchar(80), RECHTSWERT double, HOCHWERT double)");
		database.jdbc().update("insert into T_MST values(1,'Brunnen Nord',3500000,5400000)");
		database.addView("GW_MST_TEST", "select MO_NR,LANGNAME,RECHTSWERT,HOCHWERT from T_MST", "MO_NR",
				GwMstModel.class, GwMstValidator.class.getName(),
				new Object[] { "MO_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "LANGNAME", "String", Types.VARCHAR, 0 },
				new Object[] { "RECHTSWERT", "Double", Types.DOUBLE, 0 }, new Object[] { "HOCHWERT", "Double", Types.DOUBLE, 0 });
		database.addView("GW_DOK_TEST", "select MO_NR,LANGNAME from T_MST", "MO_NR", null, GwDokValidator.class.getName(),
				new Object[] { "MO_NR", "Integer", Types.INTEGER, 1 }, new Object[] { "LANGNAME", "String", Types.VARCHAR, 0 });
		ctx = database.login();
	}

	@AfterEach
	void logout() throws Exception {
		// The context is destroyed before the database it was opened on is closed.
		ctx.destroy();
		database.close();
	}

	@Test
	void coordinatesAreCheckedAgainstTheDefaultRangeOnceTheUserEditsThem() throws Exception {
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "GW_MST_TEST");
		assertInstanceOf(GwMstModel.class, model);
		Validator validator = model.getValidator();
		int rw = model.findColumn("RECHTSWERT");

		// the stored Gauss-Krueger value lies outside the UTM range, but nobody edited it
		assertEquals(ValidationResult.SUCCESS, validator.validate(model, 0));

		// 50000 lies outside the accepted easting range, so the edited row turns INVALID and the
		// message names the easting.
		model.setValue(50000d, 0, rw);
		assertEquals(ValidationResult.INVALID, validator.validate(model, 0));
		assertEquals("Koordinaten-Angaben ungültig: Rechtswert ", validator.getMessage());

		// 500000 lies inside the range, so the same row passes again.
		model.setValue(500000d, 0, rw);
		assertEquals(ValidationResult.SUCCESS, validator.validate(model, 0));

		// A new row with only an easting has no northing, so the validator reports the coordinates
		// as incomplete rather than out of range.
		int row = model.insertRow();
		model.setValue(500000d, row, rw);
		assertEquals(ValidationResult.INVALID, validator.validate(model, row));
		assertEquals("Koordinaten-Angaben unvollständig.", validator.getMessage());
	}

	@Test
	void documentNameWithAForbiddenCharacterIsRefusedOnlyWhenEdited() throws Exception {
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, "GW_DOK_TEST");
		Validator validator = model.getValidator();
		int name = model.findColumn("LANGNAME");
		assertEquals(ValidationResult.SUCCESS, validator.validate(model, 0));

		// The slash is refused, while a hyphen in the same place is accepted.
		model.setValue("Bohrprofil 1/2", 0, name);
		assertEquals(ValidationResult.INVALID, validator.validate(model, 0));

		model.setValue("Bohrprofil 1-2", 0, name);
		assertEquals(ValidationResult.SUCCESS, validator.validate(model, 0));
	}
}
