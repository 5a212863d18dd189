/*
 * Hidden Long key column that searches the other columns for its partner and caches the partner's
 * index once found.
 */
package xcnf.core.view.column;

/**
 * looks for a column with same tableSynonym and dbColumnName
 */
public final class ColumnDescLongKey extends ColumnDescLong {

	private static final long serialVersionUID = 1L;

	private int myKeyIndex = -1;

	@Override
	public boolean isHiddenKey() {
		return true;
	}

	@Override
	public int getKeyIndex(AbstractColumnDesc[] columnDescs) {
		// -1 marks "not found yet". If no column matches, the search runs again on every call and
		// -1 is returned.
		if (myKeyIndex == -1) {
			for (int k = 0; k < columnDescs.length; k++) {
				if (k != columnIndex) {
					if (tableSyn.equals(columnDescs[k].tableSyn) && dbColumn.equals(columnDescs[k].dbColumn)) {
						myKeyIndex = k;
						break;
					}
				}
			}
		}
		return myKeyIndex;
	}
}
