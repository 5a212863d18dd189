package xcnf.core.view.importer.wizard;

import xcnf.core.view.model.ViewModel;

/**
 * A data format context of a view model; subclasses give the data format properties.
 */
public abstract class AbstractViewDataFormatContext implements ViewDataFormatContext {

    private final ViewModel viewModel;

    protected AbstractViewDataFormatContext(final ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final ViewModel getViewModel() {
        return viewModel;
    }
}
