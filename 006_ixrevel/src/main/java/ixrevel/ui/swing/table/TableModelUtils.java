package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Static helpers for <i>TableModel</i> instances.
 */
public final class TableModelUtils {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private TableModelUtils() {
        // Private, so the class cannot be instantiated.
        super();
    }

    /**
     * @return the column names of the model, in column order.
     */
    public static String[] getColumnNamesFor(TableModel tableModel) {
        // A model with no columns gives an empty array.
        String[] columnNames = new String[tableModel.getColumnCount()];
        for (int i = 0; i < columnNames.length; i++) {
            // Index i holds the name of column i, e.g. { "A", "B" } for two columns named that
            // way.
            columnNames[i] = tableModel.getColumnName(i);
        }
        return columnNames;
    }

}
