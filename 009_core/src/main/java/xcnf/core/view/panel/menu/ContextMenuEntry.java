package xcnf.core.view.panel.menu;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * An entry of the context menu of a view panel, configured in
 * {@link xcnf.core.app.XCNFSettings#getContextMenuEntries()}.
 */
public interface ContextMenuEntry {

    /** Adds the entry to a sub menu. */
    void addToMenu(JMenu menuToAddTo, ActionProvider actionProvider);

    /**
     * Adds the entry to the popup menu.
     *
     * @param recentEntryCount number of items added since the last separator
     * @return the number of items since the last separator after this entry, or
     *         {@code recentEntryCount} unchanged if the entry leaves the counting to the caller
     */
    int addToMenu(JPopupMenu menuToAddTo, ActionProvider actionProvider, int recentEntryCount);
}
