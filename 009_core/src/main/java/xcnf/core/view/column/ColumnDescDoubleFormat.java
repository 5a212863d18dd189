package xcnf.core.view.column;

/**
 * Double column shown in the decimal format given as type parameter, e.g. "0.00". Kept for
 * configurations of former versions; ColumnDescDouble takes the format the same way.
 */
public final class ColumnDescDoubleFormat extends ColumnDescDouble {

	private static final long serialVersionUID = 1L;

	/**
	 * A column without format shows two fraction digits.
	 */
	@Override
	public void parseParams() {
		if (typeParams == null || typeParams.isBlank()) {
			// The format is set before super.parseParams, which reads typeParams.
			typeParams = "0.00";
		}
		super.parseParams();
	}
}
