package xcnf.core.view.export;

import java.io.IOException;
import java.util.Arrays;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.model.ViewModel;

/** Export of a table into a different model */
final class XcnfExport {
    private static final int LIMIT = 1000;
    private final ProgressTracker tracker;
    private final ViewModel dstModel;
    private final ExportModel exportModel;
    private final int columnCount;
    private int maxRows = -1;

    public XcnfExport(ExportModel exportModel, ViewModel dstModel, ProgressTracker tracker) {
        this.tracker = tracker;
        this.dstModel = dstModel;
        this.exportModel = exportModel;
        columnCount = exportModel.getColumnCount();
    }

    private boolean isCancelled() {
        return tracker.isCancelled();
    }

    /**
     * Export all data in the model
     *
     * @exception IOException
     */
    void export(boolean gis) throws IOException {
        println("Export-Start...");

        // Assign the target column
        // -1: no target column assigned
        int[] map = new int[columnCount];
        Arrays.fill(map, -1);


        // For each column of the target model define which column of the export model is assigned.
        // Take over the label of the source column
        int dstColumnCount = dstModel.getColumnCount();
        for (int k = 0; k < dstColumnCount; k++) {
            if (isCancelled()) { // User CANCEL?
                throw new IOException("Cancelled");
            }

            AbstractColumnDesc columnDesc = dstModel.getColumnDesc(k);
            if (columnDesc.virtual) { // Skip virtual columns
                continue;
            }

            // Clarify the column number in the source table
            int col = exportModel.findColumn(columnDesc.columnName);
            // Target columns with no source column of the same name stay empty.
            if (col == -1) { // Column in the data table is not present
                continue;
            }

            String columnLabel = exportModel.getColumnHeader(col);
            columnLabel = Utilities.convertLabel(columnLabel, true);
            columnDesc.columnLabel = columnLabel;
            // When two target columns share a name, the later one wins.
            map[col] = k;
        }
        // Disable Listeners while the rows are inserted
        dstModel.setListenersDisabled(true);
        try {
            // From the beginning of the data table reading
            exportModel.rewind(tracker);

            copyToDstModel(gis, map);
        } finally {
            // Enable Listener again
            dstModel.setListenersDisabled(false);
        }

        println("Export-Ende");
    }

    private Object retrieveGisValue(int column) {
        // Display mode 1 takes the original value instead of the display value.
        Object value = exportModel.getValDisplay(column) == 1 ? exportModel.getOriginalValue(column)
                : exportModel.getValueAt(column);
        if (value instanceof ValueAdapter) {
            // Unwraps adapters so the target model receives the plain value.
            value = ((ValueAdapter) value).getValue();
        }
        return value;
    }

    private void copyToDstModel(boolean gis, int[] map) throws IOException {
        int allCount = 0;
        int count = 0;
        while (exportModel.hasMore()) {
            // User CANCEL via ProgressMonitor?
            if (isCancelled()) {
                throw new IOException("Cancelled");
            }
            copyRowToDstModel(gis, map);
            allCount++;
            // Report progress every LIMIT rows
            if (++count >= LIMIT) {
                println("Zeile " + allCount + "...");
                count = 0;
            }

            // A maxRows of -1 means no limit; after the row limit is reached, the cursor is not
            // advanced.
            if (maxRows != -1 && (allCount >= maxRows)) {
                break;
            }
            exportModel.next();
        }
    }

    private void copyRowToDstModel(boolean gis, int[] map) {
        // Append a new row to the target model
        int newRow = dstModel.insertRow();

        // The columns are copied in the new object
        for (int column = 0; column < columnCount; column++) {
            if (map[column] == -1) {
                // Target No column assigned
                continue;
            }

            Object value = gis ? retrieveGisValue(column) : exportModel.getValueAt(column);
            AbstractColumnDesc columnDesc = dstModel.getColumnDesc(map[column]);
            // Never true for mapped columns, because virtual columns are skipped during mapping.
            if (!columnDesc.virtual) {
                dstModel.setValueAt(value, newRow, map[column]);
                if (dstModel instanceof GisViewModel) {
                    GisViewModel gisViewModel = (GisViewModel) dstModel;
                    // Colours and the alignment below are set with the target column index.
                    gisViewModel.setFgColor(exportModel.getForeGround(), newRow, map[column]);
                    gisViewModel.setTableColor(exportModel.getBackGround(), newRow, map[column]);
                    int alignment = ColumnDescs.alignToSwing(exportModel.getAlignment());
                    gisViewModel.setAlignment(alignment, map[column]);
                }
            } // end if not virtual
        } // end for all columns
    }

    private void println(String text) {
        tracker.info(text);
    }

    final void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }
}
