/*
 * Hidden key column that refers to another column reading the same database column of the same
 * table.
 */
package xcnf.core.view.column;

/**
 * Descriptor of date key column.
 */
public final class ColumnDescDateKey extends ColumnDescDate {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	private int myKeyIndex = -1;

	@Override
	public boolean isHiddenKey() {
		return true;
	}

	@Override
	public int getKeyIndex(final AbstractColumnDesc[] columnDescs) {
		if (myKeyIndex == -1) {
			for (int k = 0; k < columnDescs.length; k++) {
				if (k != columnIndex && tableSyn.equals(columnDescs[k].tableSyn)
						&& dbColumn.equals(columnDescs[k].dbColumn)) {
					myKeyIndex = k;
					break;
				}
			}
		}
		return myKeyIndex;
	}
}
