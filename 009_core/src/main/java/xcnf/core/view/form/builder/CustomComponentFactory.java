package xcnf.core.view.form.builder;

import java.awt.Component;

import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Makes the component of a custom element of a form ({@code <cu>}).
 */
public interface CustomComponentFactory {

    /**
     * @param viewPanel the panel whose rows the form shows, null outside of a panel
     * @param params the parameters given with the factory
     * @param mode what the form is built for
     * @return the component
     */
    Component createComponent(ViewPanel viewPanel, String params, DataPanel.Mode mode);
}
