package xcnf.core.view;

import xcnf.core.context.ViewContext;

/**
 * The view modifier of the detail models of a deep copy or delete: the modifier of the link, and
 * the detail view is neither selected first nor limited in its rows, since all details of the
 * master rows have to be copied or deleted.
 */
public final class CopyDeleteModifier extends SimpleViewDescModifier {

    /**
     * @param params the view modifier of the link, may be {@code null}.
     */
    public CopyDeleteModifier(final String params) {
        super(params);
    }

    @Override
    public void modifyViewDesc(final ViewContext ctx, final ViewDesc viewDesc) {
        // The link's modifier runs first, so the settings below always override it: no first-row
        // selection, no row maximum (-1) and no question whether to read on (0).
        super.modifyViewDesc(ctx, viewDesc);
        viewDesc.setSelectFirst(false);
        viewDesc.setSelectMax(-1);
        viewDesc.setSelectInterval(0);
    }
}
