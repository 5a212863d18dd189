package xcnf.core.view.xde.export;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Says what an XDE export writes of a view: all columns but the ignored ones, and the detail
 * views of those links that have a configuration of their own (named by the link name), each
 * again with its columns and links.
 */
public final class ExportConfig {

    private final String name;
    /**
     * Insertion ordered, and a name added twice is kept once.
     */
    private final Set<String> ignoreColumns = new LinkedHashSet<>();
    private final Map<String, ExportConfig> links = new LinkedHashMap<>();

    /**
     * @param name the name of the view, or for a linked configuration the name of the link
     */
    public ExportConfig(final String name) {
        this.name = name;
    }

    /**
     * @param name see {@link #ExportConfig(String)}
     * @param ignoreColumns the columns not to export
     */
    public ExportConfig(final String name, final String[] ignoreColumns) {
        this(name);
        addIgnoreColumns(ignoreColumns);
    }

    public String getName() {
        return name;
    }

    public void addIgnoreColumns(final String... columnNames) {
        // The array must not be null; the two-argument constructor passes its array here
        // unchanged.
        ignoreColumns.addAll(Arrays.asList(columnNames));
    }

    /**
     * Adds the configurations of links; a configuration for the same link name replaces the one
     * before.
     */
    public void addLinks(final ExportConfig... linkConfigs) {
        for (ExportConfig linkConfig : linkConfigs) {
            // Keyed by the linked configuration's own name, so it must be built with the link
            // name; a later one for the same link replaces the earlier.
            links.put(linkConfig.getName(), linkConfig);
        }
    }

    /**
     * @return whether the column is written
     */
    public boolean isExportColumn(final String columnName) {
        // Exact, case-sensitive match of the column name; every column not listed is written.
        return !ignoreColumns.contains(columnName);
    }

    /**
     * @return the configuration of the link, or null if the link isn't exported
     */
    public ExportConfig getLinkExportConfig(final String linkName) {
        // Only links added through addLinks are exported, with their own configuration.
        return links.get(linkName);
    }

    @Override
    public String toString() {
        return "ExportConfig[" + name + ", ignore " + ignoreColumns + ", links " + links.values() + "]";
    }
}
