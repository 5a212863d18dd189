package xcnf.core.view.importer.wizard;

import ixrevel.io.DataFormatContext;

import xcnf.core.view.model.ViewModel;

/**
 * The context of the output data formats that write imported data objects into a view model.
 */
public interface ViewDataFormatContext extends DataFormatContext {

    /**
     * @return the view model written to
     */
    ViewModel getViewModel();
}
