package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * An {@link Updater} that leaves the rows as they are at every step; subclasses override the steps
 * they take part in.
 */
public class UpdaterAdapter implements Updater {

    /**
     * Takes no parameters.
     */
    @Override
    public void parseParams(final String params) {
        // no parameters
    }

    /**
     * Doing nothing leaves the rows unchanged and never aborts the saving.
     */
    @Override
    public void updateBeforeStore(final ViewModel viewModel) throws UpdaterException {
        // nothing to do before the store
    }

    /**
     * Throws nothing, so the transaction is not rolled back from here.
     */
    @Override
    public void updateAfterStore(final ViewModel viewModel) throws UpdaterException {
        // nothing to do after the store
    }

    /**
     * Nothing is done after the commit.
     */
    @Override
    public void updateAfterCommit(final ViewModel viewModel) throws UpdaterException {
        // nothing to do after the commit
    }
}
