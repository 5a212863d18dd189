package xcnf.core.view.panel.menu;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.panel.StdFunc;

/**
 * The item that opens the cross table of the view; it is shown only where cross tables are
 * switched on in the settings and the view has the action.
 */
public final class CrossTableMenu implements ContextMenuEntry {

    /**
     * The entry is stateless, so one shared instance serves every menu.
     */
    private static final CrossTableMenu INSTANCE = new CrossTableMenu();

    private CrossTableMenu() {
    }

    public static CrossTableMenu of() {
        return INSTANCE;
    }

    private static boolean isShown() {
        // Read on every build, so a changed setting shows in the next menu.
        return XCNFSettings.getInstance().isCrossTable();
    }

    @Override
    public void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider) {
        if (isShown()) {
            actionProvider.getAction(StdFunc.ActionType.CROSS_TABLE).ifPresent(menuToAddTo::add);
        }
    }

    @Override
    public int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount) {
        if (!isShown()) {
            // The unchanged count makes the builder count the added components itself, which are
            // none here.
            return recentEntryCount;
        }
        return actionProvider.getAction(StdFunc.ActionType.CROSS_TABLE)
                .map(action -> {
                    menuToAddTo.add(action);
                    return recentEntryCount + 1;
                })
                .orElse(recentEntryCount);
    }
}
