package xcnf.core.view;

import java.sql.SQLException;

import javax.swing.JOptionPane;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Locks a view against changes while a condition holds, e.g. while another process works on its
 * data. It is named in the LOCKER property of the view by its class name followed by its
 * parameters: a query that yields a number, the view is locked when it is not 0. A locked view is
 * shown read only and the user is told so when opening it.
 */
public class ViewLocker implements ViewDescModifier {

    private String lockQuery;

    private boolean locked;

    private String viewTitle;

    /**
     * @param ctx the context.
     * @param params the query that tells whether the view is locked.
     * @throws IllegalArgumentException if no query is given.
     */
    public void parseParams(final ViewContext ctx, final String params) {
        if (params == null || params.isBlank()) {
            throw new IllegalArgumentException("view locker needs a query");
        }
        // The query is run again on each call of modifyViewDesc.
        lockQuery = params.trim();
    }

    /**
     * Asks the query and makes the view read only if it is locked.
     */
    @Override
    public void modifyViewDesc(final ViewContext ctx, final ViewDesc viewDesc) {
        try {
            // A query yielding no value counts as 0 and leaves the view unlocked; any other number
            // locks it.
            locked = SqlExecutor.selectOptionalValue(ctx, lockQuery, Integer.class).orElse(0) != 0;
        } catch (SQLException failure) {
            // A failed query stops the modification instead of opening the view as unlocked.
            throw new IllegalStateException("can't ask lock of view " + viewDesc.getViewName(), failure);
        }
        // The title is kept here because notifyUsr gets no view description.
        viewTitle = ViewDescs.getViewTitle(ctx, viewDesc);
        if (locked) {
            // This never makes a view editable; an unlocked view keeps its setting.
            viewDesc.setEditable(false);
        }
    }

    /**
     * Tells the user that the view is locked.
     *
     * @param ctx the context.
     * @return whether the user was told something.
     */
    public boolean notifyUsr(final ViewContext ctx) {
        // This is also false before modifyViewDesc has run.
        if (!locked) {
            return false;
        }
        JOptionPane.showMessageDialog(Global.getMainFrame(),
                "Die View '" + viewTitle + "' ist gesperrt und kann nur gelesen werden.",
                "Gesperrt", JOptionPane.INFORMATION_MESSAGE);
        return true;
    }
}
