package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

/**
 * A factory of output data formats into a view model.
 */
public abstract class AbstractViewOutputDataFormatFactory implements ViewOutputDataFormatFactory {

    private final ViewModel viewModel;

    protected AbstractViewOutputDataFormatFactory(final ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * getViewModel is final, so every subclass reports the model given to this constructor.
     */
    @Override
    public final ViewModel getViewModel() {
        return viewModel;
    }
}
