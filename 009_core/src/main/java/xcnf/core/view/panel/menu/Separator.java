/*
 * Adds a separator only where it would follow an item. In a plain menu, that means the last
 * component exists and is not already a separator. In a popup, it means the running count of items
 * since the last separator is above zero.
 */
package xcnf.core.view.panel.menu;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * A separator line; it is left out where no item stands before it.
 */
public final class Separator implements ContextMenuEntry {

    private static final Separator INSTANCE = new Separator();

    private Separator() {
    }

    public static Separator of() {
        return INSTANCE;
    }

    @Override
    public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
        int count = menuToAddTo.getMenuComponentCount();
        if (count > 0 && !(menuToAddTo.getMenuComponent(count - 1) instanceof JSeparator)) {
            menuToAddTo.addSeparator();
        }
    }

    @Override
    public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
        if (recentEntryCount > 0) {
            menuToAddTo.addSeparator();
        }
        // Returns zero whether or not a separator was added, so a second separator right after
        // this one adds nothing.
        return 0;
    }
}
