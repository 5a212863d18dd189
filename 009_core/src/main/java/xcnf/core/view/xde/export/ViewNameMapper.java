package xcnf.core.view.xde.export;

import java.util.Map;

import xcnf.core.report.helper.ViewTableModel;

/**
 * Gives the name under which a view is written to an XDE export; views without a mapping keep
 * their own name.
 */
final class ViewNameMapper {

    private final Map<String, String> mapping;

    /**
     * @param mapping view name to exported name, may be null
     */
    ViewNameMapper(final Map<String, String> mapping) {
        // A null mapping acts as an empty one, so every view keeps its name.
        this.mapping = mapping == null ? Map.of() : mapping;
    }

    String mapViewName(final String viewName) {
        // Exact name match, e.g. with {A=B}, A gives B and C gives C.
        return mapping.getOrDefault(viewName, viewName);
    }

    String getViewNameFor(final ViewTableModel model) {
        return mapViewName(model.getViewName());
    }
}
