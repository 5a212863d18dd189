package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanels;

/**
 * abstract command panel for a OK-Cancel panel.
 *
 */
public abstract class AbstractOkCancelCmdPanel extends AbstractCmdPanel {

    /**
     * use same UID for all!.
     */
    private static final long serialVersionUID = 1L;

    /**
     * the OK button.
     */
    private final JButton okButton = new XJButton(Labels.okLabel());

    /**
     * the Cancel button.
     */
    private final JButton cancelButton = new XJButton(Labels.cancelLabel());

    /**
     * a cancel emulates null result.
     */
    protected boolean cancelled;

    /**
     * the default constructor.
     */
    protected AbstractOkCancelCmdPanel() {
        // BorderLayout lets init push the buttons to the east edge.
        super(new BorderLayout());
    }

    @Override
    public void init() {
        cancelButton.addActionListener(e -> doCancel());
        okButton.addActionListener(e -> doOK());

        JPanel okCancelPanel = new JPanel();
        // Button order follows the platform dialog convention reported by JDialogs.
        if (JDialogs.isOptionYesLast()) {
            okCancelPanel.add(cancelButton);
            okCancelPanel.add(okButton);
        } else {
            okCancelPanel.add(okButton);
            okCancelPanel.add(cancelButton);
        }
        add(new JPanel(), BorderLayout.WEST);
        add(okCancelPanel, BorderLayout.EAST);
    }

    /**
     * return the object to return depending on the OK or Cancel button.
     *
     * @return object simulating the action
     */
    public abstract Object getResult();

    /**
     * return the flag if cancel is set.
     *
     * @return true if cancelled is chosen
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancel: marks this command panel as cancelled and closes the frame.
     *
     * @return true
     */
    public boolean doCancel() {
        cancelled = true;
        closeFrame();
        return true;
    }


    /**
     * the method called when OK button is pushed.
     *
     * @return true if successfully pushed
     */
    public boolean doOK() {
        // A cell edit that cannot be committed blocks OK.
        if (!EditorControl.stopEditing()) {
            return false;
        }
        // The selection state is recorded before saving, because a save can reload the table.
        boolean setNull = ViewPanels.isSelectionEmpty(getViewPanel());
        if (getViewPanel().getViewDesc().isEditable()) {
            Viewlet.SaveType res = getViewPanel().checkForSave(true);
            if (!setNull) {
                // A selection that existed before the save but is gone after it means the rows
                // changed; the panel restarts and stays open.
                if (ViewPanels.isSelectionEmpty(getViewPanel())) {
                    // something was saved, but table empty now.
                    // so redo select command and do not do a doOK
                    getViewPanel().start();
                    return false;
                } else if (res == Viewlet.SaveType.CANCEL) {
                    return false;
                }
            }
        }
        closeFrame();
        return true;
    }


    @Override
    public void doubleClick() {
        // Goes through the button so that double-click follows the same path as a click on OK.
        okButton.doClick();
    }


    /**
     * hide the enclosing frame or dialog.
     */
    private void closeFrame() {
        // Walks up to the first ViewFrame or JDialog and hides it; this throws if the panel has no
        // parent.
        Container p = this.getParent();
        do {
            if (p instanceof ViewFrame) {
                ((ViewFrame)p).setVisible(false);
                return;
            } else if (p instanceof JDialog) {
                ((JDialog)p).setVisible(false);
                return;
            }
            p = p.getParent();
        } while (p != null);
    }

    @Override
    public boolean reactsOnEnter() {
        return true;
    }

    @Override
    public void processEnter() {
        doOK();
    }

}
