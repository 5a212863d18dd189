package xcnf.core.report.helper;

/**
 * One row of a {@link ViewTableModel}.
 */
public interface ViewRowModel {

    /**
     * @return the value of the named column in this row
     */
    Object getValueAt(String columnName);

    /**
     * @return the values of the key columns of this row, empty if the view has no key
     */
    Object[] getKeyValues();

    /**
     * @return the rows of the detail view of the link for this row
     */
    ViewTableModel getLinkedModel(String linkName);

    /**
     * @return the table this row belongs to
     */
    ViewTableModel getFullModel();
}
