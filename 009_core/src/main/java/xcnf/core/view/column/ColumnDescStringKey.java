/*
 * String column that always reports itself as a hidden key and finds the index of another column
 * bound to the same table and database column.
 */
package xcnf.core.view.column;

/**
 * A string column that is hidden in the {@link DataTable}.
 *
 */
public final class ColumnDescStringKey extends ColumnDescString {
  private static final long serialVersionUID = 1L;

  private int myKeyIndex = -1;


  @Override
  public boolean isHiddenKey() {
    return true;
  }

  @Override
  public int getKeyIndex(final AbstractColumnDesc[] cds) {
    // -1 means the index has not been found yet. The first match is cached, so later calls ignore
    // a different cds array. When nothing matches, the search runs again on every call.
    if (myKeyIndex == -1) {
      for (int k = 0; k < cds.length; k++) {
        if (k != columnIndex && tableSyn.equals(cds[k].tableSyn) &&
            dbColumn.equals(cds[k].dbColumn)) {
          myKeyIndex = k;
          break;
        }
      }
    }
    return myKeyIndex;
  }
}
