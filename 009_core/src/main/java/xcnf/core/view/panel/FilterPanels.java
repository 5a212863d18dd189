package xcnf.core.view.panel;

import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * Operations on all filters of a filter panel.
 */
public final class FilterPanels {

    private FilterPanels() {
    }

    /**
     * Switches every filter of the panel off.
     */
    public static void deactivateAnyFilter(SimpleFilterPanel filterPanel) {
        // Every filter is switched off, active or not.
        for (AbstractFilter filter : filterPanel.getAllFilter()) {
            filter.setFilterStatus(false);
        }
    }

    /**
     * Sets every filter of the panel back to its initial state.
     */
    public static void resetAnyFilter(SimpleFilterPanel filterPanel) {
        // Every filter is reset, whatever its current state.
        for (AbstractFilter filter : filterPanel.getAllFilter()) {
            filter.reset();
        }
    }
}
