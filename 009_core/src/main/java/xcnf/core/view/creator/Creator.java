package xcnf.core.view.creator;

import javax.swing.Icon;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.panel.ViewPanel;

/**
 * Creates new rows of a view: from outside in a frame of its own, or in an open view panel. A
 * creator is named in CREATOR of XCNF_VIEW by its class name followed by its parameters.
 */
public interface Creator {

    /**
     * Thrown when a creator cannot open its view for the new row.
     */
    class CreatorException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Only wraps a cause; the message comes from the cause, as the Exception(Throwable)
         * constructor takes it.
         */
        public CreatorException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * @param params the parameters following the class name, may be {@code null}.
     */
    void parseParams(String params);

    /**
     * Opens the view in a frame of its own and starts a new row in it.
     *
     * @param context the context.
     * @param viewName the name of the view.
     * @param icon the icon of the frame, may be {@code null}.
     * @param viewMod changes the view description, may be {@code null}.
     * @throws CreatorException if the view cannot be opened.
     */
    void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod) throws CreatorException;

    /**
     * Starts a new row in an open view panel.
     */
    void create(ViewPanel panel);

    /**
     * @return whether the user may bypass the creator and insert a plain row (with the control
     *         key).
     */
    boolean mayIgnore();
}
