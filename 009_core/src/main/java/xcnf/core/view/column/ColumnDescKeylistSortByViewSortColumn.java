/*
 * Sorts a keylist column by the value in the keylist view's sort column rather than by the key.
 * When the view model is set, the sort column's name is resolved to an index in the keylist model.
 * getValueForSort then looks up the key's row and returns that row's value in that column.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import xcnf.core.view.model.ViewModel;

/**
 * ColumnDesc, where the sort column of the keylist's view is used for sorting
 *
 */
public final class ColumnDescKeylistSortByViewSortColumn extends ColumnDescKeylist {

    private static final long serialVersionUID = 1;

    /**
     * -1 means no sort column, so keys are sorted as they are. It stays -1 until setViewModel runs
     * or when the view names no sort column.
     */
    private int sortColumnIndex = -1;

    @Override
    public void setViewModel(ViewModel viewModel) {
        super.setViewModel(viewModel);
        initSortColumnIndex();
    }

    private void initSortColumnIndex() {
        String sortColumn = getKeylist().getModel().getViewDesc().getSortColumn();
        if (Strings.isNullOrEmpty(sortColumn)) {
            return;
        }
        sortColumnIndex = getKeylist().getModel().findColumn(sortColumn);
    }

    @Override
    public Object getValueForSort(int rowIndex, Object key) {
        if (sortColumnIndex == -1) {
            return key;
        }
        // For a key whose keylist row is 4, this returns the keylist model's value at row 4 in the
        // sort column.
        return getKeylist().getModel().getValueAt(getKeylist().getRow(key), sortColumnIndex);
    }
}
