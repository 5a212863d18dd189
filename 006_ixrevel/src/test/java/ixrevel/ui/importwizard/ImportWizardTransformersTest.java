/*
 * Builds column transformers from import settings held in a Properties object and checks what they
 * return. Type transformers come from the keys "type<n>" and their sub-keys. They parse text into
 * numbers or dates and give null for text they cannot read. Value transformers come from
 * "transform<n>" and either evaluate a formula on the value or look it up in a dictionary that a
 * loader supplies by id. Each test fills the per-instance properties, asks for the transformer of
 * a column index, and checks both the values it gives and the label its toString returns.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ixrevel.util.map.MatchMap;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections4.Transformer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The column transformers the import wizard builds from its settings: types ("type&lt;n&gt;") and
 * value transformations ("transform&lt;n&gt;"), on good and bad values.
 */
class ImportWizardTransformersTest {

	/**
	 * Default locale captured when the class loads, so restoreLocale can put it back after all
	 * tests have run.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	/** The date patterns are read with the calendar of the locale. */
	@BeforeAll
	static void germanLocale() {
		// Set once for the whole class; the number and date assertions below assume this locale is
		// in force when the transformers are made and used.
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	/**
	 * A new instance per test method under the default JUnit lifecycle, so the settings of one
	 * test do not reach another.
	 */
	private final Properties properties = new Properties();

	@Test
	void typeTransformersParseNumbersAndDatesAndGiveNullForBadValues() {
		properties.setProperty("type0", "N");
		properties.setProperty("type0.N.grouping", ".");
		properties.setProperty("type0.N.decimal", ",");
		properties.setProperty("type1", "D");
		properties.setProperty("type1.D", "dd.MM.yyyy");
		properties.setProperty("type3", "S");

		Transformer<Object, ?> number = ImportWizardTransformers.makeColumnTypeTransformer(properties, 0);
		// Surrounding blanks are dropped, and with "." as grouping and "," as decimal, " 1.234,5 "
		// reads as 1234.5.
		assertEquals(1234.5, ((Number) number.transform(" 1.234,5 ")).doubleValue());
		assertNull(number.transform("viel"));
		assertEquals("Numerisch", number.toString());

		Transformer<Object, ?> date = ImportWizardTransformers.makeColumnTypeTransformer(properties, 1);
		// The expected value is midnight of 24 December 2020 in the default time zone, the instant
		// the pattern dd.MM.yyyy gives for "24.12.2020".
		assertEquals(new GregorianCalendar(2020, Calendar.DECEMBER, 24).getTime(), date.transform("24.12.2020"));
		assertNull(date.transform("Heiligabend"));
		assertEquals("dd.MM.yyyy", date.toString());

		// Column 2 has no type key, so no transformer is made. Column 3, with type "S", gets the
		// shared pass-through instance itself, checked by identity.
		assertNull(ImportWizardTransformers.makeColumnTypeTransformer(properties, 2));
		assertSame(TypeWizardPanel.PASS_THROUGH_TRANSFORMER, ImportWizardTransformers.makeColumnTypeTransformer(properties, 3));
	}

	@Test
	void valueTransformersApplyFormulasAndDictionaries() {
		properties.setProperty("transform0", "E");
		properties.setProperty("transform0.E", "x * 2");
		properties.setProperty("transform1", "E");
		properties.setProperty("transform1.E", "x +");
		properties.setProperty("transform2", "D");
		properties.setProperty("transform2.D", "7");
		properties.setProperty("transform3", "D");
		properties.setProperty("transform4", "D");
		properties.setProperty("transform4.D", "8");
		// Resolves only id "7", to a one-entry dictionary. Any other id, such as the "8" of column
		// 4, yields null.
		DictionaryLoader<Object, Object> loader = id -> "7".equals(id) ? new Dictionary<>() {
			@Override
			public String getID() {
				return "7";
			}

			@Override
			public String getTitle() {
				return "Himmelsrichtung";
			}

			@Override
			public Map<Object, Object> getMap() {
				return Map.of("N", "Nord");
			}
		} : null;

		Transformer<Object, Object> formula = ImportWizardTransformers.makeColumnValueTransformer(properties, 0, loader);
		// 21 * 2 gives 42; the label is the formula text itself.
		assertEquals(42, formula.transform(21));
		assertEquals("x * 2", formula.toString());

		// A formula that does not compile passes values through.
		Transformer<Object, Object> broken = ImportWizardTransformers.makeColumnValueTransformer(properties, 1, loader);
		assertEquals("21", broken.transform("21"));
		assertEquals("(Formelfehler)", broken.toString());

		Transformer<Object, Object> dictionary = ImportWizardTransformers.makeColumnValueTransformer(properties, 2, loader);
		assertEquals("Nord", dictionary.transform("N"));
		// A key missing from the dictionary maps to null, not to the input value.
		assertNull(dictionary.transform("X"));
		assertEquals("[Himmelsrichtung]", dictionary.toString());

		// Without a dictionary id every value stands for itself.
		assertEquals("X", ImportWizardTransformers.makeColumnValueTransformer(properties, 3, loader).transform("X"));
		// A dictionary that cannot be loaded is an error.
		assertThrows(NullPointerException.class, () -> ImportWizardTransformers.makeColumnValueTransformer(properties, 4, loader));
		// Column 5 has no transform key at all, so no value transformer is made.
		assertNull(ImportWizardTransformers.makeColumnValueTransformer(properties, 5, loader));
	}

	@Test
	void aDoubledPlusInARegexDictionaryKeyStandsForAPlusSign() {
		properties.setProperty("transform0", "D");
		properties.setProperty("transform0.D", "9");
		// The key "Ca2++" is matched as a pattern; with the doubled plus read as one literal plus,
		// it matches the input "Ca2+".
		MatchMap ions = new MatchMap();
		ions.put("Ca2++", "Calcium");
		DictionaryLoader<Object, Object> loader = id -> new Dictionary<>() {
			@Override
			public String getID() {
				return id;
			}

			@Override
			public String getTitle() {
				return "Ionen";
			}

			@Override
			public Map<Object, Object> getMap() {
				return ions;
			}
		};

		assertEquals("Calcium", ImportWizardTransformers.makeColumnValueTransformer(properties, 0, loader).transform("Ca2+"));
	}
}
