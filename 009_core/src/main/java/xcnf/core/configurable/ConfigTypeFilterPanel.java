package xcnf.core.configurable;

import java.util.Optional;

import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The kind of filter panel objects; a filter panel is created with its view panel as runtime
 * context.
 */
public final class ConfigTypeFilterPanel extends AbstractConfigType<FilterPanel> {

    public ConfigTypeFilterPanel() {
        super(FilterPanel.class, "Filter panel", "The class and configuration of the filter panel of a view.");
    }

    /**
     * @param viewPanel the panel the filter panel belongs to
     * @param params the parameters of the XCNF table
     * @return the configured filter panel, empty if the parameters are no configurable specification
     * @throws ConfigTypeException if the panel can't be created
     */
    public static Optional<FilterPanel> initFrom(final ViewPanel viewPanel, final String params) {
        // A new kind is made on each call. The view panel is the runtime context, and its view
        // context supplies the factory.
        return new ConfigTypeFilterPanel().instantiate(viewPanel, viewPanel.getViewContext(), params);
    }
}
