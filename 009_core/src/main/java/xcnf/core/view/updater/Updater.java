package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * Takes part in saving a view: it may change the rows before they are stored, act on the stored
 * rows within the transaction, and act after the commit. An updater is named in UPDATER of
 * XCNF_VIEW by its class name followed by its parameters.
 */
public interface Updater {

    /**
     * @param params the text of UPDATER, starting with the class name.
     */
    void parseParams(String params);

    /**
     * Called before the rows of the model are stored.
     *
     * @throws UpdaterException to abort the saving.
     */
    void updateBeforeStore(ViewModel viewModel) throws UpdaterException;

    /**
     * Called after the rows of the model were stored, before the commit.
     *
     * @throws UpdaterException to abort the saving; the transaction is rolled back.
     */
    void updateAfterStore(ViewModel viewModel) throws UpdaterException;

    /**
     * Called after the commit.
     *
     * @throws UpdaterException if the work after the commit fails.
     */
    void updateAfterCommit(ViewModel viewModel) throws UpdaterException;
}
