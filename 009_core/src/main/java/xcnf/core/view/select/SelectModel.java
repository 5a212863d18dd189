package xcnf.core.view.select;

import xcnf.core.view.model.ViewModel;

/**
 * The model the select masks edit: the criteria of the columns and selectors of a view.
 */
public interface SelectModel extends GeneralSelectModel {

    /** The view model whose rows are selected. */
    ViewModel getViewModel();

    void confirm();
}
