package xcnf.core.view.importer.wizard;

import ixrevel.io.OutputDataFormatFactory;

import xcnf.core.view.model.ViewModel;

/**
 * Creates the output data format through which the import wizard writes into a view.
 */
public interface ViewOutputDataFormatFactory extends OutputDataFormatFactory {

    /**
     * @return the view model imported into
     */
    ViewModel getViewModel();
}
