package xcnf.core.view.panel.buttonbar;

import java.awt.Component;
import java.util.Optional;

import xcnf.core.view.panel.menu.ActionProvider;

/**
 * An entry of a button bar of a view panel, configured per
 * {@link xcnf.core.app.XCNFSettings.ButtonPanelArea}.
 */
public interface ButtonBarEntry {

    /**
     * @return the component of the entry, empty if the panel has no action for it
     */
    Optional<Component> createButtonBarEntryComponent(ActionProvider actionProvider, ButtonRegistry buttonRegistry);
}
