/*
 * Hands the actions and icons of one SimpleViewPanel to its menus and button bars by delegating
 * each request to that panel, with a null action turned into an empty Optional.
 */
package xcnf.core.view.panel;

import java.awt.Color;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.Icon;

import xcnf.core.view.panel.menu.ActionProvider;

/**
 * Provides the actions and icons of a {@link SimpleViewPanel} to its menus and button bars.
 */
final class ViewPanelActionProvider implements ActionProvider {

    private final SimpleViewPanel viewPanel;

    ViewPanelActionProvider(SimpleViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public Optional<Action> getAction(StdFunc.ActionType actionType) {
        return Optional.ofNullable(viewPanel.getAction(actionType));
    }

    @Override
    public Optional<Action> getButtonAction(StdFunc.ActionType actionType) {
        // A button triggers the same action as its menu entry, so a type without action is empty
        // here too.
        return getAction(actionType);
    }

    @Override
    public Optional<Icon> getActionIcon(StdFunc.ActionType actionType, int iconSize, Color iconColor) {
        return viewPanel.getIcon(actionType, iconSize, iconColor);
    }

    @Override
    public ViewPanel getViewPanel() {
        return viewPanel;
    }
}
