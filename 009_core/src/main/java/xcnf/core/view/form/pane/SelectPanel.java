package xcnf.core.view.form.pane;

import javax.swing.JPanel;

import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.select.SelectModel;

/**
 * A pane of the select dialog in which the criteria of some columns are entered.
 */
public interface SelectPanel {

    void parseParams(String params);

    void build();

    JPanel getPanelComponent();

    SelectDialogPanel getDialogPanel();

    void setDialogPanel(SelectDialogPanel dialogPanel);

    void setSelectModel(SelectModel selectModel);

    void setDisplayColumns(int columns);

    void setEditable(boolean editable);

    /** @return the kind of the pane */
    int getType();

    /** Switches to the other kind of pane. */
    void switchType();

    /** @return true if a criterion of the pane is set */
    boolean isAnyOn();

    /** @return true if saved criteria were found and taken */
    boolean load(CriteriaSaveModel csm);

    /**
     * Stores the criteria of the pane in csm under the view name and the context.
     */
    void save(CriteriaSaveModel csm, String viewName, long context);

    void reload();

    void restore();

    void saveLastValues();
}
