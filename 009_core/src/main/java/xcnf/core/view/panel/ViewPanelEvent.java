package xcnf.core.view.panel;

import java.util.EventObject;

/**
 * Event of a {@link ViewPanel}; its source is the panel.
 */
public class ViewPanelEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    /**
     * EventObject rejects a null source with IllegalArgumentException.
     */
    public ViewPanelEvent(ViewPanel source) {
        super(source);
    }
}
