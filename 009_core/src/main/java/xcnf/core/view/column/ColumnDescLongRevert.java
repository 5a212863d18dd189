/*
 * Long column whose check returns false whatever its SQL type.
 */
package xcnf.core.view.column;

/**
 * not checked
 */
public final class ColumnDescLongRevert extends ColumnDescLong {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean check() {
		return false;
	}

}
