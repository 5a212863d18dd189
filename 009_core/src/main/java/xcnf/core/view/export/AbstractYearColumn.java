/*
 * Derives an extra column of a cross table from a date column of the view model. parseParams
 * stores the source date column's name. makeValue resolves that name to a column index once,
 * caches the index, reads the row's Date and passes it to the subclass's makeValueOf. makeCd
 * returns one lazily built string descriptor whose type parameters name CrossDateRenderer with the
 * subclass's renderer type. parseParams must run before the first makeValue, because the lookup
 * uses the stored name.
 */
package xcnf.core.view.export;

import com.google.common.base.Suppliers;

import java.util.Date;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

/**
 * 追加カラムのうち、年月日の列をクロス表の列として扱うための抽象機能
 */
abstract class AbstractYearColumn implements AdditionalColumn {

    /**
     * Memoized, so every makeCd call returns the same descriptor instance, built on first use; the
     * ViewModel argument plays no part.
     */
    private final Supplier<AbstractColumnDesc> columnDescSupplier = Suppliers.memoize(this::newColumnDesc);
    private final String columnName;
    private String dateColumnName;
    /**
     * -1 means not resolved yet. Once a found index is stored it is reused for every later call,
     * whatever view model is passed.
     */
    private int dateColumnNameIndex = -1;

    /**
     * コンストラクタ
     * @param columnName カラム名
     */
    AbstractYearColumn(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public final void parseParams(String params) {
        this.dateColumnName = params;
    }

    @Override
    public final String getColumnName() {
        return columnName;
    }

    @Override
    public final AbstractColumnDesc makeCd(ViewModel vm) {
        return this.columnDescSupplier.get();
    }

    final AbstractColumnDesc newColumnDesc() {
        AbstractColumnDesc cd;
        cd = new ColumnDescString(getColumnName());
        cd.columnLabel = cd.columnName;
        cd.maskLabel = cd.columnName;
        cd.typeParams = makeColumnDescTypeParams(getCrossDateRendererType());
        cd.parseParams();
        return cd;
    }

    private static String makeColumnDescTypeParams(String crossDateRendererType) {
        // With renderer type X the result is "{r xcnf.core.view.export.CrossDateRenderer X}",
        // which parseParams on the descriptor then reads.
        return String.format("{r %s %s}", CrossDateRenderer.class.getName(), crossDateRendererType);
    }

    /**
     * {@inheritDoc}
     * <p>表示モデルの対応するデータを取得、{@link #makeValue(ViewModel, Object[], int)}に委譲します
     */
    @Override
    public final Object makeValue(ViewModel vm, int row) {
        Object[][] data = vm.getData();
        // The view row is first mapped to an index into the raw data array, and the whole data row
        // is handed on.
        int dataIndex = vm.getValueIndex(row);
        return makeValue(vm, data[dataIndex], row);
    }

    /**
     * {@inheritDoc}
     * @param row 使用しない
     */
    @Override
    public final Object makeValue(ViewModel vm, Object[] val, @SuppressWarnings("unused") int row) {
        if (this.dateColumnNameIndex == -1) {
            this.dateColumnNameIndex = vm.findColumn(this.dateColumnName);
            // The index stays -1 on failure, so the lookup and the error report repeat on every
            // later call, and each of them yields null.
            if (this.dateColumnNameIndex == -1) {
                Global.err(vm.getViewContext(), "can't find column " + this.dateColumnName);
                return null;
            }
        }
        // The cell must hold a Date or null; any other type throws ClassCastException. A null date
        // gives null without calling makeValueOf.
        Date date = (Date) val[this.dateColumnNameIndex];
        return date == null ? null : makeValueOf(date);
    }

    /**
     * クロス日付レンダラのタイプの文字列を返します。
     * @return クロス日付レンダラのタイプ
     */
    protected abstract String getCrossDateRendererType();

    /**
     * 指定の日付に対応する列データを返します。
     * @param date 列データのもとになる日付
     * @return 列データ
     */
    protected abstract Object makeValueOf(Date date);

}
