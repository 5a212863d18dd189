/*
 * Column description whose cell values are ValueAdapter objects, each carrying its own inner
 * column description and raw value. Storing, formatting, sorting, generation and XML output all
 * unwrap the adapter and hand the raw value to that inner description. This lets one column hold
 * values of different kinds.
 */
package xcnf.core.view.column;

import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.table.DataModel;

public abstract class ColumnDescAdapter extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    @Override
    public final Class<ValueAdapter> getColumnClass() {
        return ValueAdapter.class;
    }

    @Override
    public String storeValue(final Object value) {
        // A null value has no inner description to consult, so it goes to the default handling in
        // the superclass.
        if (value == null) {
            return super.storeValue(value);
        }
        final ValueAdapter valueAdapter = (ValueAdapter) value;
        final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        return columnDesc.storeValue(valueAdapter.getValue());
    }

    @Override
    public String formatValue(final Object value) {
        // Only storeValue has a null branch; here and in the methods below, value must be a
        // non-null ValueAdapter.
        final ValueAdapter valueAdapter = (ValueAdapter) value;
        final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        return columnDesc.formatValue(valueAdapter.getValue());
    }

    @Override
    public Object getValueForSort(final int rowIndex, final Object value) {
        final ValueAdapter valueAdapter = (ValueAdapter) value;
        final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        // The row index is passed through unchanged, so the inner description sorts as if it owned
        // the column.
        return columnDesc.getValueForSort(rowIndex, valueAdapter.getValue());
    }

    @Override
    public String genVal(final Object value) {
        final ValueAdapter valueAdapter = (ValueAdapter) value;
        final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        return columnDesc.genVal(valueAdapter.getValue());
    }

    @Override
    public String xmlValue(final DataModel dataModel, final int row, final Object value, final boolean rendering) {
        final ValueAdapter valueAdapter = (ValueAdapter) value;
        final AbstractColumnDesc columnDesc = valueAdapter.getColumnDesc();
        return columnDesc.xmlValue(dataModel, row, valueAdapter.getValue(), rendering);
    }
}
