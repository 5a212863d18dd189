/*
 * Enables a link only when exactly one row is selected in a non-empty controlling view model that
 * has no unsaved changes. control() computes that condition, and controlLink combines it with the
 * modification check.
 */
package xcnf.core.view.link;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;

/** single selection link controller */
public final class SingleSelectionLinkController extends EventBasedLinkController {
    
    private final transient Logger     logger = LoggerFactory. getLogger (getClass());
    private final           LinkControl linkControl = new AbstractLinkController.SimpleLinkControl(this);
    @Override
    protected void controlLink(final boolean enable) {
        logger        .debug("control link {}", enable);
        // Even a valid single selection leaves the link disabled while the controlling model is
        // modified.
        linkControl.setEnabled(enable && !getControllingViewPanel().getViewModel().isModified());
    }
    @Override
    public void control() { controlLink(checkConditionOnSelectedRows()); }
    private boolean checkConditionOnSelectedRows() {
        final ViewModel viewModel = getControllingViewPanel().getViewModel();
        return !(ViewModels.isEmpty(viewModel)) && ViewPanels.getSelectedRowCount(getControllingViewPanel()) == 1;
    }
}
