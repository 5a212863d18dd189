package xcnf.core.view.panel;

import xcnf.core.view.model.ViewModel;

/**
 * The configuration of the sort order of a view: its grid lays out the columns sorted by (see
 * {@link xcnf.core.view.model.GridColumnModel.Type#SORT}); collapsed it gives the sort columns in
 * the order they are applied.
 */
public class CnfViewSort extends CnfView {

    /**
     * @param viewModel the model of the view
     * @param sortGridModel the sort grid of the columns
     * @param level FILTER_VALUE of the tabs
     * @param viewName the view whose tabs are configured, null if only the grid is used
     */
    public CnfViewSort(ViewModel viewModel, ViewModel sortGridModel, int level, String viewName) {
        // The sort configuration never works on select masks, so a mask placement built here uses
        // MASK_PANE and MASK_POSITION.
        super(viewName, viewModel, sortGridModel, level, false);
    }
}
