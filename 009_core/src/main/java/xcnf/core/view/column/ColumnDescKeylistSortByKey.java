package xcnf.core.view.column;

/**
 * ColumnDesc, where the keylist key is always used for sorting
 *
 */
public final class ColumnDescKeylistSortByKey extends ColumnDescKeylist {

    private static final long serialVersionUID = 1;

    @Override
    public Object getValueForSort(int rowIndex, Object value) {
        // The raw key is sorted, with no display text.
        return value;
    }
}
