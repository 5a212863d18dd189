/*
 * Registers the keylist ITEM_NAMES over the ITEMS view, keyed by ID with NAME as text, before
 * logging in. The tests then check lookups in both directions, misses, a combo box field refreshed
 * after a new row, the keylist behind an editor spec, and the DataType keylist, whose filtered
 * model hides entries that its lookups still resolve.
 */
package xcnf.core.keylist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.NoSuchElementException;
import java.util.stream.IntStream;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.column.field.ComboBoxKeylistField;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A keylist loads the rows of its view (ITEMS: 1 Brunnen, 2 Quelle, 3 Pegel) and maps keys to their
 * texts and back.
 */
class KeylistTest {

	private XcnfTestDatabase database;
	private ViewContext ctx;

	@BeforeEach
	void login() throws Exception {
		database = new XcnfTestDatabase();
		// The keylist is inserted before login, and each test then obtains it by name through
		// ViewContexts.getKeylist.
		database.jdbc().update("insert into XCNF_KEYLIST(KEYLIST_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN)values('ITEM_NAMES','ITEMS','ID','NAME')");
		ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	@Test
	void keylistLoadsItsTableAndMapsKeysToTextsAndBack() {
		final Keylist<Integer, String> keylist = ViewContexts.getKeylist(ctx, "ITEM_NAMES");

		assertEquals(3, keylist.getModel().getRowCount());
		assertEquals("Quelle", keylist.getValue(2));
		assertEquals(Integer.valueOf(3), keylist.getKey("Pegel"));
		// getRow gives the zero-based model row: key 2 is Quelle, which is the second row.
		assertEquals(1, keylist.getRow(2));
		assertTrue(keylist.containsKey(1));
		// integral keys are found whatever their number type
		assertEquals("Pegel", keylist.getValue(3L));
		assertEquals(0, keylist.getRow((short) 1));
	}

	@Test
	void unknownKeysTextsAndKeylistsAreNotFound() {
		final Keylist<Integer, String> keylist = ViewContexts.getKeylist(ctx, "ITEM_NAMES");

		assertNull(keylist.getValue(4));
		assertNull(keylist.getKey("Bohrung"));
		// Misses give null or -1 rather than an exception; only an unknown keylist name throws.
		assertEquals(-1, keylist.getRow(null));
		assertFalse(keylist.containsKey(8));
		assertThrows(NoSuchElementException.class, () -> ViewContexts.getKeylist(ctx, "UNKNOWN"));
	}

	@Test
	void aComboBoxFieldSelectsAnEntryAddedToItsKeylistAfterItWasBuilt() throws Exception {
		final Keylist<Integer, String> keylist = ViewContexts.getKeylist(ctx, "ITEM_NAMES");
		final ComboBoxKeylistField<Integer, String> field = new ComboBoxKeylistField<>(keylist, false, false, false, null);
		// The field was built before row 4 existed. reload refreshes the keylist and
		// filterComboBox then refreshes the combo entries, and both must run, in that order,
		// before key 4 can be selected.
		database.jdbc().update("insert into T_ITEM values(4,'Bohrung',1)");
		keylist.reload();
		field.filterComboBox();

		final JComboBox<Keylist.Entry<Integer, String>> comboBox = field.getComponent();
		comboBox.setSelectedItem(field.keyToEntryItem(4));
		assertEquals("Bohrung", Keylist.Entries.toText((Keylist.Entry<?, ?>) comboBox.getSelectedItem()));
	}

	@Test
	void anEditorWithASelectKeylistEditsWithItsBaseKeylist() {
		final KeylistEditor<?> editor = new KeylistEditor<>();
		// The editor must use the keylist named before the braces for its lookups.
		editor.getEditor(ctx, "ITEM_NAMES {ITEM_CHOICE} : ID NR");

		assertEquals("ITEM_NAMES", editor.getKeylist().getKeylistName());
		assertEquals("Quelle", editor.getKeylist().getValue(2));
	}

	@Test
	void invalidEntriesAreHiddenFromTheModelButStillTranslated() {
		final DataType dataTypes = new DataType("SLI_DataType");
		dataTypes.init();

		final FilterModel model = dataTypes.getModel();
		// The filtered model has fewer rows than the base model. Id 30 is hidden from it, yet
		// getValue(30) still resolves.
		assertTrue(model.getRowCount() < dataTypes.getBaseModel().getRowCount());
		assertTrue(IntStream.range(0, model.getRowCount()).noneMatch(row -> Integer.valueOf(30).equals(model.getValueAt(row, 0))));
		assertEquals("RoundedDouble", dataTypes.getValue(30));
		assertEquals("Integer", dataTypes.getValue(1));
	}

	@Test
	void eachDataTypeIsFoundByItsOwnId() {
		// No init call is made here: getKey and getValue already work on a fresh DataType, and
		// each name maps back to itself.
		final DataType dataTypes = new DataType("SLI_DataType");

		assertEquals("DateGroup", dataTypes.getValue(dataTypes.getKey("DateGroup")));
		assertEquals("KeylistLongLovSel", dataTypes.getValue(dataTypes.getKey("KeylistLongLovSel")));
	}
}
