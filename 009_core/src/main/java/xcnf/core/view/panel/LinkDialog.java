/*
 * Shows the linked panel from a LinkDesc in a document-modal dialog, with the panel filling the
 * centre. The constructor builds the content in init and then packs. When the panel's command
 * panel is a LinkDialogCmdPanel, it gives that panel focus and routes the window close button to
 * its doCancel. newLinkDialogCmdPanel is the hook subclasses override to supply a different
 * command panel when the linked panel has none.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LinkDialogCmdPanel;

class LinkDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final ViewPanel viewPanel;

    public LinkDialog(final Window owner, final LinkDesc linkDesc) {
        // DOCUMENT_MODAL blocks input only to windows in the owner's top-level document, not to
        // the whole application.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        
        viewPanel = linkDesc.linkedPanel;
        init();
        // Packing after init sizes the dialog to the panel, including any command panel init just
        // added.
        pack();
        final AbstractCmdPanel cmd = viewPanel.getCmdPanel();

        if (cmd instanceof final LinkDialogCmdPanel linkDialogCmdPanel) {
            linkDialogCmdPanel.setFocus();
            // Without DO_NOTHING_ON_CLOSE the dialog would hide itself after the listener runs,
            // whatever doCancel decided.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(final WindowEvent e) {
                    linkDialogCmdPanel.doCancel();
                }
            });
        }
    }

    public final ViewPanel getViewPanel() {
        return viewPanel;
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout());
        // The linked panel must be a JPanel; when it has no command panel, the cast below also
        // requires a SimpleViewPanel.
        getContentPane().add((JPanel)viewPanel, BorderLayout.CENTER);

        if (viewPanel.getCmdPanel() == null) {
            //No cmd panel yet, so add the dialog's own one.
            final LinkDialogCmdPanel cmd = newLinkDialogCmdPanel();
            ((SimpleViewPanel)viewPanel).addCmdPanel(cmd);
            cmd.checkRefresh();
        }
        viewPanel.setParentDialog(this);
        setTitle(viewPanel.getViewDesc().getViewTitle());
    }

    protected LinkDialogCmdPanel newLinkDialogCmdPanel() {
        return new LinkDialogCmdPanel();
    }
}
