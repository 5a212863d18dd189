package xcnf.core.view.form.builder;

/**
 * Told when the marked cells of the mask builder's form change.
 */
interface RdSelListener {

    /**
     * Called after each click that marks, once the tables' selection has been updated.
     */
    void selectionChanged();
}
