/*
 * Checks NegativeKeyValueGenerator in two ways. First it draws 1000 keys straight from its static
 * nextValue. Then it uses a view whose key column names the generator as its init type, so every
 * inserted row gets a key from it. In both ways every key must be below zero and no two keys may
 * be equal.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

class NegativeKeyValueGeneratorTest {

	@Test
	void nextValueGivesDistinctNegativeKeys() {
		Set<Long> keys = new HashSet<>();
		for (int i = 0; i < 1000; i++) {
			long key = NegativeKeyValueGenerator.nextValue();
			assertTrue(key < 0, "key " + key);
			keys.add(key);
		}
		// The set drops duplicates, so a size of 1000 means all 1000 drawn keys were distinct.
		assertEquals(1000, keys.size());
	}

	@Test
	void newRowsOfAViewWithTheGeneratorAsInitTypeGetNegativeKeys() throws Exception {
		try (EditorTestDatabase database = new EditorTestDatabase()) {
			database.jdbc().execute("create table T_AU(AUFTRAG_NR bigint primary key, TEXT varchar(40))");
			database.addView("GW_AU_TEST", "select AUFTRAG_NR,TEXT from T_AU", "AUFTRAG_NR", null, null,
					new Object[] { "AUFTRAG_NR", "Long", Types.BIGINT, 1, NegativeKeyValueGenerator.class.getName() },
					new Object[] { "TEXT", "String", Types.VARCHAR, 0 });
			ViewContext ctx = database.login();
			try {
				ViewModel model = ViewModelGenerators.generateViewModel(ctx, "GW_AU_TEST");
				int column = model.findColumn("AUFTRAG_NR");
				// insertRow returns the index of the new row, and the generator has already filled
				// that row's key column.
				Object first = model.getValueAt(model.insertRow(), column);
				Object second = model.getValueAt(model.insertRow(), column);
				assertTrue(((Long) first) < 0, "key " + first);
				assertTrue(((Long) second) < 0, "key " + second);
				// Two inserts in a row must not share a key, so each insert draws a fresh value.
				assertNotEquals(first, second);
			} finally {
				ctx.destroy();
			}
		}
	}
}
