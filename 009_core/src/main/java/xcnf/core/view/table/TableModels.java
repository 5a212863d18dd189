/*
 * Static helpers that find columns of an ExtendedTableModel by name and read, write or search its
 * cells. Strict methods resolve names through findColumn, which turns the model's -1 into a
 * NoSuchElementException. The Quietly methods treat -1 as an absent column, reading null and
 * skipping writes. Row searches scan from row 0 and return the first match or -1, and typed
 * getters cast with the given Class, so a wrong type throws ClassCastException.
 */
package xcnf.core.view.table;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.table.TableModel;

/**
 * Utility methods for & with {@link TableModel TableModels}.
 *
 */
public final class TableModels {

    private TableModels() {
        // Non-instantiable
    }

    /**
     * Returns <code>true</code> if and only if the provided <var>tableModel</var> is empty, that is, has no rows at all.
     */
    public static boolean isEmpty(TableModel tableModel) {
        // Only rows count: a model with columns but no rows is empty.
        return tableModel.getRowCount() == 0;
    }

    public static int findColumn(ExtendedTableModel tableModel, String columnName) throws NoSuchElementException {
        int columnIndex = tableModel.findColumn(columnName);
        // -1 is the model's answer for an unknown name; the message names both the column and the
        // model.
        if (columnIndex == -1) {
            throw new NoSuchElementException("Expected column " + columnName + " not found in model: " + tableModel);
        }
        return columnIndex;
    }

    public static int[] findColumns(ExtendedTableModel tableModel, String[] columnNames) {
        // Missing names are not an error here: their slots hold -1, in the same order as
        // columnNames, ready for the Quietly methods.
        int[] columnIndices = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; ++i) {
            columnIndices[i] = tableModel.findColumn(columnNames[i]);
        }
        return columnIndices;
    }

    public static final int findRowByValue(ExtendedTableModel tableModel, String columnName, Object value) {
        // Since the name is resolved strictly, a -1 result can only mean that no row matched.
        int columnIndex = findColumn(tableModel, columnName);
        return findRowByValue(tableModel, columnIndex, value);
    }

    public static final int findRowByValue(ExtendedTableModel tableModel, int columnIndex, Object value) {
        int rowCount = tableModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            Object cellValue = tableModel.getValueAt(rowIndex, columnIndex);
            // Objects.equals lets a null value find the first null cell; later duplicates are
            // never reached.
            if (Objects.equals(value, cellValue)) {
                return rowIndex;
            }
        }
        return -1;
    }

    public static final int findRowByStringValue(ExtendedTableModel tableModel, int columnIndex, String value) {
        int rowCount = tableModel.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            Object cellValue = tableModel.getValueAt(rowIndex, columnIndex);
            // Compares text forms, so "5" finds a cell holding Integer 5; a null cell matches only
            // a null value.
            String cellValueString = cellValue == null ? null : cellValue.toString();
            if (Objects.equals(value, cellValueString)) {
                return rowIndex;
            }
        }
        return -1;
    }

    public static Object getValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName) {
        return tableModel.getValueAt(rowIndex, findColumn(tableModel, columnName));
    }

    public static <T> T getValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        return requiredType.cast(tableModel.getValueAt(rowIndex, findColumn(tableModel, columnName)));
    }

    public static <T> Optional<T> getOptionalValueAt(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        // An empty Optional means the cell is null; an unknown column still throws.
        return Optional.ofNullable(requiredType.cast(getValueAt(tableModel, rowIndex, columnName)));
    }

    public static <T> Optional<T> getOptionalValueAt(ExtendedTableModel tableModel, int rowIndex, int columnIndex, Class<T> requiredType) {
        return Optional.ofNullable(requiredType.cast(tableModel.getValueAt(rowIndex, columnIndex)));
    }

    public static Object getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, String columnName) {
        // An unknown name and a null cell both give null here, so callers cannot tell them apart.
        return getValueAtQuietly(tableModel, rowIndex, tableModel.findColumn(columnName));
    }

    public static <T> T getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, String columnName, Class<T> requiredType) {
        return requiredType.cast(getValueAtQuietly(tableModel, rowIndex, tableModel.findColumn(columnName)));
    }

    public static Object getValueAtQuietly(ExtendedTableModel tableModel, int rowIndex, int columnIndex) {
        // Only -1 is caught; other column indices and every row index go to the model unchecked.
        return columnIndex == -1 ? null : tableModel.getValueAt(rowIndex, columnIndex);
    }

    public static void setValueAt(ExtendedTableModel tableModel, Object aValue, int rowIndex, String columnName) throws NoSuchElementException {
        tableModel.setValueAt(aValue, rowIndex, findColumn(tableModel, columnName));
    }

    public static void setValueAtQuietly(ExtendedTableModel tableModel, Object value, int rowIndex, String columnName) {
        setValueAtQuietly(tableModel, value, rowIndex, tableModel.findColumn(columnName));
    }

    public static void setValueAtQuietly(ExtendedTableModel tableModel, Object value, int rowIndex, int columnIndex) {
        // An unknown column makes the write a silent no-op.
        if (columnIndex == -1) {
            return;
        }
        tableModel.setValueAt(value, rowIndex, columnIndex);
    }
    
    public static boolean isColumnIndexAnyOf(ExtendedTableModel tableModel, int columnIndex, String... columnNames) {
        // Compares resolved indices, so a columnIndex of -1 also matches any name the model lacks.
        return Arrays.stream(columnNames).anyMatch(columnName -> columnIndex == tableModel.findColumn(columnName));
    }
}
