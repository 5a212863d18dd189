package xcnf.core.view.panel;

import java.util.EventListener;

/**
 * Is told when a view panel has been built.
 */
public interface ViewPanelListener extends EventListener {

    /**
     * Called once the panel is built; the event's source is that panel.
     */
    void viewPanelBuild(ViewPanelEvent event);
}
