package ixrevel.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * The appendix table decorator appends extra editable columns on the right of the existing columns.
 * 
 * Any serialization attempts are rejected, although on various occasions it make sense to serialize the object. The
 * decorator has strict dependencies with the decorated class entity. Serializing conditions might expire later during
 * the lifecycle of the object and it is the responsibility of the programmer to deal with these lifecycle cases.
 */
@SuppressWarnings("serial")
public final class AppendixTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Each entry is one appended column, in display order; entry i sits at model index
     * super.getColumnCount() + i.
     */
    private final List<Column> columns = new ArrayList<>();

    /**
     * Direct instantiation discouraged, use {@link #AppendixTableModelDecorator(TableModel)} where possible.
     */
    public AppendixTableModelDecorator() {
        super();
    }

    /**
     * @see TableModelDecorator#TableModelDecorator(TableModel) for details.
     */
    public AppendixTableModelDecorator(T tableModel) {
        super(tableModel);
    }

    /**
     * Java serialization calls this hook, so any attempt to write the decorator fails here instead
     * of writing state tied to the decorated model.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("This class is NOT serializable!");
    }

    /**
     * Get the number of added columns.
     */
    public final int getAddedColumnCount() {
        return this.columns.size();
    }

    public boolean isAddedColumn(int column) {
        // Only a lower bound is checked, so an index past the last added column still counts as
        // added.
        return column >= super.getColumnCount();
    }

    public int[] getAddedColumns() {
        int[] added = new int[this.columns.size()];
        // Added columns follow the decorated ones; with 3 decorated and 2 added columns the result
        // is {3, 4}.
        for (int i = 0, offset = super.getColumnCount(); i < added.length; i++, offset++) {
            added[i] = offset;
        }
        return added;
    }

    /**
     * Builds a spreadsheet-like column name (A, B, ..., Z, AA, AB, ...) for the given index.
     */
    private String buildColumnName(int column) {
        StringBuilder result = new StringBuilder();

        int i = column;
        // Bijective base 26: subtracting one after each division makes 26 map to "AA" rather than
        // "BA", and 27 to "AB".
        while (i >= 0) {
            // 65 is 'A', so the remainder 0..25 selects a letter A..Z; letters come out least
            // significant first, hence the reverse below.
            result.append((char) (65 + i % 26));
            i = i / 26 - 1;
        }

        return result.reverse().toString();
    }

    public void addColumn() {
        // The name is derived from the full column count, so the letter matches the new column's
        // absolute position; with 3 decorated columns the first added one is "D".
        this.addColumn(this.buildColumnName(this.getColumnCount()));
    }

    /**
     * Insert a new column into the column model. The column will be appended to the model so that its index will be
     * that value of <i>getColumnCount</i>.
     */
    public int addColumn(Object columnName) {
        // Read before adding, since afterwards getColumnCount() already includes the new column.
        int columnIndex = this.getColumnCount();
        Column column = new Column();
        column.name = columnName;
        this.columns.add(column);

        // A structure change rather than a data change, because the column count changed and views
        // must rebuild their columns.
        this.fireTableStructureChanged();
        return columnIndex;
    }

    /**
     * Remove the column at the <b>columnIndex</b>.
     */
    public void removeColumn(int columnIndex) {
        int offset = super.getColumnCount();
        // Decorated columns cannot be removed here; an index past the end fails in List.remove
        // instead.
        if (columnIndex < offset) {
            throw new IllegalArgumentException();
        }

        this.columns.remove(columnIndex - offset);
        this.fireTableStructureChanged();
    }

    /**
     * Remove all columns at once.
     */
    public void removeAllColumns() {
        this.columns.clear();
        this.fireTableStructureChanged();
    }

    /**
     * Set the name of decorator column, must not attempt to change column names of the existing <i>TableModel</i>.
     */
    public void setColumnName(int columnIndex, Object columnName) {
        int offset = super.getColumnCount();
        if (columnIndex < offset) {
            throw new IllegalArgumentException();
        }

        this.columns.get(columnIndex - offset).name = columnName;
        // Fired as a structure change so that headers pick up the new name.
        this.fireTableStructureChanged();
    }

    /**
     * The column count of <i>super</i> plus the number of added columns.
     */
    @Override
    public int getColumnCount() {
        return super.getColumnCount() + this.getAddedColumnCount();
    }

    /**
     * If the column belongs to the decorated <i>TableModel</i>, its name shall be used, otherwise the name of the
     * decorator column shall be used.
     * 
     * @return the decorator column name, or <b>null</b> if it has none.
     */
    @Override
    public String getColumnName(int columnIndex) {
        int offset = super.getColumnCount();
        if (columnIndex < offset) {
            return super.getColumnName(columnIndex);
        }

        Object name = this.columns.get(columnIndex - offset).name;
        // A null name stays null instead of becoming the text "null".
        return name == null ? null : name.toString();
    }

    /**
     * If the column belongs to the decorated <i>TableModel</i>, its type shall be used, otherwise the type of the
     * decorator column value shall be used.
     * 
     * @return type of the decorator column value, or <i>Object</i> if the value is <b>null</b>.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        int offset = super.getColumnCount();
        if (columnIndex < offset) {
            return super.getColumnClass(columnIndex);
        }

        Object value = this.columns.get(columnIndex - offset).value;
        // The class follows the current shared value, so it can change after each setValueAt on
        // that column.
        return value == null ? Object.class : value.getClass();
    }

    /**
     * If the column belongs to the decorated <i>TableModel</i>, its editability shall be used, otherwise editable
     * shall be true.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Added columns are always editable for every row; the decorated model is only asked about
        // its own columns.
        return columnIndex >= super.getColumnCount() || super.isCellEditable(rowIndex, columnIndex);
    }

    /**
     * If the column belongs to the decorated <i>TableModel</i>, its value shall be used, otherwise the single value
     * of the decorator column shall be returned for every row.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int offset = super.getColumnCount();
        // An added column holds one value, returned for every row index.
        return columnIndex < offset ? super.getValueAt(rowIndex, columnIndex) : this.columns.get(columnIndex - offset).value;
    }

    /**
     * If the column belongs to the decorated <i>TableModel</i>, the value is set there, otherwise the single value of
     * the decorator column is changed.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        int offset = super.getColumnCount();
        if (columnIndex < offset) {
            super.setValueAt(aValue, rowIndex, columnIndex);
        } else {
            Column column = this.columns.get(columnIndex - offset);
            column.value = aValue;
            // Every row shows the shared value, so the whole table is reported as changed.
            this.fireTableDataChanged();
        }
    }

    @SuppressWarnings("javadoc")
    static final class Column {
        Object name, value;
    }

}
