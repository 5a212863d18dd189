package xcnf.core.diagramm;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.ExtendedTableModel;

/**
 * A diagram configuration given as properties instead of a row of XD_DIAGRAMM_KONFIGURATION: one
 * row with the columns of that view's model, the values taken from the properties by column
 * index (missing ones are null).
 */
public abstract class DiagramConfigurationsModel extends AbstractTableModel implements ExtendedTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    private final transient ViewContext viewContext;
    private final Map<Integer, Object> properties;

    /**
     * @param viewContext the context
     * @param properties the values by column index of the configuration view
     */
    protected DiagramConfigurationsModel(final ViewContext viewContext, final Map<Integer, Object> properties) {
        this.viewContext = viewContext;
        // A copy, so later changes to the caller's map have no effect. A null map gives an empty
        // one, and every value is then null.
        this.properties = properties == null ? Map.of() : new HashMap<>(properties);
    }

    /**
     * @return the model of the configuration view, for its columns
     */
    protected abstract ViewModel getViewModel();

    public final ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public int getRowCount() {
        // Always exactly one row: the configuration itself.
        return 1;
    }

    @Override
    public int getColumnCount() {
        // Columns are asked of getViewModel on every call, so the subclass must return a ready
        // model whenever the table asks.
        return getViewModel().getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return getViewModel().getColumnDesc(column).columnName;
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return getViewModel().getColumnClass(column);
    }

    @Override
    public int findColumn(final String columnName) {
        return getViewModel().findColumn(columnName);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (rowIndex != 0) {
            throw new IndexOutOfBoundsException("row " + rowIndex);
        }
        // The int index is boxed to an Integer key; an index without an entry gives null.
        return properties.get(columnIndex);
    }
}
