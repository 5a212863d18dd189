package xcnf.core.view.column.value;

import java.util.Objects;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * A cell value together with the column description that stores, formats and sorts it; used in
 * columns whose cells come from different columns.
 */
public final class ValueAdapter {

	private final AbstractColumnDesc columnDesc;

	private Object value;

	public ValueAdapter(final AbstractColumnDesc columnDesc, final Object value) {
		// The column description is required; the value may be null.
		this.columnDesc = Objects.requireNonNull(columnDesc);
		this.value = value;
	}

	public AbstractColumnDesc getColumnDesc() {
		return columnDesc;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(final Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Formatted by the column, and a null result shows as empty text.
		return Objects.toString(columnDesc.formatValue(value), "");
	}
}
