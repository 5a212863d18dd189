/*
 * Selection pane that takes its mask items from a DataPanel. It forwards reload, restore and
 * saveLastValues to nested select panels: either the SimpleSelectDialogPanel tabs of a tabbed
 * component or the select panels of a GeneralCnfMaskPane. When the data panel's component is a
 * JTabbedPane, the pane listens for tab changes. Activating a TmpLinkSelectPane that is not yet
 * built replaces it with a detail select dialog made from its link; activating another select
 * panel reloads it. Table changes in those detail select models trigger a check of the tab colors.
 */
package xcnf.core.view.select;

import java.awt.Component;
import java.awt.Cursor;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.awt.Cursors;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.GeneralCnfMaskPane;
import xcnf.core.view.form.pane.SelectPanel;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The SelectPane class built on a data panel; linked select panes in tabs are resolved on first activation.
 *
 */
public final class GeneralCnfSelectPane extends AbstractSelectPane implements ChangeListener, TableModelListener {
    private static final long serialVersionUID = 1L;
    private final DataPanel myDataPanel;
    private String myParams;
    /**
     * Parent dialog handed to each detail select dialog that resolveTmpPane creates for a link
     * tab.
     */
    private final SelectDialogPanel myParent;

    /** Creates a new instance of SelectPane */
    public GeneralCnfSelectPane(SelectDialogPanel parent, ViewModel model, DataPanel dataPanel) {
        super(model, 1);
        myParent = parent;
        myDataPanel = dataPanel;
    }

    @Override
    public void parseParams(String params) {
        myParams = params;
    }

    @Override
    protected void deferredBuild() {
        // The data panel is bound to this pane before it builds its select panel and hands back
        // the items. The tab change listener is registered here, so tab activation is handled from
        // the first build onward.
        myDataPanel.setContainer(this);
        myDataPanel.getSelectPanel(myParams, getSelectModel(), null, getDialogPanel());
        myMaskItem = myDataPanel.getMaskItem();
        if (myDataPanel.getComponent() instanceof JTabbedPane) {
            ((JTabbedPane) myDataPanel.getComponent()).addChangeListener(this);
        }
        toBeBuild = false;
    }

    @Override
    public void reload() {
        // Items are reloaded first and the nested panels after them; for tabs, the tab colors are
        // checked at the end.
        super.reload();
        if (myDataPanel.getComponent() instanceof JTabbedPane) {
            handleSelectPaneInTabbedPane((JTabbedPane) myDataPanel.getComponent(), SimpleSelectDialogPanel::reload);
            myDataPanel.checkSetTabColor();
        }
        else if (myDataPanel instanceof GeneralCnfMaskPane) {
            handleSelectPanes(myDataPanel, SelectPanel::reload);
        }
    }

    private static void handleSelectPanes(DataPanel maskPane, Consumer<? super SelectPanel> handler) {
        List<SelectPanel> selectPanes = maskPane.getSelectPanel();
        selectPanes.forEach(handler);
    }

    private static void handleSelectPaneInTabbedPane(JTabbedPane jtp, Consumer<SimpleSelectDialogPanel> handler) {
        int tabs = jtp.getTabCount();
        for (int i = 0; i < tabs; ++i) {
            // Only tabs whose component is a SimpleSelectDialogPanel receive the handler; other
            // tab components are skipped.
            if (jtp.getComponent(i) instanceof SimpleSelectDialogPanel) {
                handler.accept((SimpleSelectDialogPanel) jtp.getComponent(i));
            }
        }
    }

    @Override
    public void restore() {
        if (myDataPanel.getComponent() instanceof JTabbedPane) {
            handleSelectPaneInTabbedPane((JTabbedPane) myDataPanel.getComponent(), SimpleSelectDialogPanel::restore);
        }
        else if (myDataPanel instanceof GeneralCnfMaskPane) {
            handleSelectPanes(myDataPanel, SelectPanel::restore);
        }

    }

    @Override
    public void saveLastValues() {
        if (myDataPanel.getComponent() instanceof JTabbedPane) {
            handleSelectPaneInTabbedPane((JTabbedPane) myDataPanel.getComponent(), SimpleSelectDialogPanel::saveLastValues);
        }
        else if (myDataPanel instanceof GeneralCnfMaskPane) {
            handleSelectPanes(myDataPanel, SelectPanel::saveLastValues);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Fired by the select models of resolved detail dialogs, on which resolveTmpPane registers
        // this pane.
        myDataPanel.checkSetTabColor();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            // The wait cursor is reset in the finally block, so it is cleared even if resolving a
            // tab throws.
            Cursors.setCursor(Cursor.WAIT_CURSOR, this, true);
            final JTabbedPane jtp = ((JTabbedPane) myDataPanel.getComponent());
            int index = jtp.getSelectedIndex();
            // Nothing happens when no tab is selected or when EditorControl.stopEditing returns
            // false.
            if ((index != -1) && EditorControl.stopEditing()) {
                final Component comp = jtp.getComponentAt(index);
                if ((comp instanceof TmpLinkSelectPane) && ((TmpLinkSelectPane) comp).isUnbuild()) {
                    // nicht geparste Ansicht ist aktiviert
                    if (((TmpLinkSelectPane) comp).getColumns() >= 0) {
                        // An unbuilt link tab with a negative column count stays as it is;
                        // otherwise the tab component is swapped for the resolved detail dialog.
                        jtp.setComponentAt(index, (JPanel) resolveTmpPane((TmpLinkSelectPane) comp, index));
                    }
                }
                else if (comp instanceof SelectPanel) {
                    ((SelectPanel) comp).reload();
                }
            }
        }
        finally {
            Cursors.setCursor(Cursor.DEFAULT_CURSOR, this, false);
        }
    }

    /**
     * Looks up the link by name on the parent view panel, creates an empty detail panel and its
     * select dialog, and attaches both to the temporary pane. A LinkSelectorDesc joining the
     * master and detail models is then added to the master model. The data panel gets the detail
     * model at the tab index, and this pane listens to the detail select model so that tab colors
     * follow its changes.
     */
    private SelectDialogPanel resolveTmpPane(TmpLinkSelectPane tmp, int index) {
        final ViewPanel parentViewPanel = getViewModel().getViewPanel();
        final String linkName = tmp.getLinkName();
        final LinkDesc linkDesc = LinkDescs.getLinkDesc(parentViewPanel, linkName);
        final ViewPanel detailPanel = parentViewPanel.makeEmptyDetailPanel(linkDesc);
        final SelectDialogPanel detailSelectDialog = detailPanel.getSelectDialogPanel(true, true, myParent);
        tmp.setPanel(detailSelectDialog);
        tmp.setLinkDesc(linkDesc);
        detailSelectDialog.update();
        // Die linkSelectorDesc ist immer ein LinkSelectorDesc
        final ViewModel masterModel = parentViewPanel.getViewModel();
        final SelectorDesc selectorDesc = new LinkSelectorDesc(masterModel, linkDesc, detailPanel.getViewModel());
        masterModel.addLinkSelectorDesc(selectorDesc);
        myDataPanel.setModel(detailPanel.getViewModel(), index);
        detailSelectDialog.getSelectModel().addTableModelListener(this);
        return detailSelectDialog;
    }

    @Override
    public boolean isAnyOn() {
        // Delegates to the data panel instead of using the inherited check over myMaskItem.
        return myDataPanel.isAnyOn();
    }

    DataPanel getDataPanel() {
        return myDataPanel;
    }

}
