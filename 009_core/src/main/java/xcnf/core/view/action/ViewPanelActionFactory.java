package xcnf.core.view.action;

import javax.swing.Action;

import xcnf.core.view.panel.ViewPanel;

/**
 * Creates the action of a button of a form for a view panel.
 */
@FunctionalInterface
public interface ViewPanelActionFactory {

    /**
     * @param viewPanel the panel the action works on.
     * @param params the parameters of the button.
     * @return the action.
     */
    Action createAction(ViewPanel viewPanel, String params);
}
