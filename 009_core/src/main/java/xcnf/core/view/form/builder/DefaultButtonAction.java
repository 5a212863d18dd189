package xcnf.core.view.form.builder;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import xcnf.core.view.panel.StdFunc;

/**
 * The standard action of a button: its parameters name a function of the panel
 * ({@link StdFunc.ActionType}, e.g. {@code INSERT}), which the button runs. Stands in for an
 * action whose class was not found and tells so when pressed.
 */
public class DefaultButtonAction extends AbstractButtonAction {

    private static final long serialVersionUID = 1L;

    private String unknownClass;

    /** Marks the action as stand-in for the class that was not found. */
    public void setUnknownClass(String className) {
        unknownClass = className;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (unknownClass != null) {
            JOptionPane.showMessageDialog(getButton(), "Die Aktion '" + unknownClass + "' ist unbekannt.",
                    String.valueOf(getValue(Action.NAME)), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Without parameters or a panel there is nothing to look up, so the user is told rather
        // than left with a button that does nothing.
        if (myParams == null || myParams.isBlank() || getViewPanel() == null) {
            JOptionPane.showMessageDialog(getButton(), "Dem Knopf ist keine Funktion zugeordnet.",
                    String.valueOf(getValue(Action.NAME)), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The name is trimmed and upper-cased, so " refresh " finds REFRESH.
        Action function = getViewPanel().getAction(StdFunc.ActionType.valueOf(myParams.trim().toUpperCase()));
        // A panel need not offer every function; a missing one is reported, not run.
        if (function == null) {
            JOptionPane.showMessageDialog(getButton(), "Die Ansicht bietet die Funktion " + myParams + " nicht an.",
                    String.valueOf(getValue(Action.NAME)), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // The press goes on to the panel's action with the same event.
        function.actionPerformed(event);
    }
}
