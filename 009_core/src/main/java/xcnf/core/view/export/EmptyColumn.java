/*
 * Supplies an extra string column with no values: both makeValue variants return null. parseParams
 * appends its argument to the name so several such columns can be told apart; the column
 * description is memoized on the first makeCd call and keeps the name it had then.
 */
package xcnf.core.view.export;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

public final class EmptyColumn implements AdditionalColumn {

   private String columnName = "$EmptyColumn";
   private final Supplier<AbstractColumnDesc> columnDescSupplier =
         Suppliers.memoize(() -> {
            final AbstractColumnDesc cd = new ColumnDescString(columnName);
            cd.columnLabel = cd.columnName;
            cd.maskLabel = cd.columnName;
            return cd;
         });

   @Override public void parseParams (final String params) {
      // Each call appends again: "2" gives "$EmptyColumn2", and a second call with "2" gives
      // "$EmptyColumn22".
      columnName = columnName + params;
   }

   @Override public String getColumnName () {
      return columnName;
   }

   @Override public AbstractColumnDesc makeCd (final ViewModel model) {
      return columnDescSupplier.get();
   }

   @Override public Object makeValue (final ViewModel model, final int row) {
      return null;
   }

   @Override public Object makeValue (final ViewModel model, final Object[] rowValues, final int row) {
      return null;
   }
}
