/*
 * Groups entries into a titled sub menu that is built anew on each call. Each entry adds itself to
 * a fresh JMenu, and the sub menu is kept only if it ends up with at least one component. In a
 * popup it counts as a single item toward the running count, however many items it holds.
 */
package xcnf.core.view.panel.menu;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * A sub menu of the given title holding the given entries; it is left out if none of them adds an
 * item.
 */
public final class SubMenuEntry implements ContextMenuEntry {

    private final String title;
    private final List<ContextMenuEntry> entries;

    private SubMenuEntry(String title, List<ContextMenuEntry> entries) {
        this.title = title;
        this.entries = entries;
    }

    /**
     * List.of makes an unmodifiable list of the given entries and throws NullPointerException if
     * any entry is null.
     */
    public static SubMenuEntry of(String title, ContextMenuEntry... entries) {
        return new SubMenuEntry(title, List.of(entries));
    }

    private JMenu buildMenu(ActionProvider actionProvider) {
        JMenu subMenu = new JMenu(title);
        // Entries get the JMenu variant, so a Separator among them checks the sub menu's own last
        // component rather than a popup count.
        for (ContextMenuEntry entry : entries) {
            entry.addToMenu(subMenu, actionProvider);
        }
        return subMenu;
    }

    @Override
    public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
        JMenu subMenu = buildMenu(actionProvider);
        if (subMenu.getMenuComponentCount() > 0) {
            menuToAddTo.add(subMenu);
        }
    }

    @Override
    public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
        JMenu subMenu = buildMenu(actionProvider);
        if (subMenu.getMenuComponentCount() == 0) {
            return recentEntryCount;
        }
        menuToAddTo.add(subMenu);
        return recentEntryCount + 1;
    }
}
