/*
 * Presents each row of a wrapped table model as several rows, one per redirection, where each
 * redirection is an int array mapping this model's column index to a column of the wrapped model.
 * A row index r splits into source row r / n and redirection r % n, n being the number of
 * redirections. Column names come only from columnNames. Call setRedirections and setColumnNames
 * before use, because getRowCount and the cell methods dereference the redirections array
 * directly.
 */
package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Spreads every row of the decorated model over several rows, one per redirection, each redirection mapping the
 * decorator columns to columns of the decorated model.
 * 
 * @see ixrevel.ui.swing.table.TableModelDecorator for serialization details.
 */
@SuppressWarnings("serial")
public class RedirectorTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    protected Object[] columnNames;
    /**
     * One int array per redirection: entry j holds the wrapped column shown in column j, and a -1
     * entry or a too short array leaves that column unmapped.
     */
    protected int[][] redirections;

    /**
     * Direct instantiation discouraged, use {@link #RedirectorTableModelDecorator(TableModel)} where possible. Keep in
     * mind to place some calls to {@link RedirectorTableModelDecorator#setRedirections(int[][])} and
     * {@link RedirectorTableModelDecorator#setColumnNames(Object[])} afterwards.
     */
    public RedirectorTableModelDecorator() {
        super();
    }

    /**
     * @see TableModelDecorator#TableModelDecorator(TableModel) for details.
     */
    public RedirectorTableModelDecorator(T tableModel) {
        super(tableModel);
    }

    public void setColumnNames(Object[] columnNames) {
        this.columnNames = columnNames.clone();
        this.fireTableStructureChanged();
    }

    public void setRedirections(int[][] redirections) {
        // Only the outer array is copied, so the inner arrays stay shared with the caller. A new
        // number of redirections also changes the row count.
        this.redirections = redirections.clone();
        this.fireTableDataChanged();
    }

    public int convertColumnIndexToWrapped(int redirectionIndex, int columnIndex) {
        int mappedIndex = -1;
        // Returns -1 when redirections are unset or this redirection has no entry for the column.
        // A redirectionIndex outside the array throws ArrayIndexOutOfBoundsException.
        if (this.redirections != null && columnIndex < this.redirections[redirectionIndex].length) {
            mappedIndex = this.redirections[redirectionIndex][columnIndex];
        }
        return mappedIndex;
    }

    @Override
    public int getRowCount() {
        // Example: 3 wrapped rows and 2 redirections give 6 rows; an empty redirections array
        // gives none.
        return super.getRowCount() * this.redirections.length;
    }

    @Override
    public int getColumnCount() {
        return this.columnNames == null ? 0 : this.columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Only the upper bound is checked here; a negative index reaches the array and throws
        // ArrayIndexOutOfBoundsException.
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }

        Object value = this.columnNames[columnIndex];
        return value == null ? null : value.toString();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }

        // The class is read from the first redirection only, so every redirection should map a
        // column to wrapped columns of one class. An unmapped column reports Object.
        int mappedColumnIndex = this.convertColumnIndexToWrapped(0, columnIndex);
        return mappedColumnIndex == -1 ? Object.class : super.getColumnClass(mappedColumnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }

        // Example: with 2 redirections, row 5 is wrapped row 2 under redirection 1.
        int sourceRowIndex = rowIndex / this.redirections.length;
        int redicrectionIndex = rowIndex % this.redirections.length;

        int mappedColumnIndex = this.convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Unmapped cells are never editable.
        return mappedColumnIndex != -1 && super.isCellEditable(sourceRowIndex, mappedColumnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }

        int sourceRowIndex = rowIndex / this.redirections.length;
        int redicrectionIndex = rowIndex % this.redirections.length;

        int mappedColumnIndex = this.convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Unmapped cells read as null.
        return mappedColumnIndex == -1 ? null : super.getValueAt(sourceRowIndex, mappedColumnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }

        int sourceRowIndex = rowIndex / this.redirections.length;
        int redicrectionIndex = rowIndex % this.redirections.length;

        int mappedColumnIndex = this.convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Writes to unmapped cells are dropped without notice.
        if (mappedColumnIndex != -1) {
            super.setValueAt(aValue, sourceRowIndex, mappedColumnIndex);
        }
    }

}
