/*
 * Edits a cell by choosing a row from a lov panel whose rows are narrowed by values from the row
 * being edited. On the first call getFilter parses lovParams into column pairs. Every call reads
 * the current row's values into masterValue, and doFilter enables one selector per pair.
 * setSingleValue takes the value without a dialog when exactly one row remains. startCellEditing
 * shows the panel in a modal dialog. The parallel arrays share the index k, and filterCount bounds
 * the used entries.
 */
package xcnf.core.view.column.editor;

import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.awt.Cursors;
import xcnf.core.view.column.LovField;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.table.DataModel;

public final class LovFilterEditor extends LovEditor<LovField> {

    private static final long           serialVersionUID            = 1L;
    /**
     * Value of the k-th master column in the edited row, read again on every call; there are ten
     * slots, so at most ten pairs fit.
     */
    private final Object                masterValue[]               = new Object[10];
    private final int                   masterIndex[]               = new int[10];
    private final int                   filterIndex[]               = new int[10];
    private final AbstractSelector      selectors[]                 = new AbstractSelector[10];
    private int                         filterCount;

    @Override
    public boolean setSingleValue(DataModel model, int row, int column) {
        initParams();
        myModel = model;
        myRow = row;
        myColumn = column;
        final boolean firstTime = setupLovPanel();
        if (firstTime) {
            getFilter();
        }
        refreshValues();
        final ViewPanel lovPanel = getLovPanel();
        SimpleFilterModel filterModel = (SimpleFilterModel) lovPanel.getViewModel();
        doFilter(filterModel, firstTime);
        final int firstRowCount = filterModel.getRowCount();
        if (firstRowCount != 1) {
            return false;
        }
        getLovPanel().start();
        LovCmdPanel cmd = (LovCmdPanel) getLovPanel().getCmdPanel();
        cmd.setEditingTable(myTable, myModel, myRow, myColumn);
        cmd.doUpdate(true);
        return true;
    }

    @Override
    public void startCellEditing() {
        initParams();
        // We begin some editing...
        xcnf.core.view.column.editor.EditorControl.push();
        boolean firstTime;
        try {
            firstTime = setupLovPanel();
        } catch (ViewGeneratorException failure) {
            cancelCellEditing();
            xcnf.core.view.column.editor.EditorControl.pop();
            throw failure;
        }
        if (firstTime) {
            getFilter();
        }
        refreshValues();
        final ViewPanel lovPanel = getLovPanel();
        doFilter((SimpleFilterModel) lovPanel.getViewModel(), firstTime);
        lovPanel.start();
        final AbstractCmdPanel cmd = lovPanel.getCmdPanel();
        if (!isSelectMode) {
            cmd.setEditingTable(myTable, myModel, myRow, myColumn);
        }
        // The dialog is modal, so setVisible below blocks until the panel closes it; only after
        // that is the control popped and the result read.
        final JDialog dialog = new JDialog(Global.getMainFrame(), true);
        lovPanel.setParentDialog(dialog);
        lovPanel.setPosition();
        dialog.setTitle(lovPanel.getViewDesc().getViewTitle());
        dialog.getContentPane().add((JPanel) lovPanel);
        dialog.pack();
        Cursors.setDefaultCursor();
        dialog.setVisible(true);
        dialog.dispose();
        // End of editing...
        xcnf.core.view.column.editor.EditorControl.pop();
        // In select mode no target table was set, so the result is null; otherwise it is whatever
        // the model cell holds once the dialog has closed.
        result = (isSelectMode ? null : myModel.getValueAt(myRow, myColumn));
        boolean cancelled = ((LovCmdPanel) cmd).isCancelled();
        if (cancelled) {
            cancelCellEditing();
        } else {
            stopCellEditing();
        }
    }

    /**
     * Selectors are created only on the first call and are kept in selectors[]; later calls
     * disable all of them instead. They are enabled and the model is remapped only when every
     * master value is non-null; if a single master value is null, no selector receives a value.
     */
    private void doFilter(SimpleFilterModel filterModel, boolean firstTime) {
        int col, k;
        if (firstTime) {
            for (k = 0; k < filterCount; k++) {
                col = filterIndex[k];
                selectors[k] = filterModel.addSelector(col, 6);
            }
        } else {
            filterModel.disableAllSelectors();
        }
        if (applyFilter()) {
            for (k = 0; k < filterCount; k++) {
                filterModel.enableSelector(selectors[k], masterValue[k]);
            }
            filterModel.remap(true);
        }
    }

    private boolean applyFilter() {
        for (int k = 0; k < filterCount; k++) {
            if (masterValue[k] == null) {
                return false;
            }
        }
        return true;
    }

    private void getFilter() {
        filterCount = 0;
        if (!(myModel instanceof ViewModel)) {
            return;
        }
        final ViewModel viewModel = (ViewModel) myModel;
        StringTokenizer tokenizer = new StringTokenizer(lovParams);

        boolean opened = false;

        while (tokenizer.hasMoreTokens()){
            String token = tokenizer.nextToken();

            if (opened){
                if("]".equals(token)){
                    opened = false;
                }
            }

            if (opened){
                if (token.startsWith("@")) {
                    token = token.substring(1);
                    masterIndex[filterCount] = viewModel.findColumn(token);
                } else {
                    filterIndex[filterCount++] = getLovPanel().getViewModel().findColumn(token);
                }
            }

            if ("[".equals(token)){
                opened = true;
            }
        }
    }

    private void refreshValues() {
        for (int k = 0; k < filterCount; k++) {
            masterValue[k] = myModel.getValueAt(myRow, masterIndex[k]);
        }
    }
}
