package xcnf.core.view.select;

import javax.swing.JPanel;

import xcnf.core.view.form.pane.SelectPanel;

/**
 * A tab of the select dialog without criteria, e.g. for a pane type the select dialog does not
 * know; it offers no criterion, so nothing is set, loaded or saved.
 */
public class EmptySelectPane extends JPanel implements SelectPanel {

    private static final long serialVersionUID = 1L;

    private SelectDialogPanel dialogPanel;

    @Override
    public void parseParams(String params) {
        // an empty pane takes no parameters
    }

    @Override
    public void build() {
        // an empty pane has no fields
    }

    @Override
    public JPanel getPanelComponent() {
        return this;
    }

    @Override
    public SelectDialogPanel getDialogPanel() {
        return dialogPanel;
    }

    @Override
    public void setDialogPanel(SelectDialogPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    @Override
    public void setSelectModel(SelectModel selectModel) {
        // an empty pane shows no criterion of the model
    }

    @Override
    public void setDisplayColumns(int columns) {
        // an empty pane has no fields to lay out
    }

    @Override
    public void setEditable(boolean editable) {
        // an empty pane has no fields to enable
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void switchType() {
        // an empty pane has one kind only
    }

    /** @return false, an empty pane sets no criterion */
    @Override
    public boolean isAnyOn() {
        return false;
    }

    /** @return false, an empty pane takes no saved criterion */
    @Override
    public boolean load(CriteriaSaveModel csm) {
        return false;
    }

    @Override
    public void save(CriteriaSaveModel csm, String viewName, long context) {
        // an empty pane has no criterion to save
    }

    @Override
    public void reload() {
        // an empty pane has no fields to fill
    }

    @Override
    public void restore() {
        // an empty pane has no values to restore
    }

    @Override
    public void saveLastValues() {
        // an empty pane has no values to keep
    }
}
