/*
 * Variant of LinkDialog that gives a linked panel without a command panel a
 * MasterLinkDialogCmdPanel instead of the plain one; everything else is inherited.
 */
package xcnf.core.view.panel;

import java.awt.Window;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;
import xcnf.core.view.panel.cmd.MasterLinkDialogCmdPanel;

final class MasterLinkDialog extends LinkDialog {

    private static final long serialVersionUID = 1L;

    MasterLinkDialog(final Window owner, final LinkDesc linkDesc) {
        super(owner, linkDesc);
    }


    /**
     * Called from the superclass constructor through init, before this class's constructor body
     * runs.
     */
    @Override
    protected LinkDialogCmdPanel newLinkDialogCmdPanel() {
        return new MasterLinkDialogCmdPanel();
    }
}
