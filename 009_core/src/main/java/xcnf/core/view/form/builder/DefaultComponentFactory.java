/*
 * Builds a button whose action is a DefaultButtonAction initialised with the view panel, the
 * button itself, the text Custom and the mode; the params argument is not used.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;

import javax.swing.JButton;

import xcnf.core.swing.XJButton;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * <i>DefaultComponentFactory</i> sorgt für eine Standardfabrik, die einen Knopf mit einer Standardaktion erzeugt.
 */
public final class DefaultComponentFactory implements CustomComponentFactory {

    @Override
    public Component createComponent(ViewPanel viewPanel, String params, DataPanel.Mode mode) {
        JButton button;

        button = new XJButton(true);
        AbstractButtonAction buttonAction = new DefaultButtonAction();
        // The action is initialised before setAction attaches it to the button.
        buttonAction.init(viewPanel, button, "Custom", null, mode);
        button.setAction(buttonAction);

        return button;
    }

}
