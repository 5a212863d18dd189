/*
 * Provides the command bar of a link dialog. The OK button copies the selection from this view and
 * pastes it into a chosen destination panel, or into the master panel. Cancel closes the dialog
 * without pasting. Both buttons first stop cell editing and run the save check, then close the
 * hosting dialog or internal frame. Once start has attached the key listener to the table,
 * pressing Enter acts like OK. checkRefresh reloads the model when the satellite's keys differ
 * from those remembered in myKeys.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.awt.Cursors;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.Viewlet;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XTabbedPane;

public class LinkDialogCmdPanel extends AbstractCmdPanel implements KeyListener {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;


    private static final Logger logger = LoggerFactory.getLogger(LinkDialogCmdPanel.class);

    private JButton myPasteButton;
    /**
     * Guards against adding this key listener more than once when start is called again; it is set
     * only after a table was found.
     */
    private boolean myListening;
    /**
     * Read by init when the OK action is built, so parseParams must run before init for a new
     * label to take effect.
     */
    private String myOkLabel = Labels.okLabel();
    /**
     * Explicit paste target; while it is null, getPasteViewPanel falls back to the view panel's
     * master.
     */
    private ViewPanel myDestination;
    /**
     * Satellite keys seen at the last checkRefresh, compared element by element by reference;
     * protected so the subclass can keep it up to date.
     */
    protected Object[][] myKeys;


    /**
     * Get paste button.
     *
     * @return the paste button
     */
    public final JButton getPasteButton() {
        return myPasteButton;
    }

    @Override
    public void parseParams(Object params) {
        // Any params that are not a String leave the default OK label unchanged.
        if (params instanceof String stringParams) {
            myOkLabel = stringParams;
        }
    }

    @Override
    public void init() {
        setLayout(new BorderLayout());
        JPanel panel = new JPanel();

        // ok button
        Action a = new AbstractAction(myOkLabel) {
            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent evt) {
                doPaste();
            }
        };
        // The same action is registered with the view panel's action handler, so it can be
        // triggered from there as well as from the button.
        getViewPanel().getActionHandler().add(a, 80);
        myPasteButton = new XJButton(a);

        // cancel button
        JButton cancel = new XJButton();
        cancel.setText(Labels.cancelLabel());
        cancel.addActionListener((evt) -> doCancel());

        // add
        panel.add(myPasteButton);
        panel.add(cancel);

        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void start() {
        if (!myListening) {
            // If the view has no table yet, nothing is registered and myListening stays false, so
            // a later start tries again.
            getViewPanel().getOptionalJTable().ifPresent(table -> {
                table.addKeyListener(this);
                myListening = true;
            });
        }
    }

    public void setFocus() {
        myPasteButton.requestFocus();
    }

    /**
     * @see KeyListener
     */
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * @see KeyListener
     */
    public void keyPressed(KeyEvent evt) {
        // Enter goes through the full doPaste path (stop editing, save check, close), not the bare
        // paste that doubleClick uses.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            doPaste();
        }
    }

    /**
     * @see KeyListener
     */
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void doubleClick() {
        // A double-click pastes straight away, with no save check, and leaves the dialog open.
        paste();
    }

    private void doPaste() {
        // If the active cell editor refuses to stop, nothing is pasted.
        if (!EditorControl.stopEditing())
            return;
        getViewPanel().saveSelection();
        Viewlet.SaveType result = getViewPanel().checkForSave(true);
        getViewPanel().saveSelection();
        // An empty selection restarts the panel and keeps the dialog open. This is tested before
        // the CANCEL result, so it applies whatever the save check returned.
        if (ViewPanels.isSelectionEmpty(getViewPanel())) {
            getViewPanel().start();
            return;
        }
        if (result == Viewlet.SaveType.CANCEL) {
            return;
        }
        // The dialog is closed only after the paste has run.
        paste();
        closeDialog();
    }

    public void doCancel() {
        if (!EditorControl.stopEditing())
            return;
        getViewPanel().saveSelection();
        Viewlet.SaveType res = getViewPanel().checkForSave(true);
        getViewPanel().saveSelection();
        // Unlike doPaste, an empty selection only restarts the panel; the dialog still closes
        // unless the save check returned CANCEL.
        if (ViewPanels.isSelectionEmpty(getViewPanel())) {
            getViewPanel().start();
        }
        if (res == Viewlet.SaveType.CANCEL)
            return;

        closeDialog();
    }

    private void closeDialog() {
        // close the dialog, or else the internal frame on the desktop
        JDialog dialog = getViewPanel().getParentDialog();
        // A view shown in a modal dialog is hidden and disposed; otherwise it lives in an internal
        // frame on the desktop.
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        } else {
            JInternalFrame frame = getViewPanel().getParentFrame();
            frame.setVisible(false);

            Cursors.setDefaultCursor();
            // After the frame is removed, the master's frame is selected again so it becomes
            // active; a veto of that selection is logged and ignored.
            XcnfInternalFrame.getDesktop().remove(frame);
            ViewPanel master = getViewPanel().getMaster();
            if (master != null) {
                JInternalFrame mfr = Utilities.getParentJInternalFrame(master.getComponent());
                if (mfr != null) {
                    try {
                        mfr.setSelected(true);
                    } catch (PropertyVetoException p) {
                        Loggers.logIgnoredThrowable(logger, p);
                    }
                }
            }
        }
    }

    private void paste() {
        // The buffers copied from the source panel are handed directly to the target's doPaste,
        // with both flags false.
        List<CopyBuffer> copyBuffers = getCopyViewPanel().doCopy();
        getPasteViewPanel().doPaste(copyBuffers, false, false);
    }

    /**
     * Get copy view panel.
     *
     * @return the copy view panel
     */
    protected ViewPanel getCopyViewPanel() {
        ViewPanel res;
        TabbedViewPanel tvp = getViewPanel().getVerticalTabbedPane();
        // Starts from the current tab of the vertical tabbed pane if there is one, otherwise from
        // this view panel.
        res = tvp != null ? tvp.getCurrentViewPanel() : getViewPanel();
        XTabbedPane xtp = res.getHorizontalTabbedPane();
        if (xtp != null) {
            ViewPanel ssr = xtp.getCurrentPanel();
            if (ssr != null) {
                // Switches to the horizontal tab's current panel unless this panel's table is the
                // one XcnfRenderer last recorded. A panel without a table yields null here.
                if (res.getOptionalJTable().orElse(null) != XcnfRenderer.getLasttable()) {
                    res = ssr;
                }
            }
        }
        return res;
    }

    /**
     * Get paste view panel.
     *
     * @return the paste view panel
     */
    protected ViewPanel getPasteViewPanel() {
        return myDestination != null ? myDestination : getViewPanel().getMaster();
    }

    /**
     * Set destination.
     *
     * @param destination the destination
     */
    public final void setDestination(ViewPanel destination) {
        myDestination = destination;
    }

    private boolean checkMustRefresh(Object[][] keys) {
        boolean res = false;
        // The column count comes from the first row. Any element not identical to the matching
        // element of myKeys flags a refresh. Example: keys {{a,b},{c,d}} against myKeys
        // {{a,b},{c,e}} gives true at row 1, column 1. The break leaves only the column loop.
        for (int i = 0; i < keys.length; i++) {
            var columns = keys[0].length;
            for (int k = 0; k < columns; k++) {
                if (keys[i][k] != myKeys[i][k]) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Check refresh.
     */
    public void checkRefresh() {
        ViewModel model = getViewPanel().getViewModel();
        ViewSatellite sat = model.getSatellite();
        if (sat == null) {
            return;
        }

        // Master rows are set before the satellite keys are read.
        model.setMasterRows();
        Object[][] keys = sat.getKeys();
        boolean mustRefresh;
        // The first call always refreshes and seeds myKeys.
        if (myKeys == null) {
            myKeys = keys;
            mustRefresh = true;
        } else {
            // A change in the number of key rows forces a refresh without comparing elements.
            if (keys.length != myKeys.length) {
                mustRefresh = true;
            } else {
                mustRefresh = checkMustRefresh(keys);
            }
        }
        if (mustRefresh) {
            try {
                model.refresh();
            } catch (IOException exc) {
                // A failed refresh is rethrown unchecked, so it reaches the caller.
                throw new IllegalStateException(exc);
            }
        }
        // clone copies only the outer array; the row arrays are still the ones the satellite
        // returned.
        myKeys = keys.clone();
    }
}
