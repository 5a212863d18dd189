package xcnf.core.view.importer.wizard;

import ixrevel.io.DataFormatContext;

import xcnf.core.view.model.ViewModel;

/**
 * The data format context of a view model; its only property is the {@link DataFormatContext#SIZE
 * size}, the number of rows of the model.
 */
public final class DefaultViewDataFormatContext extends AbstractViewDataFormatContext {

    public DefaultViewDataFormatContext(final ViewModel viewModel) {
        super(viewModel);
    }

    @Override
    public Object getDataFormatProperty(final String propertyName) {
        // Any other property name, null included, gives null; the row count is read at each call,
        // so it follows later rows.
        return SIZE.equals(propertyName) ? Integer.valueOf(getViewModel().getRowCount()) : null;
    }
}
