package xcnf.core.configurable;

import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * The kind of Command panel objects: the command panel of a view.
 */
public final class ConfigTypeAbstractCmdPanel extends AbstractConfigType<AbstractCmdPanel> {

    /**
     * A command panel specification must name a subclass of AbstractCmdPanel.
     */
    public ConfigTypeAbstractCmdPanel() {
        super(AbstractCmdPanel.class, "Command panel", "The class and configuration of the command panel of a view.");
    }
}
