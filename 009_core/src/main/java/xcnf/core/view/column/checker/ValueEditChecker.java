package xcnf.core.view.column.checker;

import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Allows editing a cell only in the rows where another column holds a given value. Parameters:
 * the column name and the value as text; without a value the other column must be empty.
 */
public final class ValueEditChecker implements LegacyEditChecker {

	private String columnName;

	private String value;

	@Override
	public void setParams(final String params) {
		if (params == null || params.isBlank()) {
			throw new IllegalArgumentException("missing column name");
		}
		// Splits at the first blanks only, so the value may hold blanks: "kind a b" compares
		// column "kind" with "a b".
		final String[] parts = params.trim().split("\\s+", 2);
		columnName = parts[0];
		value = parts.length > 1 ? parts[1] : null;
	}

	@Override
	public int getEditable(final ViewContext ctx, final DataModel model, final int row, final int column) {
		final int otherColumn = model.findColumn(columnName);
		if (otherColumn == -1) {
			throw new IllegalStateException("can't find column " + columnName);
		}
		final Object otherValue = model.getValueAt(row, otherColumn);
		// Compares the text form of the other value. It returns editable (2) or not (0), never
		// new-rows-only (1).
		final boolean matches = value == null ? otherValue == null : Objects.equals(value, Objects.toString(otherValue, null));
		return matches ? 2 : 0;
	}
}
