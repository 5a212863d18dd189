/*
 * Column of Long values built on the decimal column. It reports Long as its class, edits with a
 * LongEditor and passes check only for exact-numeric SQL types. Loaded values go through
 * loadLongValueOf, and text is parsed with Long.valueOf.
 */
package xcnf.core.view.column;

import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.LongEditor;

public class ColumnDescLong extends ColumnDescDecimal {

	private static final long serialVersionUID = 1L;

	public ColumnDescLong() {
		this(null);
	}

	public ColumnDescLong(String columnName) {
		super(columnName);
	}

	@Override
	public final Class<Long> getColumnClass() {
		return Long.class;
	}

	@Override
	public Editor<?> newEditor() {
		return Editors.initalizeEditor(getViewContext(), new LongEditor(), null);
	}

	@Override
	public boolean check() {
		return JDBCTypes.isExactNumeric(sqlType);
	}

	@Override
	public Long loadValue(Object value) {
		return value == null ? null : loadLongValueOf(value);
	}

	@Override
	public Long parseValue(Object value) {
		// The value must be a String holding a whole number; anything else throws
		// ClassCastException or NumberFormatException.
		return Long.valueOf((String) value);
	}

}
