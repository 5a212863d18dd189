package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import xcnf.core.view.model.filter.FilterModel;

/**
 * A keylist loads its table and maps keys to their texts and back.
 */
class KeylistTest {

	private static BuildinKeylist<Integer, String> colours() {
		final BuildinKeylist<Integer, String> keylist = new BuildinKeylist<>("FARBEN",
				new Object[][] { { 1, "rot" }, { 2, "grün" }, { 4, "blau" } });
		keylist.init();
		return keylist;
	}

	@Test
	void keylistLoadsItsTableAndMapsKeysToTextsAndBack() {
		final Keylist<Integer, String> keylist = colours();

		assertEquals(3, keylist.getModel().getRowCount());
		assertEquals("grün", keylist.getValue(2));
		assertEquals(Integer.valueOf(4), keylist.getKey("blau"));
		assertEquals(1, keylist.getRow(2));
		assertTrue(keylist.containsKey(1));
	}

	@Test
	void unknownKeysAndTextsAreNotFound() {
		final Keylist<Integer, String> keylist = colours();

		assertNull(keylist.getValue(3));
		assertNull(keylist.getKey("gelb"));
		assertEquals(-1, keylist.getRow(null));
		assertFalse(keylist.containsKey(8));
	}

	@Test
	void integralKeysAreFoundWhateverTheirNumberType() {
		final Keylist<Integer, String> keylist = colours();

		assertEquals("blau", keylist.getValue(4L));
		assertEquals(0, keylist.getRow((short) 1));
	}

	@Test
	void invalidEntriesAreHiddenFromTheModelButStillTranslated() {
		final DataType dataTypes = new DataType("SLI_DataType");
		dataTypes.init();

		final FilterModel model = dataTypes.getModel();
		assertTrue(model.getRowCount() < dataTypes.getBaseModel().getRowCount());
		assertTrue(IntStream.range(0, model.getRowCount()).noneMatch(row -> Integer.valueOf(30).equals(model.getValueAt(row, 0))));
		assertEquals("RoundedDouble", dataTypes.getValue(30));
		assertEquals("Integer", dataTypes.getValue(1));
	}

	@Test
	void exportFormatsNameTheFileExtensionWithoutBeingManaged() {
		assertEquals("xml", new ExportFormat(null).getValue(ExportFormat.XML));
	}
}
