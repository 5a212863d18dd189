/*
 * Takes the actions of the view panel's detail buttons whose link is marked for the context menu,
 * and adds each one as an item to a plain menu or to a popup. The popup variant raises the running
 * item count by the number of actions added. If no links match, the count is unchanged.
 */
package xcnf.core.view.panel.menu;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.ViewPanel;

/**
 * One item for each link of the view that is marked for the context menu; the item opens the
 * detail like the link's button.
 */
public final class LinkEntries implements ContextMenuEntry {

    private static final LinkEntries INSTANCE = new LinkEntries();

    private LinkEntries() {
    }

    public static LinkEntries of() {
        return INSTANCE;
    }

    private static List<Action> linkActions(ActionProvider actionProvider) {
        List<Action> actions = new ArrayList<>();
        ViewPanel viewPanel = actionProvider.getViewPanel();
        LinkDesc[] linkDescs = viewPanel.getLinkDescs();
        JButton[] buttons = viewPanel.getDetailButtons();
        // If either array is null, the list comes back empty and nothing is added to the menu.
        if (linkDescs == null || buttons == null) {
            return actions;
        }
        // Links and buttons are paired by index, and the loop stops at the shorter array. With 3
        // links and 2 buttons, the third link is skipped. Null buttons and buttons without an
        // action are skipped as well.
        for (int i = 0; i < linkDescs.length && i < buttons.length; i++) {
            if (linkDescs[i].contextMenu && buttons[i] != null && buttons[i].getAction() != null) {
                actions.add(buttons[i].getAction());
            }
        }
        return actions;
    }

    @Override
    public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
        linkActions(actionProvider).forEach(menuToAddTo::add);
    }

    @Override
    public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
        List<Action> actions = linkActions(actionProvider);
        actions.forEach(menuToAddTo::add);
        return recentEntryCount + actions.size();
    }
}
