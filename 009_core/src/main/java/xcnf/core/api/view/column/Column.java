package xcnf.core.api.view.column;

/**
 * A column of a view as applications see it: its labels in the table and in the mask.
 */
public interface Column {

    /**
     * @return the label of the column in the table.
     */
    String getColumnLabel();

    /**
     * @return the label of the column in the mask.
     */
    String getMaskLabel();
}
