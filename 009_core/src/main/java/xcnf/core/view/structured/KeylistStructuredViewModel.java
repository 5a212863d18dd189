package xcnf.core.view.structured;

import xcnf.core.context.ViewContext;

/**
 * The model of a structured view whose types are read from a keylist (see
 * {@link KeylistTypeTree}); model parameters {@code TYPE_COLUMN TYPE_CODE : KEYLIST_TREE_PARAMS}.
 */
public class KeylistStructuredViewModel extends AbstractStructuredViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * Used when the model is created by the name of its class.
     */
    public KeylistStructuredViewModel() {
        super();
    }

    public KeylistStructuredViewModel(ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    protected TypeTree createTypeTree(String params) {
        // The tree gets the part of the parameters after the colon. getTypeTree builds it later
        // with the view context.
        TypeTree tree = new KeylistTypeTree();
        tree.parseParams(params);
        return tree;
    }
}
