package xcnf.core.view.link;

/**
 * Switches the control element of a link (its action or its tab) on and off.
 */
public interface LinkControl {

    /**
     * true enables the link's action or tab, false disables it.
     */
    void setEnabled(boolean enabled);
}
