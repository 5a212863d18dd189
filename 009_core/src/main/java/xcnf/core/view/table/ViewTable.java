package xcnf.core.view.table;

import javax.swing.JTable;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Common operations of the tables used by view panels, wrapping a JTable.
 */
public interface ViewTable {
    @Deprecated(since="11.0", forRemoval=true)
    void setTcNull();

    /**
     * Sets the "previewTable" flag.
     *
     * @param previewTable
     *            <code>true</code> to set the "previewTable" flag
     */
    @Deprecated(since="11.0", forRemoval=true)
    void setPreviewTable(boolean previewTable);

    /**
     * Sets the "viewOnly" flag.
     *
     * @param viewOnly
     *            <code>true</code> to set the "viewOnly" flag
     */
    @Deprecated(since="11.0", forRemoval=true)
    void setViewOnly(boolean viewOnly);

    @Deprecated(since="11.0", forRemoval=true)
    void setViewPanel(ViewPanel viewPanel);

    JTable getComponent();

    void configure(GridColumnModel gridColumnModel);

    void configure();

    /**
     * Sets the expanded state.
     *
     * @param expanded expanded state: true if expanded, false otherwise
     */
    void setExpanded(boolean expanded);

    /**
     * sets Optimal Size mode: true = enabled, false = disabled
     *
     * @param optimalSize Optimal Size mode: true = enabled, false=disabled
     */
    void optSize(boolean optimalSize);

    /**
     * updates the table if it has emerging columns and the layout might change
     */
    void layoutDataTable();

    ViewModel getModel();

    ViewPanel getViewPanel();

    void resetHeader();
    
    Editor<?> getBaseCellEditor(int columnIndex);

    /**
     * Controls switch painting for the given row.
     */
    void setSwitchRendering(boolean paintSwitch, int rowIndex);

    /**
     * Sets how many clicks start editing a cell.
     */
    void setEditingClickCount(int i);

    int getEditingClickCount();

    void setSurrendersFocusOnKeystroke(boolean i);

    void setDefaultRenderer(XcnfRenderer renderer);

    XcnfRenderer getDefaultRenderer();

    /**
     * Switches sorting off for this table.
     */
    void setNoSort();

    void setEnabled(boolean state);

    /**
     * Moves the selected element one position up.
     */
    void upElement();

    /**
     * Moves the selected element one position down.
     */
    void downElement();
}
