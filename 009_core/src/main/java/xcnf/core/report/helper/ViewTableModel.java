package xcnf.core.report.helper;

import java.util.List;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;

/**
 * A read-only, row by row view of the rows of a view model for reports and exports; columns are
 * addressed by name.
 */
public interface ViewTableModel extends Iterable<ViewRowModel> {

    /**
     * @return the name of the view the rows belong to
     */
    String getViewName();

    /**
     * The rows of this table, which may be fewer than the model's.
     */
    int getRowCount();

    /**
     * @return the names of all columns, in model order
     */
    List<String> getColumnNames();

    /**
     * @return the index of the column, or -1
     */
    int getColumnIndex(String columnName);

    /**
     * @return the description of the named column
     * @throws IllegalArgumentException if the model has no such column
     */
    AbstractColumnDesc getColumnDesc(String columnName);

    /**
     * columnIndex counts in model order, as getColumnIndex returns it.
     */
    String getColumnLabel(int columnIndex);

    /**
     * columnIndex counts in model order, as getColumnIndex returns it.
     */
    String getColumnMaskLabel(int columnIndex);

    /**
     * @return the value in a row (counted within this table) of the named column; null for row -1
     */
    Object getValueAt(int row, String columnName);

    /**
     * @return the first row (counted within this table) whose value in the column equals the
     *         value's string form, or -1
     */
    int getRowIndex(String value, String columnName);

    /**
     * @return the links of the view to its detail views
     */
    LinkDesc[] getLinkDescs();

    /**
     * @return the rows of the detail view of the link for all rows of this table
     */
    ViewTableModel getLinkedModel(String linkName);
}
