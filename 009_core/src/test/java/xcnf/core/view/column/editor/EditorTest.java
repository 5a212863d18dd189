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

import org.junit.jupiter.api.Test;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * A text, a number and a date editor commit a typed value and refuse a malformed one (run under
 * a display).
 */
class EditorTest {

	private static final int NAME = 0;
	private static final int NR = 1;
	private static final int DATUM = 2;

	private static SimpleFilterModel model() {
		final ColumnDescString name = new ColumnDescString("NAME");
		name.setDataSize(5);
		final ColumnDescInteger nr = new ColumnDescInteger("NR");
		nr.setDataPrecision(4);
		final AbstractColumnDesc[] columnDescs = { name, nr, new ColumnDescDate("DATUM") };
		for (int i = 0; i < columnDescs.length; i++) {
			columnDescs[i].columnIndex = i;
			columnDescs[i].editable = 2;
			columnDescs[i].writeable = 1;
		}
		final SimpleFilterModel model = new SimpleFilterModel();
		model.preInit();
		model.setColumnDesc(null, columnDescs);
		model.init(1);
		model.configure();
		return model;
	}

	private static JTextComponent open(final AbstractEditor<?> editor, final SimpleFilterModel model, final Object value,
			final int column) {
		return (JTextComponent) editor.getMaskCellEditorComponent(model, value, false, 0, column);
	}

	/**
	 * Stops the editing and returns the value the editor hands to its listeners, as a mask field
	 * or table takes it.
	 */
	private static Object commit(final AbstractEditor<?> editor) {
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
		assertTrue(editor.stopCellEditing());
		editor.removeCellEditorListener(listener);
		return stopped[0];
	}

	@Test
	void textEditorCommitsTypedTextAndRefusesTooLongText() {
		final SimpleFilterModel model = model();
		final TextEditor<EditField> editor = Editors.createTextEditor(null, null);

		JTextComponent field = open(editor, model, "alt", NAME);
		assertEquals("alt", field.getText());
		field.setText("neu");
		assertEquals("neu", commit(editor));

		field = open(editor, model, "alt", NAME);
		field.setText("zu lang");
		assertEquals("Maximale Länge von 5 überschritten!", editor.checkValue());
	}

	@Test
	void numberEditorCommitsTypedNumberAndRefusesMalformedNumber() {
		final SimpleFilterModel model = model();
		final IntegerEditor editor = Editors.initalizeEditor(null, new IntegerEditor(), null);

		JTextComponent field = open(editor, model, 7, NR);
		assertEquals("7", field.getText());
		field.setText("123");
		assertEquals(123, commit(editor));

		field = open(editor, model, 7, NR);
		field.setText("12a");
		assertEquals("7", field.getText(), "letters can't be typed");
		field.setText("1,2,3");
		assertEquals("Kein gültiger Wert", editor.checkValue());
		field.setText("12345");
		assertNotNull(editor.checkValue());
	}

	@Test
	void dateEditorCommitsTypedDateAndRefusesImpossibleDate() {
		final SimpleFilterModel model = model();
		final DateEditor editor = Editors.initalizeEditor(null, new DateEditor(), null);

		JTextComponent field = open(editor, model, new GregorianCalendar(2023, Calendar.DECEMBER, 24, 13, 45).getTime(), DATUM);
		assertEquals("24.12.2023 13:45:00", field.getText());
		field.setText("1.2.2024 08:30");
		assertNull(editor.checkValue());
		assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 1, 8, 30).getTime(), commit(editor),
				"the column holds dates");

		field = open(editor, model, null, DATUM);
		field.setText("30.02.2024");
		assertEquals("ungültiges Datum", editor.checkValue());
	}
}
