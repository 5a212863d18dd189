package xcnf.core.view.panel.menu;

import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * Builds the context menu of a view panel from the configured entries.
 */
public final class ConfigurableContextMenuBuilder {

    private final List<ContextMenuEntry> entries;

    private ConfigurableContextMenuBuilder(List<ContextMenuEntry> entries) {
        this.entries = entries;
    }

    public static ConfigurableContextMenuBuilder newBuilder(ContextMenuEntry... entries) {
        // List.of copies the entries into an unmodifiable list and rejects null entries.
        return new ConfigurableContextMenuBuilder(List.of(entries));
    }

    /**
     * Adds the entries to the menu; separators stand only between items, never at the end.
     *
     * @return the given menu
     */
    public JPopupMenu buildContextMenu(JPopupMenu menuToFill, ActionProvider actionProvider) {
        // The number of items since the last separator. Separator adds a line only while this is
        // above zero.
        int recentEntryCount = 0;
        for (ContextMenuEntry entry : entries) {
            int componentsBefore = menuToFill.getComponentCount();
            // Example: with a count of 2, an entry that adds one item and returns 2 leaves the
            // count at 3.
            int returned = entry.addToMenu(menuToFill, actionProvider, recentEntryCount);
            // an entry that leaves the count unchanged is counted here by the items it added
            recentEntryCount = returned != recentEntryCount
                    ? returned
                    : recentEntryCount + menuToFill.getComponentCount() - componentsBefore;
        }
        // Separators are added before it is known whether later entries add items, so a trailing
        // one is removed here.
        int last = menuToFill.getComponentCount() - 1;
        if (last >= 0 && menuToFill.getComponent(last) instanceof JSeparator) {
            menuToFill.remove(last);
        }
        return menuToFill;
    }
}
