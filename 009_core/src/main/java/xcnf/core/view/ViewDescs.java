package xcnf.core.view;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.panel.StdFunc;

/**
 * Helpers about view descriptions: titles, function locations and the functions a view offers.
 */
public final class ViewDescs {

    private ViewDescs() {
    }

    /**
     * @param location the location setting of a function, e.g. {@link ViewDesc#getInsertButton()}.
     * @return whether the function has a button on the panel (bit 1).
     */
    public static boolean isPanelButtonLocation(final int location) {
        // The bits combine: 3 puts a function on the panel and in the menu, 0 in neither.
        return (location & 1) != 0;
    }

    /**
     * @param location the location setting of a function, e.g. {@link ViewDesc#getInsertButton()}.
     * @return whether the function is in the menu (bit 2).
     */
    public static boolean isMenuButtonLocation(final int location) {
        // Tested apart from bit 1, so a location of 2 gives a menu entry without a panel button.
        return (location & 2) != 0;
    }

    /**
     * @return the title of the view with the properties of the context filled in; the view name
     *         if it has no title.
     */
    public static String getViewTitle(final ViewContext ctx, final ViewDesc viewDesc) {
        return getResolvedTitle(ctx, viewDesc, viewDesc.getViewTitle());
    }

    /**
     * @return the short title of the view with the properties of the context filled in; the title
     *         if it has no short title.
     */
    public static String getShortTitle(final ViewContext ctx, final ViewDesc viewDesc) {
        final String shortTitle = viewDesc.getShortTitle();
        // Without a short title the full title is used, which itself falls back to the view name.
        return shortTitle == null ? getViewTitle(ctx, viewDesc) : getResolvedTitle(ctx, viewDesc, shortTitle);
    }

    /**
     * @param title a title of the view, may contain placeholders "${property}" of the context.
     * @return the title with the properties filled in; the view name if the title is {@code null}.
     */
    public static String getResolvedTitle(final ViewContext ctx, final ViewDesc viewDesc, final String title) {
        if (title == null) {
            return viewDesc.getViewName();
        }
        // Without a context the "${property}" placeholders stay in the title as written.
        return ctx == null ? title : ViewContexts.expandProperty(ctx, title);
    }

    /**
     * Offers functions in the view: on panel and in menu, with the rights they need.
     */
    public static void enableActionsForView(final ViewDesc viewDesc, final StdFunc.ActionType... actionTypes) {
        // An empty list changes nothing; action types not given keep their state.
        for (StdFunc.ActionType actionType : actionTypes) {
            viewDesc.setActionAvailable(actionType, true);
        }
    }

    /**
     * Takes functions out of the view.
     */
    public static void disableActionsForView(final ViewDesc viewDesc, final StdFunc.ActionType... actionTypes) {
        for (StdFunc.ActionType actionType : actionTypes) {
            viewDesc.setActionAvailable(actionType, false);
        }
    }
}
