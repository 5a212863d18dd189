package xcnf.core.view.panel.buttonbar;

import javax.swing.JButton;

import xcnf.core.view.panel.StdFunc;

/**
 * Keeps the buttons made for the actions of a view panel, so the panel can update them.
 */
public interface ButtonRegistry {

    /**
     * Records the button made for the action type, so the panel can update it later.
     */
    void registerButtonForActionType(StdFunc.ActionType actionType, JButton button);
}
