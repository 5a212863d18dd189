package xcnf.core.view.column;

/**
 * Descriptor of double column whose values are loaded as initial values.
 */
public final class ColumnDescDoubleRevert extends ColumnDescDouble {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean check() {
		// Returns false, so this descriptor never passes the type check.
		return false;
	}

	@Override
	public Object loadValue(final Object value) {
		// Values are always parsed as initial-value strings.
		return loadInitialValue(value);
	}
}
