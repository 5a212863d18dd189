package xcnf.core.view.form.pane;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * A form of mask items, built for editing, for editing several rows at once or for entering
 * select criteria.
 */
public interface DataPanel {

    /** What a form is built for. */
    enum Mode {
        /** Editing one row. */
        NORMAL,
        /** Editing several rows at once. */
        MEDIT,
        /** Entering select criteria. */
        SELECT
    }

    /**
     * Builds the form for editing one row; the items it makes are added to maskItems.
     */
    JPanel getEditPanel(String params, DataModel dataModel, List<MaskItem> maskItems);

    /**
     * Builds the form for editing several rows at once; allNew and modified are passed on to the
     * items it makes.
     */
    JPanel getMEditPanel(String params, DataModel dataModel, List<MaskItem> maskItems, boolean allNew,
            boolean[] modified);

    JPanel getSelectPanel(String params, DataModel dataModel, List<MaskItem> maskItems,
            SelectDialogPanel dialogPanel);

    /** The items of the last built form. */
    MaskItem[] getMaskItem();

    List<DataPanel> getDataPanels();

    List<SelectPanel> getSelectPanel();

    /** @return true if a select criterion of the form is set */
    boolean isAnyOn();

    /** Marks the tab of the form when a criterion is set. */
    void checkSetTabColor();

    /**
     * The panel whose tab checkSetTabColor marks for the whole form.
     */
    void setContainer(JPanel container);

    /**
     * index picks the sub form that gets the model.
     */
    void setModel(ViewModel viewModel, int index);

    JComponent getComponent();

    AbstractCmdPanel getCmdPanel();
}
