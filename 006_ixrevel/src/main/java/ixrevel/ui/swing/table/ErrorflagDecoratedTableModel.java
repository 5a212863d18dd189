package ixrevel.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Puts an error-flag column in front of the columns of the decorated model: column 0 shows {@code "!"} for every
 * row that carries a flag (typically the failure met while reading one of its cells) and is empty otherwise; the
 * decorated columns follow from index 1 on.
 * 
 * @see ixrevel.ui.swing.table.TableModelDecorator for serialization details.
 */
@SuppressWarnings("serial")
public class ErrorflagDecoratedTableModel<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Shown in the flag column of a flagged row.
     */
    private static final String ERRORFLAG_MARK = "!";

    /**
     * Flags by row index; rows without a flag have no entry.
     */
    private final Map<Integer, Object> errorflags = new HashMap<>();

    public ErrorflagDecoratedTableModel(T tableModel) {
        super(tableModel);
    }

    /**
     * Rejected like the superclass, since the flags belong to the rows of the decorated model.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("This class is NOT serializable!");
    }

    /**
     * @return the flag of the row, or null if it has none.
     */
    public Object getErrorflagAt(int rowIndex) {
        // The row index is boxed as the map key.
        return this.errorflags.get(rowIndex);
    }

    /**
     * Sets the flag of a row; null removes it.
     */
    public void setErrorflagAt(Object errorflag, int rowIndex) {
        if (errorflag == null) {
            this.errorflags.remove(rowIndex);
        } else {
            this.errorflags.put(rowIndex, errorflag);
        }
        // Only the flag cell of the row changes.
        this.fireTableCellUpdated(rowIndex, 0);
    }

    @Override
    public int getColumnCount() {
        // One more than the decorated model: 3 decorated columns give 4.
        return super.getColumnCount() + 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The flag column has an empty header; column 1 shows decorated column 0.
        return columnIndex == 0 ? "" : super.getColumnName(columnIndex - 1);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? String.class : super.getColumnClass(columnIndex - 1);
    }

    /**
     * The flag column is never editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0 && super.isCellEditable(rowIndex, columnIndex - 1);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Only the mark is shown, never the flag object itself.
            return this.errorflags.get(rowIndex) == null ? null : ERRORFLAG_MARK;
        }
        return super.getValueAt(rowIndex, columnIndex - 1);
    }

    /**
     * A value set in the flag column becomes the flag of the row.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Null clears the flag.
            this.setErrorflagAt(aValue, rowIndex);
        } else {
            super.setValueAt(aValue, rowIndex, columnIndex - 1);
        }
    }

}
