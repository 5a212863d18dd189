package xcnf.core.view;

/**
 * A part of the user interface that shows and edits the data of a view and takes part in saving
 * it.
 */
public interface Viewlet {

    /**
     * The answer to the question whether changed data is saved.
     */
    enum SaveType {
        /** nothing was changed */
        NONE,
        /** the changes were saved */
        SAVE,
        /** the changes were discarded and the data read again */
        REFRESH,
        /** the action that asked is cancelled, the changes stay */
        CANCEL
    }

    /**
     * Asks the user, if data was changed, whether to save it.
     *
     * @param reload whether the data is read again when the changes are discarded.
     * @return the answer.
     */
    SaveType checkForSave(boolean reload);

    /**
     * Called after the changes were committed.
     */
    void afterCommit();
}
