/*
 * Builds a sub menu with one entry per expert level and adds it to a plain menu or to a popup, but
 * only when at least one entry was added to it. Both addToMenu variants build through buildMenu.
 * The popup variant also keeps the running count of items since the last separator, adding one for
 * the sub menu.
 */
package xcnf.core.view.panel.menu;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import xcnf.core.keylist.ExpertLevel;
import xcnf.core.view.panel.ViewPanels;

/**
 * The sub menu that switches the expert level of the view; its title shows the current level.
 */
public final class ExpertMenu implements ContextMenuEntry {

    private static final ExpertMenu INSTANCE = new ExpertMenu();

    private ExpertMenu() {
    }

    public static ExpertMenu of() {
        return INSTANCE;
    }

    /**
     * Each level's entry is added through ActionEntry against the same action provider. The title
     * then comes from the view's expert level bit mask. The callers drop the sub menu when its
     * component count is zero.
     */
    private static JMenu buildMenu(ActionProvider actionProvider) {
        JMenu expertMenu = new JMenu("Expert-Level");
        for (ExpertLevel.Level level : ExpertLevel.Level.values()) {
            ActionEntry.of(level.getActionType()).addToMenu(expertMenu, actionProvider);
        }
        ViewPanels.setMenuText(expertMenu,
                ExpertLevel.Level.forBitMask(actionProvider.getViewPanel().getViewDesc().getExpertLevel()));
        return expertMenu;
    }

    @Override
    public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
        JMenu expertMenu = buildMenu(actionProvider);
        if (expertMenu.getMenuComponentCount() > 0) {
            menuToAddTo.add(expertMenu);
        }
    }

    @Override
    public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
        JMenu expertMenu = buildMenu(actionProvider);
        if (expertMenu.getMenuComponentCount() == 0) {
            return recentEntryCount;
        }
        menuToAddTo.add(expertMenu);
        return recentEntryCount + 1;
    }
}
