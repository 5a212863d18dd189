package xcnf.core.view.link;

import xcnf.core.view.panel.ViewPanel;

/**
 * Opens the linked view in the link dialog of the master panel, for the rows selected there.
 */
public final class DefaultLinkDialogController implements CustomLinkDialogController {

    @Override
    public void open(ViewPanel masterPanel, LinkDesc linkDesc) {
        // Only the master panel opens the dialog; this controller checks nothing itself.
        masterPanel.openLinkDialog(linkDesc);
    }
}
