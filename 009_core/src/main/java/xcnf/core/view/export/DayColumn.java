/*
 * Supplies an extra string column whose value is the day of month, zero-padded and followed by a
 * dot, taken from a date column named through parseParams. The date column's index is looked up on
 * first use and cached, and the column description is built once and reused.
 */
package xcnf.core.view.export;

import com.google.common.base.Suppliers;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Supplier;

import xcnf.core.Global;
import xcnf.core.util.Dates;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.model.ViewModel;

/**
 * Fügt eine Spalte ein, die nur den Tag in Datums-Spalte liefert
 */
public final class DayColumn implements AdditionalColumn {

   private static final String COLUMN_NAME = "$DayColumn";

   private String myDateColumn;
   /**
    * -1 means not yet resolved; after a failed lookup it stays -1, so each call looks the name up
    * again and reports the error again.
    */
   private int myDateColumnIndex = -1;
   private final Supplier<AbstractColumnDesc> columnDescSupplier =
         Suppliers.memoize(() -> {
            final AbstractColumnDesc columnDesc = new ColumnDescString(COLUMN_NAME);
            columnDesc.columnLabel = columnDesc.columnName;
            columnDesc.maskLabel = columnDesc.columnName;
            columnDesc.parseParams();
            return columnDesc;
         });

   @Override public void parseParams (final String params) {
      myDateColumn = params;
   }

   @Override public String getColumnName () {
      return COLUMN_NAME;
   }

   @Override public AbstractColumnDesc makeCd (final ViewModel model) {
      return columnDescSupplier.get();
   }

   @Override public Object makeValue (final ViewModel model, final int row) {
      final Object[][] data = model.getData();
      // Maps the view row to its index in the model's data array before reading the row.
      final int valueIndex = model.getValueIndex(row);
      return makeValue(model, data[valueIndex], row);
   }

   @Override public Object makeValue (final ViewModel model, final Object[] value, final int row) {
      if (myDateColumnIndex == -1) {
         myDateColumnIndex = model.findColumn(myDateColumn);
         if (myDateColumnIndex == -1) {
            Global.err(model.getViewContext(), "can't find column " + myDateColumn);
            return null;
         }
      }
      // The date column must hold Date values; anything else fails this cast.
      final Date date = (Date) value[myDateColumnIndex];
      if (date == null) {
         return null;
      }
      final int dayOfMonth = Dates.newCalendar(date).get(Calendar.DAY_OF_MONTH);
      // Pads days below 10: the 7th gives "07." and the 23rd gives "23.".
      return ((dayOfMonth < 10)? "0": "") + String.valueOf(dayOfMonth) + ".";
   }
}
