package xcnf.core.view.export;

import java.awt.Color;

import xcnf.core.swing.Cancellable;
import xcnf.core.view.column.AbstractColumnDesc;

/**
 * The rows of an export, read one after the other: {@link #rewind(Cancellable)} goes to the first
 * row, {@link #hasMore()} tells whether the cursor stands on a row, {@link #next()} moves it on.
 * The colour and alignment getters refer to the cell last read by {@link #getValueAt(int)}.
 */
public interface ExportModel {

    /**
     * The number of exported columns; every column argument of this interface runs from 0 to this
     * count minus one.
     */
    int getColumnCount();

    /**
     * The number of rows the export runs over from rewind to the end.
     */
    int getRowCount();

    /**
     * @return the index of the column, or -1
     */
    int findColumn(String columnName);

    /**
     * @return the header of the column in the export
     */
    String getColumnHeader(int column);

    /**
     * The description of the export column at this position, which need not be the model column of
     * the same index.
     */
    AbstractColumnDesc getColumnDesc(int column);

    /**
     * Goes to the first row.
     *
     * @param cancellable tells whether the export was cancelled meanwhile
     */
    void rewind(Cancellable cancellable);

    /**
     * @return whether the cursor stands on a row
     */
    boolean hasMore();

    /**
     * Moves to the next row.
     *
     * @return whether a row follows the new one
     */
    boolean next();

    /**
     * @return the value of the column in the current row, as exported
     */
    Object getValueAt(int column);

    Color getForeGround();

    Color getBackGround();

    /**
     * @return the alignment flags of the cell
     */
    int getAlignment();

    /**
     * @return the number or date format of the column in the target format, null for the default
     */
    String getDataFormat(boolean xlsx);

    /**
     * @return the value of the column in the current row as stored
     */
    Object getOriginalValue(int column);

    /**
     * @return how the column's values are written, see {@link ExpValDef}
     */
    int getValDisplay(int column);

    /**
     * @return whether the column's values are numbers
     */
    boolean isNumber(int column);
}
