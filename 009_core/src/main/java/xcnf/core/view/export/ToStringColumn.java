/*
 * Adds an export column that holds the formatted text of another column of the view model. The
 * column's name is the source column name with "$SRC_" in front, so params "PRICE" gives
 * "$SRC_PRICE". Its descriptor is built once and reused for any view model. The source column's
 * index and descriptor are looked up on the first value request and cached for all later rows.
 */
package xcnf.core.view.export;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class ToStringColumn implements AdditionalColumn {
    private String columnName = "$SRC_";
    private AbstractColumnDesc myCd;
    private String mySrcColumn;
    private int mySrcIndex;
    private AbstractColumnDesc mySrcCd;

    @Override
    public void parseParams(String params) {
        mySrcColumn = params;
        // Each call appends to the current name rather than replacing it.
        columnName += mySrcColumn;
    }

    @Override
    public String getColumnName() {
        return columnName;
    }

    @Override
    public AbstractColumnDesc makeCd(final ViewModel viewModel) {
        if (myCd == null) {
            myCd = new ColumnDescString(columnName);
            myCd.columnLabel = myCd.columnName;
            myCd.maskLabel = myCd.columnName;
        }
        return myCd;
    }

    @Override
    public Object makeValue(final ViewModel viewModel, final int row) {
        if (mySrcCd == null) {
            mySrcIndex = viewModel.findColumn(mySrcColumn);
            mySrcCd = viewModel.getColumnDesc(mySrcIndex);
        }
        Object value = viewModel.getValueAt(row, mySrcIndex);
        return mySrcCd.formatValue(value);
    }

    @Override
    public Object makeValue(final ViewModel viewModel, final Object[] value, int row) {
        return makeValue(viewModel, row);
    }

}
