package xcnf.core.view.form.builder;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The action of a button of a form ({@code b}, {@code a} names its class and parameters): it acts
 * on the panel whose rows the form shows.
 */
public abstract class AbstractButtonAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /** The parameters given after the class. */
    protected String myParams;

    /**
     * Transient: the panel is not serialized with the action and is null after deserialization
     * until init runs again.
     */
    private transient ViewPanel viewPanel;
    private JButton button;

    /**
     * Binds the action to its button.
     *
     * @param viewPanel the panel whose rows the form shows
     * @param button the button
     * @param label the text of the button, null for none
     * @param icon the icon of the button, null for none
     * @param mode what the form is built for
     */
    public void init(ViewPanel viewPanel, JButton button, String label, Icon icon, DataPanel.Mode mode) {
        this.viewPanel = viewPanel;
        this.button = button;
        // Label and icon are set as Action properties, so a button bound to this action shows
        // them; null leaves it without text or icon.
        putValue(Action.NAME, label);
        putValue(Action.SMALL_ICON, icon);
    }

    /** Takes the parameters given after the class. */
    public void parseParams(String params) {
        // Kept as the raw string; subclasses read myParams themselves.
        myParams = params;
    }

    public final ViewPanel getViewPanel() {
        return viewPanel;
    }

    /** The model of the panel, null before {@link #init}. */
    public final ViewModel getViewModel() {
        return viewPanel == null ? null : viewPanel.getViewModel();
    }

    public final JButton getButton() {
        return button;
    }
}
