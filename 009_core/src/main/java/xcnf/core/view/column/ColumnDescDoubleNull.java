/*
 * Stores a numeric zero as null and hands every other value, including non-numbers, to the double
 * column's storing.
 */
package xcnf.core.view.column;

/**
 * Double column storing the value 0 as NULL.
 */
public final class ColumnDescDoubleNull extends ColumnDescDouble {

	private static final long serialVersionUID = 1L;

	@Override
	public String storeValue(final Object value) {
		if (value instanceof Number number && number.doubleValue() == 0.0) {
			// -0.0 equals 0.0 here, so it also becomes null.
			return "null";
		}
		return super.storeValue(value);
	}
}
