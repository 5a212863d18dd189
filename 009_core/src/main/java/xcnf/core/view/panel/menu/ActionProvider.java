package xcnf.core.view.panel.menu;

import java.awt.Color;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.Icon;

import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/**
 * Hands the actions of a view panel to the entries of its context menu and button bars.
 */
public interface ActionProvider {

    /** The panel's action of the given type, empty if the panel has none. */
    Optional<Action> getAction(StdFunc.ActionType actionType);

    /** The action a button of the given type triggers, empty if the panel has none. */
    Optional<Action> getButtonAction(StdFunc.ActionType actionType);

    /** The symbol of the action in the given size and colour. */
    Optional<Icon> getActionIcon(StdFunc.ActionType actionType, int iconSize, Color iconColor);

    /** The panel whose actions are provided. */
    ViewPanel getViewPanel();
}
