/*
 * Drives the editors of the view EDIT's columns the way a mask field does. open puts a value into
 * the editor's text component for row 0, the test types into that component, and commit stops the
 * editing and catches the value the editor hands its listeners. checkValue returns a message for
 * refused input and null for a good one. The column sizes set in login bound what can be typed,
 * and the German locale fixes the date and number formats.
 */
package xcnf.core.view.column.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import xcnf.core.GermanLocale;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XcnfTestDatabase;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.TestViews;

/**
 * The editors of a text, a number and a date column of the view EDIT, as its column descriptions
 * make them, commit a typed value and refuse a malformed one (run under a display).
 */
@ExtendWith(GermanLocale.class)
class EditorTest {

	private XcnfTestDatabase database;
	private ViewContext ctx;
	private ViewModel model;

	@BeforeEach
	void login() throws Exception {
		database = new XcnfTestDatabase();
		database.jdbc().execute("create table T_EDIT(NR integer primary key, NAME varchar(5), DATUM timestamp)");
		TestViews.addView(database.jdbc(), "EDIT", "select NR,NAME,DATUM from T_EDIT", "NR", new String[] {"NR", "Integer", "4", "1"},
				new String[] {"NAME", "String", "12", "0"}, new String[] {"DATUM", "Date", "93", "0"});
		// Precision 4 for NR and size 5 for NAME are the limits that the refusals of five-digit
		// numbers and seven-character text rely on; both are set before login and model
		// generation.
		database.jdbc().update("update XCNF_COLUMN set DATA_PRECISION=4 where VIEW_NAME='EDIT' and COLUMN_NAME='NR'");
		database.jdbc().update("update XCNF_COLUMN set DATA_SIZE=5 where VIEW_NAME='EDIT' and COLUMN_NAME='NAME'");
		ctx = XLogin.doLogin(XcnfTestDatabase.APPLICATION, XcnfTestDatabase.USER, XcnfTestDatabase.PASSWORD);
		model = ViewModelGenerators.generateViewModel(ctx, "EDIT");
		// The inserted row 0 is the row every editor below is opened on.
		model.insertRow();
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	/** @return the editor of the column, as a mask field or a table cell takes it */
	private AbstractEditor<?> editor(final String column) {
		return (AbstractEditor<?>) model.getColumnDesc(model.findColumn(column)).getEditor();
	}

	private JTextComponent open(final AbstractEditor<?> editor, final Object value, final String column) {
		// The component is cast to a text component, which each tested editor returns for the
		// mask.
		return (JTextComponent) editor.getMaskCellEditorComponent(model, value, false, 0, model.findColumn(column));
	}

	/**
	 * Stops the editing and returns the value the editor hands to its listeners, as a mask field
	 * or table takes it.
	 */
	private static Object commit(final AbstractEditor<?> editor) {
		// A one-element array lets the anonymous listener hand its result out; 'cancelled' marks a
		// cancel so it can't pass for a committed value.
		final Object[] stopped = new Object[1];
		final CellEditorListener listener = new CellEditorListener() {

			@Override
			public void editingStopped(final ChangeEvent event) {
				stopped[0] = editor.getCellEditorValue();
			}

			@Override
			public void editingCanceled(final ChangeEvent event) {
				stopped[0] = "cancelled";
			}
		};
		editor.addCellEditorListener(listener);
		// stopCellEditing must accept the value, or the test fails before reading it.
		assertTrue(editor.stopCellEditing());
		// Removing the listener keeps it from recording a later commit of the same editor.
		editor.removeCellEditorListener(listener);
		return stopped[0];
	}

	@Test
	void textEditorCommitsTypedTextAndRefusesTooLongText() {
		final AbstractEditor<?> editor = editor("NAME");

		JTextComponent field = open(editor, "alt", "NAME");
		assertEquals("alt", field.getText());
		// The blanks around the text are trimmed on commit.
		field.setText(" neu ");
		assertEquals("neu", commit(editor));

		field = open(editor, "alt", "NAME");
		// Seven characters exceed the size of 5, so the field keeps its old text and the commit
		// returns it.
		field.setText("zu lang");
		assertEquals("alt", field.getText(), "text longer than the column can't be typed");
		assertEquals("alt", commit(editor));
	}

	@Test
	void numberEditorCommitsTypedNumberAndRefusesMalformedNumber() {
		final AbstractEditor<?> editor = editor("NR");

		JTextComponent field = open(editor, 7, "NR");
		assertEquals("7", field.getText());
		field.setText("123");
		assertEquals(123, commit(editor));

		field = open(editor, 7, "NR");
		// A letter is kept out while typing, and the field keeps its old number.
		field.setText("12a");
		assertEquals("7", field.getText(), "letters can't be typed");
		// A list of numbers is refused by checkValue with its message, and five digits exceed the
		// precision of 4.
		field.setText("1,2,3");
		assertEquals("Kein gültiger Wert", editor.checkValue());
		field.setText("12345");
		assertNotNull(editor.checkValue());
	}

	@Test
	void dateEditorCommitsTypedDateAndRefusesImpossibleDate() {
		final AbstractEditor<?> editor = editor("DATUM");

		JTextComponent field = open(editor, new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45).getTime(), "DATUM");
		// The date column shows seconds as well, yet the input below without seconds is accepted.
		assertEquals("24.12.2023 13:45:00", field.getText());
		field.setText("1.2.2024 08:30");
		assertNull(editor.checkValue());
		// Committing yields a Date for 08:30, not the typed text.
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 1, 8, 30).getTime(), commit(editor),
				"the column holds dates");

		// Opened empty, a day that the month doesn't have is reported as an invalid date.
		field = open(editor, null, "DATUM");
		field.setText("30.02.2024");
		assertEquals("ungültiges Datum", editor.checkValue());
	}
}
