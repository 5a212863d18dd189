package ixrevel.ui.swing.table;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Decorator for a <i>TableModel</i> implementation, delegating every call to the decorated model.
 * <p>
 * Events of the decorated model are not passed on: a decorator may map rows and columns in its own way, and decorators
 * held for later use would otherwise react to intermediate states of the models they wrap. Listeners of the decorator
 * are told of a change when {@link #setTableModel(TableModel)} replaces the decorated model, and of the changes the
 * decorator makes itself.
 * <p>
 * Any serialization attempts are rejected, although on various occasions it make sense to serialize the object. The
 * decorator has strict dependencies with the decorated class entity. Serializing conditions might expire later during
 * the lifecycle of the object and it is the responsibility of the programmer to deal with these lifecycle cases.
 */
@SuppressWarnings("serial")
public class TableModelDecorator<T extends TableModel> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null after the no-argument constructor until setTableModel is called; every delegating
     * method fails until then.
     */
    protected T decoratedTableModel;

    /**
     * Direct instantiation discouraged, use {@link #TableModelDecorator(TableModel)} where possible.
     */
    public TableModelDecorator() {
        // Leaves the decorated model null.
        super();
    }

    /**
     * @param tableModel
     *            the decorated model, must not be <b>null</b> or <b>this</b>.
     */
    public TableModelDecorator(T tableModel) {
        // Goes through setTableModel so the null and self checks apply; the structure event has no
        // listeners yet.
        this.setTableModel(tableModel);
    }

    /**
     * Java serialization calls this hook, so any attempt to write the decorator fails here.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("This class is NOT serializable!");
    }

    /**
     * Set the table model. If the no-argument constructor is used, please call {@link #setTableModel(TableModel)}
     * before any other table model method. Listeners are told that the structure changed.
     * 
     * @param tableModel
     *            the decorated model, must not be <b>null</b> or <b>myself</b>.
     */
    public final void setTableModel(T tableModel) {
        if (tableModel == null) {
            // Fails here rather than on the first delegated call.
            throw new IllegalArgumentException("Table model must not be null.");
        }

        // Decorating itself would make every delegated call recurse endlessly.
        if (tableModel == this) {
            throw new IllegalArgumentException("Table model must not be myself.");
        }

        // The previous model is dropped without notifying it.
        this.decoratedTableModel = tableModel;
        // Views of this decorator must rebuild, since the new model may differ in every respect.
        this.fireTableStructureChanged();
    }

    /**
     * Final so that subclasses cannot hand out a model other than the one calls go to.
     */
    public final T getTableModel() {
        return this.decoratedTableModel;
    }

    /**
     * The methods below pass indices unchanged; subclasses that map rows or columns override them.
     */
    @Override
    public int getRowCount() {
        return this.decoratedTableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return this.decoratedTableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return this.decoratedTableModel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return this.decoratedTableModel.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return this.decoratedTableModel.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.decoratedTableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        this.decoratedTableModel.setValueAt(aValue, rowIndex, columnIndex);
    }

}
