/*
 * Static helpers that read and write satellite values through the master base model. Variants that
 * take a row index first turn the detail row into a base row with resolveBaseRowIndex. The
 * ForBaseRow variants use the given base row directly. The Quietly variants call the matching
 * quiet TableModels methods. The forms that take only a column name go through the satellite's own
 * single-row accessors after a checked column lookup.
 */
package xcnf.core.view.link;

import java.util.NoSuchElementException;

import xcnf.core.view.table.TableModels;

public final class ViewSatellites {

    private ViewSatellites() {
        // does not instantiate
    }

    /*********************
     * ViewSatellite API *
     *********************/

    public static Object getValueAtQuietly(final ViewSatellite viewSatellite, final int rowIndex, final int columnIndex) {
        // The detail row becomes a base row through the satellite; with one linked row that row is
        // used whatever rowIndex is.
        return TableModels.getValueAtQuietly(viewSatellite.getMasterBaseModel(), viewSatellite.resolveBaseRowIndex(rowIndex), columnIndex);
    }

    public static void setValueAtQuietly(final ViewSatellite viewSatellite, final Object value, final int rowIndex, final int columnIndex) {
        TableModels.setValueAtQuietly(viewSatellite.getMasterBaseModel(), value, viewSatellite.resolveBaseRowIndex(rowIndex), columnIndex);
    }

    public static <T> T getValueAtQuietly(final ViewSatellite viewSatellite, final int rowIndex, final String columnName, final Class<T> requiredType) {
        return TableModels.getValueAtQuietly(viewSatellite.getMasterBaseModel(), viewSatellite.resolveBaseRowIndex(rowIndex), columnName, requiredType);
    }

    public static Object getValueAtQuietly(final ViewSatellite viewSatellite, final int rowIndex, final String columnName) {
        return TableModels.getValueAtQuietly(viewSatellite.getMasterBaseModel(), viewSatellite.resolveBaseRowIndex(rowIndex), columnName);
    }

    public static <T> T getValueAtQuietlyForBaseRow(final ViewSatellite viewSatellite, final int baseRowIndex, final String columnName, final Class<T> requiredType) {
        // No resolution step: baseRowIndex must already be a base-model row.
        return TableModels.getValueAtQuietly(viewSatellite.getMasterBaseModel(), baseRowIndex              , columnName, requiredType);
    }

    public static <T> T getValueAtForBaseRow(    final ViewSatellite viewSatellite, final int baseRowIndex, final String columnName, final Class<T> requiredType) {
        return TableModels.getValueAt(viewSatellite.getMasterBaseModel(), baseRowIndex, columnName, requiredType);
    }

    public static Object getValueAtForBaseRow(    final ViewSatellite viewSatellite, final int baseRowIndex, final String columnName) {
        return TableModels.getValueAt(viewSatellite.getMasterBaseModel(), baseRowIndex, columnName);
    }

    public static <T> T getValueAt(final ViewSatellite viewSatellite, final int rowIndex, final String columnName, final Class<T> requiredType) {
        return TableModels.getValueAt(viewSatellite.getMasterBaseModel(), viewSatellite.resolveBaseRowIndex(rowIndex), columnName, requiredType);
    }
    
    // convenience
    public static Object getValueAt(final ViewSatellite viewSatellite, final String columnName) {
        // Reads whichever row the satellite's getValueAt(int) uses, which for SimpleViewSatellite
        // is the first linked row.
        return viewSatellite.getValueAt(findColumn(viewSatellite, columnName));
    }
    
    // convenience
    public static <T> T getValueAt(final ViewSatellite viewSatellite, final String columnName, final Class<T> requiredType) {
        // Class.cast passes null and throws ClassCastException on a wrong type.
        return requiredType.cast(getValueAt(viewSatellite, columnName));
    }
    
    // convenience
    public static void setValueAt(final ViewSatellite viewSatellite, final Object value, final String columnName) {
        viewSatellite.setValueAt(value, findColumn(viewSatellite, columnName));
    }

    public static int findColumn(final  ViewSatellite viewSatellite, final String columnName) {
        // Turns the -1 "not found" result into a NoSuchElementException, so the callers above
        // never pass -1 on.
        final int columnIndex = viewSatellite.findColumn(columnName); if (columnIndex == -1) { throw new NoSuchElementException("Expected column " + columnName + " not found."); } return columnIndex;
    }
}
