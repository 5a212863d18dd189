/*
 * Adapts a ViewModel to the cursor-style AbstractExportModel used by exporters. Column metadata
 * and counts are passed straight to the model, and rows are visited through a current-row index
 * that rewind resets and next advances. getValueAt records the column it reads, so the colour and
 * alignment getters called afterwards describe that same cell.
 */
package xcnf.core.view.export;

import java.awt.Color;

import xcnf.core.swing.Cancellable;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.ViewModel;

/**
 * This wrapper connects the AbstractExportModel with the ViewModel.
 */
public final class ExportModelWrapper extends AbstractExportModel {

    private final ViewModel myModel;
    /**
     * The same value-display mode is reported for every column, and the one-argument constructor
     * uses 1.
     */
    private final int valDisplay;

    /**
     * current is the row cursor. myColumn is the last column passed to getValueAt and is read by
     * the style getters.
     */
    private int current, myColumn;

    public ExportModelWrapper(ViewModel model, int valDisplay) {
        myModel = model;
        this.valDisplay = valDisplay;
    }

    public ExportModelWrapper(ViewModel model) {
        this(model, 1);
    }

    @Override
    public int getColumnCount() {
        return myModel.getColumnCount();
    }

    @Override
    public int getRowCount() {
        return myModel.getRowCount();
    }

    @Override
    public int findColumn(String columnName) {
        return myModel.findColumn(columnName);
    }

    @Override
    public String getColumnHeader(int column) {
        return myModel.getColumnDesc(column).columnName;
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return myModel.getColumnDesc(column);
    }

    @Override
    public void rewind(Cancellable cancellable) {
        current = 0;
    }

    @Override
    public boolean hasMore() {
        return current < myModel.getRowCount();
    }

    /**
     * The cursor never passes the row count. With 3 rows, current moves 0→1 and returns true, then
     * 1→2 and returns false.
     */
    @Override
    public boolean next() {
        if (hasMore()) {
            ++current;
        }
        return current < myModel.getRowCount() - 1;
    }

    @Override
    public Object getValueAt(int column) {
        myColumn = column;
        return myModel.getValueAt(current, column);
    }

    /**
     * Call this after getValueAt for the wanted column, because the cell is chosen by myColumn;
     * when the model gives no colour, black is used.
     */
    @Override
    public Color getForeGround() {
        return myModel.getForegroundColor(current, myColumn).orElse(Color.BLACK);
    }

    @Override
    public Color getBackGround() {
        return myModel.getTableColor(current, myColumn);
    }

    @Override
    public int getAlignment() {
        return ColumnDescs.getUsrAlign(myModel.getAlignment(myColumn));
    }

    @Override
    public String getDataFormat(boolean xlsx) {
        return null;
    }

    /**
     * Reads the same cell as getValueAt but does not change myColumn, so the style getters are
     * unaffected.
     */
    @Override
    public Object getOriginalValue(int column) {
        return myModel.getValueAt(current, column);
    }

    @Override
    public int getValDisplay(int column) {
        return valDisplay;
    }
}
