package xcnf.core.view.panel;

import javax.swing.JButton;

import xcnf.core.view.panel.buttonbar.ButtonRegistry;

/**
 * Enters the buttons of the button bars into the button map of a {@link SimpleViewPanel}.
 */
final class SimpleViewPanelButtonRegistry implements ButtonRegistry {

    private final SimpleViewPanel viewPanel;

    SimpleViewPanelButtonRegistry(SimpleViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public void registerButtonForActionType(StdFunc.ActionType actionType, JButton button) {
        // A later button of the same action type replaces the earlier one in the map.
        viewPanel.menuButtons.put(actionType, button);
    }
}
