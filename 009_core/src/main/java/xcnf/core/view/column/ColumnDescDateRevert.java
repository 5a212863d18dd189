package xcnf.core.view.column;

/**
 * Descriptor of date column whose values are loaded as initial values.
 */
public final class ColumnDescDateRevert extends ColumnDescDate {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Returns false, so this descriptor never passes the type check.
	 */
	@Override
	public boolean check() {
		return false;
	}

	@Override
	public Object loadValue(final Object value) {
		return loadInitialValue(value);
	}
}
