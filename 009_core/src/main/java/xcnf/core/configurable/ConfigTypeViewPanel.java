package xcnf.core.configurable;

import xcnf.core.view.panel.ViewPanel;

/**
 * The kind of View panel objects: the panel of a view.
 */
public final class ConfigTypeViewPanel extends AbstractConfigType<ViewPanel> {

    public ConfigTypeViewPanel() {
        // Specifications of this kind must name a ViewPanel class.
        super(ViewPanel.class, "View panel", "The class and configuration of the panel of a view.");
    }
}
