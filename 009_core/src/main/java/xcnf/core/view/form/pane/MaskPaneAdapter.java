package xcnf.core.view.form.pane;

import javax.swing.JComponent;

import xcnf.core.view.Viewlet;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * A mask pane that shows data without own storage and without details: saving, checking and
 * refreshing find nothing to do. Subclasses that hold data or details override these.
 */
public abstract class MaskPaneAdapter implements MaskPane {

    /**
     * The mask panel is the component shown, so subclasses only have to provide getMaskPanel.
     */
    @Override
    public JComponent getComponent() {
        return getMaskPanel();
    }

    /**
     * No command panel; callers must accept null.
     */
    @Override
    public AbstractCmdPanel getCmdPanel() {
        return null;
    }

    /**
     * A pane without own items is never reported empty for a row.
     */
    @Override
    public boolean isEmpty(int row) {
        return false;
    }

    @Override
    public void store() throws Exception {
        // a pane without own data stores nothing
    }

    @Override
    public void confirm() {
        // a pane without own data has nothing to confirm
    }

    @Override
    public void commit() {
        // a pane without own data has nothing to commit
    }

    @Override
    public void afterCommit() {
        // a pane without own data has nothing to update after a commit
    }

    @Override
    public void doCommit() {
        // a pane without own data has nothing to commit
    }

    @Override
    public void doSaveLayout() {
        // a pane without own layout has nothing to save
    }

    @Override
    public boolean checkForModification() {
        return false;
    }

    /**
     * NONE: nothing is pending, so leaving or reloading the view is never held up by this pane.
     */
    @Override
    public Viewlet.SaveType checkForSave(boolean reload) {
        return Viewlet.SaveType.NONE;
    }

    /**
     * Always valid, so a save is never refused by this pane.
     */
    @Override
    public boolean validate(boolean forGoOutFile) {
        return true;
    }

    @Override
    public boolean deepValidation() {
        return true;
    }

    @Override
    public boolean doRefresh(boolean initial) {
        return false;
    }

    @Override
    public boolean refreshLov(int[] columns, boolean modified) {
        return false;
    }

    @Override
    public boolean showPanel(ViewPanel viewPanel) {
        return false;
    }

    /**
     * Null: this pane shows no detail panel of any link.
     */
    @Override
    public ViewPanel getDetailPanel(String linkName) {
        return null;
    }

    @Override
    public void saveSelection() {
        // no detail panel whose selection is kept
    }

    @Override
    public void restoreSelection() {
        // no detail panel whose selection is kept
    }

    @Override
    public void close() {
        // nothing to release
    }
}
