package xcnf.core.view.panel.menu;

import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

/**
 * Makes the actions of the entries a view adds to its context menu (view property "menu").
 */
public interface MenuEntryFactory {

    /**
     * The panel whose context menu receives the entries.
     */
    void setViewPanel(ViewPanel viewPanel);

    void setParams(String params);

    /** The action of the entry with the given label. */
    Action getAction(String label);
}
