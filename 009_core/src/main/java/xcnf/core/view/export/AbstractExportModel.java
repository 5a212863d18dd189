/*
 * Decides whether an export column's cells count as numbers. When getValDisplay returns 2 and the
 * column descriptor has a renderer, the renderer's isNumber answer wins. Otherwise the
 * descriptor's concrete class decides.
 */
package xcnf.core.view.export;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescAdapter;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.renderer.CellRenderer;

/**
 * ViewModel に対するエクスポートモデルの抽象実装
 */
public abstract class AbstractExportModel implements ExportModel {

    /**
     * 与られたカラムのセル内容が数値として扱われるべきならtrueを返します。
     * @param col カラム
     * @return 数値であるなら true
     */
    @Override
    public boolean isNumber(int col) {
        AbstractColumnDesc cd = getColumnDesc(col); 
        if (getValDisplay(col) == 2) {
            // カラムが文字列として表示・出力だった場合
            CellRenderer renderer = cd.getRenderer();
            if (renderer != null) {
                return renderer.isNumber(); // レンダラーがnumber扱いなら数値
            }
            // レンダラーがnullなら 以下の文字列扱いクラス
        }
        // Reached when the display value is not 2 or no renderer is set. Only decimal, double and
        // adapter descriptors count as numeric, so a string column, for example, gives false.
        return cd instanceof ColumnDescDecimal
          || cd instanceof ColumnDescDouble
          || cd instanceof ColumnDescAdapter;
    }

}
