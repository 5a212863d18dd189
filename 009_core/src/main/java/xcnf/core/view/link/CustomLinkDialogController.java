package xcnf.core.view.link;

import xcnf.core.view.panel.ViewPanel;

/**
 * Opens the dialog of a link of type 0, whose LINK_CONTROLLER names the class of this controller.
 */
public interface CustomLinkDialogController {

    /**
     * Opens the dialog of the link for the rows selected in the master panel.
     *
     * @param masterPanel the panel the link starts from
     * @param linkDesc the link
     */
    void open(ViewPanel masterPanel, LinkDesc linkDesc);
}
