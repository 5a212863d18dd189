/*
 * Wraps another TableColumnModel and forwards every interface call to it unchanged, so a subclass
 * can override just the calls it needs to alter. The decorator holds no columns, listeners or
 * selection of its own; all of that lives in the wrapped model kept in decoratedTableColumnModel.
 * That field is set by the one-argument constructor or by setTableModel. After the no-argument
 * constructor it is null, and each forwarding method throws NullPointerException until
 * setTableModel is called.
 */
package ixrevel.ui.swing.table;

import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Decorator for a <i>TableColumnModel</i> implementation, delegating every call to the decorated model.
 */
public class TableColumnModelDecorator<T extends TableColumnModel> implements TableColumnModel {
    
    /**
     * Protected, so subclasses can assign it directly and bypass the null and self checks of
     * setTableModel.
     */
    protected T decoratedTableColumnModel;
    
    /**
     * Direct instantiation discouraged, use {@link #TableColumnModelDecorator(TableColumnModel)} where possible.
     */
    public TableColumnModelDecorator() {
        super();
    }
    
    /**
     * @param tableColumnModel
     *            the decorated model, must not be <b>null</b> or <b>this</b>.
     */
    public TableColumnModelDecorator(T tableColumnModel) {
        this.setTableModel(tableColumnModel);
    }
    
    /**
     * Set the table column model. If the no-argument constructor is used, please call
     * {@link #setTableModel(TableColumnModel)} before any other table column model method.
     * 
     * @param tableColumnModel
     *            the decorated model, must not be <b>null</b> or <b>myself</b>.
     */
    public final void setTableModel(T tableColumnModel) {
        if (tableColumnModel == null) {
            throw new IllegalArgumentException("Table column model must not be null.");
        }
        
        // Wrapping itself would make every forwarded call invoke itself again until a
        // StackOverflowError.
        if (tableColumnModel == this) {
            throw new IllegalArgumentException("Table column model must not be myself.");
        }
        
        // The model may be replaced at any time. Listeners and selection models set earlier
        // through this decorator stay with the old model.
        this.decoratedTableColumnModel = tableColumnModel;
    }
    
    public final T getTableColumnModel() {
        return this.decoratedTableColumnModel;
    }
    
    @Override
    public void addColumn(TableColumn aColumn) {
        // The column is stored in the wrapped model, and any events announcing it come from there.
        this.decoratedTableColumnModel.addColumn(aColumn);
    }
    
    @Override
    public void removeColumn(TableColumn column) {
        this.decoratedTableColumnModel.removeColumn(column);
    }
    
    @Override
    public void moveColumn(int columnIndex, int newIndex) {
        this.decoratedTableColumnModel.moveColumn(columnIndex, newIndex);
    }
    
    @Override
    public void setColumnMargin(int newMargin) {
        this.decoratedTableColumnModel.setColumnMargin(newMargin);
    }
    
    @Override
    public int getColumnCount() {
        return this.decoratedTableColumnModel.getColumnCount();
    }
    
    @Override
    public Enumeration<TableColumn> getColumns() {
        // The enumeration comes straight from the wrapped model, in its column order.
        return this.decoratedTableColumnModel.getColumns();
    }
    
    @Override
    public int getColumnIndex(Object columnIdentifier) {
        return this.decoratedTableColumnModel.getColumnIndex(columnIdentifier);
    }
    
    @Override
    public TableColumn getColumn(int columnIndex) {
        return this.decoratedTableColumnModel.getColumn(columnIndex);
    }
    
    @Override
    public int getColumnMargin() {
        return this.decoratedTableColumnModel.getColumnMargin();
    }
    
    @Override
    public int getColumnIndexAtX(int xPosition) {
        // The x position is resolved against the wrapped model's own column widths and margin.
        return this.decoratedTableColumnModel.getColumnIndexAtX(xPosition);
    }
    
    @Override
    public int getTotalColumnWidth() {
        return this.decoratedTableColumnModel.getTotalColumnWidth();
    }
    
    @Override
    public void setColumnSelectionAllowed(boolean flag) {
        this.decoratedTableColumnModel.setColumnSelectionAllowed(flag);
    }
    
    @Override
    public boolean getColumnSelectionAllowed() {
        return this.decoratedTableColumnModel.getColumnSelectionAllowed();
    }
    
    @Override
    public int[] getSelectedColumns() {
        return this.decoratedTableColumnModel.getSelectedColumns();
    }
    
    @Override
    public int getSelectedColumnCount() {
        return this.decoratedTableColumnModel.getSelectedColumnCount();
    }
    
    @Override
    public void setSelectionModel(ListSelectionModel newModel) {
        // The new selection model is installed in the wrapped model, which keeps it even if
        // setTableModel later swaps models.
        this.decoratedTableColumnModel.setSelectionModel(newModel);
    }
    
    @Override
    public ListSelectionModel getSelectionModel() {
        return this.decoratedTableColumnModel.getSelectionModel();
    }
    
    @Override
    public void addColumnModelListener(TableColumnModelListener x) {
        // The listener is attached to the wrapped model. Remove it before setTableModel swaps
        // models, or it keeps hearing the old one.
        this.decoratedTableColumnModel.addColumnModelListener(x);
    }
    
    @Override
    public void removeColumnModelListener(TableColumnModelListener x) {
        this.decoratedTableColumnModel.removeColumnModelListener(x);
    }
    
}
