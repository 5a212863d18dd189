package xcnf.core.view.form.pane;

import javax.swing.JComponent;
import javax.swing.JPanel;

import xcnf.core.view.Viewlet;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.DataModel;

/**
 * One pane of the mask area of a view panel (a tab of its {@link xcnf.core.view.panel.XTabbedPane}):
 * it shows the selected rows of the view, e.g. as a form or as a linked detail panel.
 */
public interface MaskPane {

    /**
     * Why a pane is filled.
     */
    enum FillReason {
        /** No known reason; the selection has not changed. */
        UNDEFINED,
        SELECTION_CHANGED,
        LOAD_PANE,
        CLEAR_PANE,
        TAB_CHANGED,
        /**
         * The reasons from TABLE_DATA_CHANGED on follow a change of the view's table data, not of
         * its selection.
         */
        TABLE_DATA_CHANGED,
        TABLE_STRUCTURE_CHANGED,
        TABLE_ALL_ROWS_UPDATED,
        TABLE_CURRENT_ROW_UPDATED,
        TABLE_ROW_INSERTED,
        OTHER_TABLE_CHANGES,
        /** To be decided by the pane. */
        TBD
    }

    /**
     * @param params the pane specification (PANE_SPEC)
     * @param dataModel the model of the view
     */
    void parseParams(String params, DataModel dataModel);

    /**
     * @param name the name of the pane (its tab title)
     * @param columns number of columns of the form
     * @param viewPanel the panel whose rows are shown
     */
    void build(String name, int columns, ViewPanel viewPanel);

    void setViewPanel(ViewPanel viewPanel);

    /**
     * The panel holding the form of the pane.
     */
    JPanel getMaskPanel();

    JComponent getComponent();

    /**
     * Null if the pane has no command panel, as in MaskPaneAdapter.
     */
    AbstractCmdPanel getCmdPanel();

    /** Shows the given model rows. */
    void fill(int[] rows, FillReason fillReason);

    void clear();

    /** @return true if the pane can be used for the given selected row (-1: none) */
    boolean enableStatus(int selectedRow);

    boolean isEmpty(int row);

    /** @return true if the pane shows the column */
    boolean containsColumn(AbstractColumnDesc columnDesc);

    /** Stores, confirms and, if asked, commits the data of the pane. */
    void save(boolean goOutFile) throws Exception;

    void store() throws Exception;

    void confirm();

    void commit();

    void afterCommit();

    void doCommit();

    void doSaveLayout();

    boolean checkForModification();

    Viewlet.SaveType checkForSave(boolean reload);

    boolean validate(boolean forGoOutFile);

    boolean deepValidation();

    boolean doRefresh(boolean initial);

    /** Refreshes what depends on the given master columns. */
    boolean refreshLov(int[] columns, boolean modified);

    /** @return true if the pane shows the given panel */
    boolean showPanel(ViewPanel viewPanel);

    /** @return the detail panel of the link shown by this pane, null if none */
    ViewPanel getDetailPanel(String linkName);

    void saveSelection();

    void restoreSelection();

    void close();
}
