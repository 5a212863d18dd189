package xcnf.core.view.dialog;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;

import xcnf.core.view.panel.ViewPanel;

/**
 * A dialog showing a view panel.
 */
public class ViewDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private transient ViewPanel viewPanel;

    public ViewDialog(Window owner, boolean modal) {
        // Modal means DOCUMENT_MODAL: only the windows of the owner's document are blocked, not
        // other top-level windows.
        super(owner, modal ? ModalityType.DOCUMENT_MODAL : ModalityType.MODELESS);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Shows the panel in the dialog; the panel gets the dialog as its parent dialog.
     */
    public void setViewPanel(ViewPanel viewPanel) {
        // The previous panel's component is taken out first, so the dialog only ever shows one
        // panel.
        if (this.viewPanel != null) {
            getContentPane().remove(this.viewPanel.getComponent());
        }
        this.viewPanel = viewPanel;
        // The panel must know its dialog, because the panel's own actions may refer to it.
        viewPanel.setParentDialog(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(viewPanel.getComponent(), BorderLayout.CENTER);
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }
}
