package xcnf.core.view.panel;
import com.google.common.base.MoreObjects;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Objects;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.CtrlButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModelListener;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class SimpleViewPanel extends JPanel implements ViewPanel, TableModelListener, ViewModelListener, ListSelectionListener, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final Logger logger = LoggerFactory.getLogger(SimpleViewPanel.class);
    protected LinkDesc[] myLinkDesc;
    protected AbstractCmdPanel myCmdPanel;

    private final class ShowAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public ShowAction() {
            // Ctrl+X shows the name, so this binding replaces the usual cut shortcut where it is
            // installed.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK, false));
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            doName();
        }
    }


    private final class ExpertAction extends AbstractAction {

        private static final long serialVersionUID = 1L;
        private final ExpertLevel.Level expertLevel;

        public ExpertAction(final ExpertLevel.Level expertLevel) {
            super(expertLevel.getLabel());
            this.expertLevel = expertLevel;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The level is applied only once the open cell edit is accepted; otherwise the click
            // has no effect.
            if (!EditorControl.stopEditing()) {
                return;
            }
            getViewDesc().setExpertLevel(expertLevel.getBitMask());
            // When the item sits in a submenu, the parent menu's text is refreshed to show the
            // level now stored on the view descriptor.
            if (event.getSource() instanceof JMenuItem) {
                final JMenuItem menuItem = (JMenuItem) event.getSource();
                if (menuItem.getParent() instanceof JPopupMenu) {
                    final JPopupMenu parentMenu = (JPopupMenu) menuItem.getParent();
                    if (parentMenu.getInvoker() instanceof JMenu) {
                        final JMenu menuInvoker = (JMenu) parentMenu.getInvoker();
                        ViewPanels.setMenuText(menuInvoker, ExpertLevel.Level.forBitMask(getViewDesc().getExpertLevel()));
                    }
                }
            }
        }
    }


    private final class TabbedPaneListener implements ChangeListener {

        private boolean changing;

        @Override
        public void stateChanged(final ChangeEvent event) {
            // The flag stops re-entry: the steps below can change tab state again and fire this
            // listener recursively; a negative index means no tab is selected and nothing is
            // refreshed.
            if (!changing && ((JTabbedPane) getHorizontalTabbedPane().getTabbedPane().orElseThrow()).getSelectedIndex() >= 0) {
                changing = true;
                try {
                    final boolean enabled = ViewPanels.getSelectedRowCount(SimpleViewPanel.this) > 0;
                    setActionsEnabled(enabled, StdFunc.ActionType.DELETE);
                    notifySetSelected(enabled);
                    // The DELETE actions and selection listeners are updated even when editing
                    // cannot be stopped; only the mask refill is skipped.
                    if (!EditorControl.stopEditing()) {
                        return;
                    }
                    EditorControl.notifyListeners(false);
                    fillMaskPane(MaskPane.FillReason.TAB_CHANGED);
                } finally {
                    changing = false;
                }
            }
        }
    }


    private final class LinkButtonAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public LinkButtonAction(final String label) {
            super(label);
            // Initial state follows whether the view is editable; it is not re-evaluated later by
            // this class.
            boolean accessDenied = !getViewDesc().isEditable();
            setEnabled(!accessDenied);
        }

        @Override
        public void setEnabled(final boolean enabled) {
            logger.atTrace()
                    .setMessage("About to {} {}.")
                    .addArgument(() -> enabled ? "enable" : "disable")
                    .addArgument(this)
                    .log();
            super.setEnabled(enabled);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            boolean controlDown = false;
            if (event.getSource() instanceof CtrlButton) {
                final CtrlButton button = (CtrlButton) event.getSource();
                if (button.isDoubleClick()) {
                    // Ignore the second action event of a double click.
                    return;
                }
                // Only a CtrlButton can report the control key; any other source leaves it false.
                controlDown = button.isControlDown();
            }
            try {
                // The action command is normally the index into myLinkDesc; a non-numeric command
                // falls back to matching it against the button labels.
                int detailIndex = Integer.parseInt(event.getActionCommand());
                final LinkDesc detailLinkDesc = myLinkDesc[detailIndex];
                openDialog(detailLinkDesc, controlDown);
            } catch (NumberFormatException exc) {
                Loggers.logHandledThrowable(logger, exc);
                if (myLinkDesc == null) {
                    return;
                }
                final String cmd = event.getActionCommand();
                // Every link whose label equals the command is opened, so duplicate labels open
                // several dialogs; control-key handling does not apply on this path.
                for (LinkDesc linkDesc : myLinkDesc) {
                    if (Objects.equals(cmd, linkDesc.buttonLabel)) {
                        openDialog(linkDesc, false);
                    }
                }
            }
        }

        void openDialog(LinkDesc linkDesc, boolean controlDown) {
            // Types 0, 6, 8 and 10 get their own dialogs; every other link type goes to the
            // generic detail action.
            switch (linkDesc.linkType) {
                case 0:
                    openCustomLinkDialog(linkDesc);
                    break;
                case 6:
                case 8:
                case 10:
                    openLinkDialog(linkDesc);
                    break;
                default:
                    detailButtonAction(linkDesc, controlDown, null);
                    break;
            }
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("name", getValue("Name"))
                    .toString();
        }
    }


    private final class SaveAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public SaveAction() {

            super(Labels.saveLabel());
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // A rejected cell value aborts the save, so invalid input is never committed.
            if (!EditorControl.stopEditing()) {
                JOptionPane.showMessageDialog(
                        getComponent(),
                        "Die Daten konnten nicht gespeichert werden!\nBitte Eingabe korrigieren.",
                        "Daten nicht gespeichert",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            }
            // Focus moves away from the edited cell before committing; without a table it moves up
            // the focus cycle.
            getOptionalJTable()
                    .ifPresentOrElse(
                            JComponent::requestFocusInWindow,
                            SimpleViewPanel.this::transferFocusUpCycle
                    );
            try {
                doCommitOnTopPanel();
            } catch (CommitCanceledException exc) {
                Loggers.logIgnoredThrowable(logger, exc);
            }
        }
    }

    private void doCommitOnTopPanel() {
        ViewPanel topPanel = getTopPanel();
        // Saving goes through the top panel so the whole master/detail hierarchy commits together;
        // a panel with no top panel commits itself.
        doCommitOnPanel(topPanel == null ? this : topPanel);
    }

    private static void doCommitOnPanel(ViewPanel panelToSave) {
        panelToSave.doCommit();
    }


    /**
     * An Exception to indicate that executing the current action was canceled.
     */
    public static final class CommitCanceledException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        private CommitCanceledException(final String msg) {
            super(msg);
        }

        private CommitCanceledException(final Throwable exc) {
            super(exc);
        }
    }


    /**
     * Specific identification of the source of a model.
     */
    public static final class Source {
        private final ViewModel detail;
        private final ViewModel master;
        private final int[] masterRows;

        private Source(final ViewModel source) {
            this.detail = source;
            this.master = source.getMasterModel();
            // Without a master model the row array stays null; Arrays.equals treats two nulls as
            // equal.
            this.masterRows = master == null ? null : source.getSatellite().getBaseRowIndizes();
        }

        public static Source of(final ViewPanel source) {
            return new Source(source.getViewModel());
        }

        @Override
        public int hashCode() {
            // Objects.hash hashes the array by identity, so equal sources with separate row arrays
            // can get different hash codes.
            return Objects.hash(detail, master, masterRows);
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof Source) {
                final Source that = (Source) obj;
                return Objects.equals(detail, that.detail)
                        && Objects.equals(master, that.master)
                        && Arrays.equals(masterRows, that.masterRows);
            }
            return false;
        }

        @Override
        public String toString() {
            return MoreObjects
                    .toStringHelper(this)
                        .add("detail", detail)
                    .toString();
        }
    }


    private final class TableKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent event) {
            if (myCmdPanel != null) {
                int code = event.getKeyCode();
                // ENTER is consumed only when the command panel wants it, so the table's default
                // ENTER handling is suppressed just in that case.
                if (code == KeyEvent.VK_ENTER && myCmdPanel.reactsOnEnter()) {
                    event.consume();
                    // Notify controlling CmdPanel that ENTER was pressed.
                    myCmdPanel.processEnter();
                    return;
                }
            }
            // Copying the cell via shortcut can be switched off in the global settings.
            if (!XCNFSettings.getInstance().isDisableCopyCellShortcut()) {
                copyCell(event);
            }
        }
    }
}
