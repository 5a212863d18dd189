package xcnf.core.view.link;

import javax.swing.Action;

import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * Controls whether a link of a view panel can be followed: it is configured by the link's
 * controller string, connected to the button action or the tab of the link and started once.
 */
public interface LinkController {

    /**
     * @param params the controller string of the link; the first word is the class name
     */
    void parseParams(String params);

    /** Connects the controller to the action that opens the link. */
    void connect(ViewPanel master, LinkDesc linkDesc, Action action);

    /** Connects the controller to the tab that shows the link. */
    void connect(ViewPanel master, LinkDesc linkDesc, TabbedPane tabbedPane, int tabbedPaneIndex);

    /**
     * Starts the control; the link gets its state for the current selection at once.
     */
    default void start() {
        // The default checks once; the state doesn't follow later changes of the selection.
        control();
    }

    /**
     * @return true if this controller enables and disables the link itself
     */
    boolean isEnabling();

    /** Sets the state of the link for the current selection of the master. */
    void control();
}
