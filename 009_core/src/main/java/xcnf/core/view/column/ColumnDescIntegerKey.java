package xcnf.core.view.column;

/**
 * Speziell für Xcnf angelegtes, verstecktes Feld, welches als Array-Index dient fuer Foreign-Table mit Typ integer
 *
 */
public final class ColumnDescIntegerKey extends ColumnDescInteger {

    private static final long serialVersionUID = 1;

    /**
     * ist das Feld verborgen
     *
     * @return true für Keyfelder
     */
    @Override
    public boolean isHiddenKey() {
        return true;
    }

    /**
     * -1 means the index is not yet computed. The first match is cached and never recomputed, so a
     * later change to columnDescs is not seen.
     */
    private int myKeyIndex = -1;

    /**
     * liefert den Index des ColumnDesc mit gleichem ForeignTableName und gleichem ColumnName
     *
     * @param columnDescs alle ColumnDescs
     * @return index
     */
    @Override
    public int getKeyIndex(AbstractColumnDesc[] columnDescs) {
        if (myKeyIndex == -1) {
            for (int k = 0; k < columnDescs.length; k++) {
                // The column skips itself and looks for another column with the same tableSyn and
                // dbColumn.
                if ((k != columnIndex) && tableSyn.equals(columnDescs[k].tableSyn) && dbColumn.equals(columnDescs[k].dbColumn)) {
                    myKeyIndex = k;
                    break;
                }
            }
        }
        return myKeyIndex;
    }
}
