package xcnf.core.view.link;

import javax.swing.Action;
import javax.swing.JTabbedPane;

import xcnf.core.view.panel.TabbedPane;
import xcnf.core.view.panel.ViewPanel;

/**
 * Base of the link controllers that switch the action or the tab of the link they are connected
 * to.
 */
public abstract class AbstractLinkController implements LinkController {

    /**
     * Switches the action or the tab of the controller it is made for, whichever the controller
     * has been connected to.
     */
    public static final class SimpleLinkControl implements LinkControl {
        /**
         * The fields of the controller are read at each call, so a later connect takes effect at
         * once.
         */
        private final AbstractLinkController controller;

        public SimpleLinkControl(AbstractLinkController controller) {
            this.controller = controller;
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Each connect sets only its own target, so after both connects both the action and
            // the tab are switched; with neither nothing happens.
            if (controller.action != null) {
                controller.action.setEnabled(enabled);
            }
            if (controller.tabbedPane != null) {
                // A tab index at or beyond the tab count, e.g. after tabs were removed, is
                // skipped, as is an absent tabbed pane.
                controller.tabbedPane.getTabbedPane()
                        .filter(tabbed -> controller.tabbedPaneIndex < tabbed.getTabCount())
                        .ifPresent(tabbed -> setTabEnabled(tabbed, controller.tabbedPaneIndex, enabled));
            }
        }

        private static void setTabEnabled(JTabbedPane tabbed, int index, boolean enabled) {
            tabbed.setEnabledAt(index, enabled);
        }
    }

    private ViewPanel controllingViewPanel;
    private LinkDesc linkDesc;
    private Action action;
    private TabbedPane tabbedPane;
    /**
     * -1 until the controller is connected to a tab.
     */
    private int tabbedPaneIndex = -1;

    @Override
    public void parseParams(String params) {
        // the plain controllers take no parameters besides their class name
    }

    @Override
    public void connect(ViewPanel master, LinkDesc linkDesc, Action action) {
        this.controllingViewPanel = master;
        this.linkDesc = linkDesc;
        this.action = action;
    }

    @Override
    public void connect(ViewPanel master, LinkDesc linkDesc, TabbedPane tabbedPane, int tabbedPaneIndex) {
        this.controllingViewPanel = master;
        this.linkDesc = linkDesc;
        this.tabbedPane = tabbedPane;
        this.tabbedPaneIndex = tabbedPaneIndex;
    }

    @Override
    public boolean isEnabling() {
        // The controllers of this base always enable and disable their links themselves.
        return true;
    }

    protected final ViewPanel getControllingViewPanel() {
        return controllingViewPanel;
    }

    protected final LinkDesc getLinkDesc() {
        return linkDesc;
    }

    /**
     * Enables or disables the link.
     */
    protected abstract void controlLink(boolean enable);
}
