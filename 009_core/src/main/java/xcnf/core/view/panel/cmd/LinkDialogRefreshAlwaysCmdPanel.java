/*
 * Overrides the link dialog's refresh check so that the model is reloaded every time a satellite
 * exists, whether or not its keys changed. A failed refresh is reported through Global.err instead
 * of being thrown, and myKeys is still recorded as in the base class.
 */
package xcnf.core.view.panel.cmd;

import java.io.IOException;

import xcnf.core.Global;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

public final class LinkDialogRefreshAlwaysCmdPanel extends LinkDialogCmdPanel {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    @Override
    public void checkRefresh() {
        ViewModel model = getViewPanel().getViewModel();
        ViewSatellite sat = model.getSatellite();
        if (sat == null) {
            return;
        }
        model.setMasterRows();
        Object[][] keys = sat.getKeys();
        if (myKeys == null) {
            myKeys = keys;
        }
        // The refresh does not depend on any key comparison.
        try {
            model.refresh();
        } catch (IOException exc) {
            Global.err(getViewContext(), "can't refresh " + model.getViewDesc().getViewName(), exc);
        }
        myKeys = keys.clone();
    }
}
