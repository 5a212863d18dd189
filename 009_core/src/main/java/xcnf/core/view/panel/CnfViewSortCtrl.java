package xcnf.core.view.panel;

import xcnf.core.view.model.SortGridColumnModel;
import xcnf.core.view.model.ViewModel;

/**
 * The configuration of the sort order of a view whose columns may be sorted by their special
 * order: the special order can only be chosen for the columns the view model offers it for.
 */
public class CnfViewSortCtrl extends CnfViewSort {

    /**
     * @see CnfViewSort#CnfViewSort(ViewModel, ViewModel, int, String)
     */
    public CnfViewSortCtrl(ViewModel viewModel, ViewModel sortGridModel, int level, String viewName) {
        super(viewModel, sortGridModel, level, viewName);
        // Only a SortGridColumnModel is given the view model, so it can tell which columns offer
        // the special order. Any other grid is used unchanged.
        if (sortGridModel instanceof SortGridColumnModel sortGrid) {
            sortGrid.setModel(viewModel);
        }
    }
}
