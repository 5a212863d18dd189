/*
 * Accumulates one cell of a cross-tabulation: a single aggregate over the rows of one ViewModel
 * column, chosen by one function code. The constructor records the first row and column. Each
 * later addValue call folds one more row into agg, count and, for the date-linked minimum and
 * maximum, otherAgg, and remembers that row as the current position. getValue turns the
 * accumulated state into the result, such as a count, an average or a joined string, and
 * getRenderer picks how it is displayed. Instances order, compare equal and hash by that result,
 * so they can be sorted or used as keys.
 */
package xcnf.core.view.export;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.IntegerRenderer;
import xcnf.core.view.column.value.ValueAdapter;
import xcnf.core.view.model.ViewModel;

public final class CrossValue implements Comparable<CrossValue> {
   /**
    * The codes are distinct powers of two, but every check in this class compares them with ==, so
    * a value combining two codes matches none of those checks.
    */
   public static final int N_FUNCTION = 1;
   public static final int SUM_FUNCTION = 2;
   public static final int MITTELWERT_FUNCTION = 4;
   public static final int MIN_FUNCTION = 8;
   public static final int MAX_FUNCTION = 16;
   public static final int N_DIFF_FUNCTION = 32;
   public static final int MIN_DATUM_FUNCTION = 64;
   public static final int MAX_DATUM_FUNCTION = 128;
   public static final int CONCAT_FUNCTION = 256;

   /**
    * Holds the constructor's position, then that of the latest addValue call, except for
    * CONCAT_FUNCTION, which returns before updating it; the general branch seeds agg and otherAgg
    * from this position.
    */
   private ViewModel model;
   private int row;
   private int column;
   /**
    * Index of the column compared by MIN_DATUM_FUNCTION and MAX_DATUM_FUNCTION; it stays -1 for
    * every other function, which turns off the otherAgg handling.
    */
   private int otherColumn = -1;
   private final int func;
   /**
    * The shape of agg depends on the function: a single value or a HashMap of distinct values for
    * N_DIFF_FUNCTION, a list of rendered strings for CONCAT_FUNCTION, otherwise the sum, minimum
    * or maximum; for the date functions it is the main-column value from the row whose
    * other-column value, held in otherAgg, is extreme.
    */
   private Object agg, otherAgg;
   /**
    * Starts at 1 to count the constructor's row, except for N_DIFF_FUNCTION and CONCAT_FUNCTION,
    * which reset it to 0 and add that row at once.
    */
   private int count = 1;
   private CellRenderer renderer;
   /**
    * Cached joined string for CONCAT_FUNCTION, reused only when getValue is called with complete
    * set.
    */
   private String result;

   CrossValue (final ViewModel model, final int row, final int column, final int function,
               final String otherColumnName, final CellRenderer renderer) {
      this.model = model;
      this.row = row;
      this.column = column;
      func = function;
      final AbstractColumnDesc columnDesc = model.getColumnDesc(column);
      // An explicit renderer wins; without one, only sum, mean, min and max over a numeric column
      // take the column's renderer, and the rest stay null until getRenderer resolves them.
      this.renderer = (renderer == null && checkFunc(func) && isNumberColumnDesc(columnDesc)) ? columnDesc.getRenderer(): renderer;
      if (function == MIN_DATUM_FUNCTION || function == MAX_DATUM_FUNCTION) {
         otherColumn = model.findColumn(otherColumnName);
      }
      // Both functions gather values into collections, so the first row is added here; the other
      // functions instead seed agg from the stored row lazily in addValue.
      if (function == N_DIFF_FUNCTION || function == CONCAT_FUNCTION) {
         count = 0;
         addValue(model, row, column);
      }
   }

   private static boolean checkFunc (final int function) {
      return function == SUM_FUNCTION || function == MITTELWERT_FUNCTION || function == MIN_FUNCTION || function == MAX_FUNCTION;
   }

   private static boolean isNumberColumnDesc (final AbstractColumnDesc columnDesc) {
      // A keylist column is a decimal column but does not count as a number here.
      return columnDesc instanceof ColumnDescDecimal && !(columnDesc instanceof ColumnDescKeylist)
             || columnDesc instanceof ColumnDescDouble;
   }

   void addValue (final ViewModel _model, final int row, final int column) {
      if (func == N_DIFF_FUNCTION) {
         final Object value = _model.getValueAt(row, column);
         if (value != null) {
            // Counts distinct non-null values: for A, A, B, A the first A is stored plainly with
            // count 1, the second equals it and is skipped, B turns agg into the map {A, B} with
            // count 2, and the last A is already a key, so put returns non-null and count stays 2.
            if (agg == null) {
               agg = value;
               ++count;
            } else if (agg instanceof Map) {
               @SuppressWarnings("unchecked")
               final Map<Object, Boolean> aggMap = (Map<Object, Boolean>) agg;
               if (aggMap.put(value, Boolean.TRUE) == null) {
                  ++count;
               }
            } else if (!agg.equals(value)) {
               final Map<Object, Boolean> aggMapp = new HashMap<>();
               aggMapp.put(agg, Boolean.TRUE);
               aggMapp.put(value, Boolean.TRUE);
               agg = aggMapp;
               ++count;
            }
         }
      } else if (func == CONCAT_FUNCTION) {
         final AbstractColumnDesc columnDesc = _model.getColumnDesc(column);
         final String renderedValue = columnDesc.getRenderedValue(_model, row, _model.getValueAt(row, column));
         // Null or empty renderings are not collected.
         if (Strings.isNullOrEmpty(renderedValue)) {
            return;
         }
         // A rendering already in the list is skipped; the first non-empty rendering starts a
         // fresh list.
         if (agg instanceof ArrayList) {
            if (!valuePresent(((ArrayList<String>)agg), renderedValue)) {
               ((ArrayList<String>)agg).add(renderedValue);
            }
         } else {
            List<String> list = new ArrayList<>();
            list.add(renderedValue);
            agg = list;
         }
         // Returning here leaves model, row and column at the constructor's values.
         return;
      } else {
         // On the first call this seeds agg from the constructor's row, so that row is part of the
         // aggregate before the new value is folded in. If that value is null, nothing is folded
         // in and the next call seeds from this row instead.
         if (agg == null) {
            agg = getModel().getValueAt(getRow(), getColumn());
         }
         if (otherColumn != -1 && otherAgg == null) {
            otherAgg = getModel().getValueAt(getRow(), otherColumn);
         }
         if (agg != null) {
            Object value = _model.getValueAt(row, column);
            Object otherValue;
            // When both the aggregate and the value are ValueAdapters, their raw values are
            // combined and written back into the aggregate adapter, so agg keeps its wrapper.
            if (agg instanceof ValueAdapter saveSum && value instanceof ValueAdapter valueAdapter) {
               agg = saveSum.getValue();
               value = valueAdapter.getValue();
               addValue(value, null);
               saveSum.setValue(agg);
               agg = saveSum;
            } else {
               otherValue = otherColumn != -1 ? _model.getValueAt(row, otherColumn): null;
               addValue(value, otherValue);
            }
         }
         // Every row reaching this branch is counted, whether or not its value could be combined,
         // and the mean divides by this count.
         ++count;
      }
      this.model = _model;
      this.row = row;
      this.column = column;
   }

   private static boolean valuePresent (final List<String> aggs, final String value) {
      return aggs.stream().anyMatch(element -> element.equals(value));
   }

   private static long calculateAgg (final boolean isMultipleChoice, final Number aggNumber, final Number valueNumber) {
      // Multiple-choice columns merge bit sets with OR, others add: 5 and 3 give 7 for a
      // multiple-choice column and 8 otherwise.
      return isMultipleChoice ? aggNumber.longValue() | valueNumber.longValue(): aggNumber.longValue() + valueNumber.longValue();
   }

   /**
    * For the date functions, value is the main-column value and otherValue the compared one.
    */
   private void addValue (final Object value, final Object otherValue) {
      final AbstractColumnDesc cd = model.getColumnDesc(column);
      switch (func) {
         case SUM_FUNCTION:
         case MITTELWERT_FUNCTION:
            addSumValue(cd, value);
            break;
         case MIN_FUNCTION:
            // getMin also writes its third argument, here null, into agg, but this assignment then
            // overwrites agg with the returned minimum.
            agg = getMin(agg, value, null);
            break;
         case MIN_DATUM_FUNCTION:
            // Leaves agg holding the main-column value from the row that gave the new smallest
            // otherValue.
            otherAgg = getMin(otherAgg, otherValue, value);
            break;
         case MAX_FUNCTION:
            agg = getMax(agg, value, null);
            break;
         case MAX_DATUM_FUNCTION:
            otherAgg = getMax(otherAgg, otherValue, value);
            break;
         case CONCAT_FUNCTION:
            final Object v = cd.getRenderedValue(getModel(), getRow(), value);
            agg = (agg instanceof String aggString) ? aggString + " / " + v.toString(): v;
            break;
         default: break;
      }
   }

   /**
    * Combines only values of the same boxed type as agg; anything else, including null, leaves agg
    * unchanged.
    */
   private void addSumValue (final AbstractColumnDesc cd, final Object value) {
      if (value instanceof Integer integerValue) {
         if (agg instanceof Integer aggValue) {
            // The long result is narrowed back to int, so a sum past the int range wraps around.
            agg = (int) calculateAgg(cd instanceof ColumnDescMultipleChoice, aggValue, integerValue);
         }
      } else if (value instanceof Long longValue) {
         if (agg instanceof Long aggValue) {
            agg = calculateAgg(cd instanceof ColumnDescMultipleChoiceLong, aggValue, longValue);
         }
      } else if (value instanceof Double doubleValue) {
         if (agg instanceof Double aggValue) {
            agg = aggValue + doubleValue;
         }
      } else if (value instanceof String stringValue) {
         if (agg instanceof String aggValue) {
            agg = aggValue + " / " + stringValue;
         }
      } else if (value instanceof Boolean boolValue) {
         // Works as a logical AND: agg turns false once any false meets it and never returns to
         // true.
         if (agg instanceof Boolean aggValue && (!aggValue || !boolValue)) {
            agg = Boolean.FALSE;
         }
      }
   }

   /**
    * Returns the new minimum and, when value beats min, also stores otherValue into agg. A null, a
    * type differing from min or an equal value keeps min, so ties keep the earliest row; false
    * ranks below true.
    */
   private Object getMin (final Object min, final Object value, final Object otherValue) {
      if (value instanceof Integer integerValue) {
         if (min instanceof Integer minValue && integerValue < minValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Long longValue) {
         if (min instanceof Long minValue && longValue < minValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Double doubleValue) {
         if (min instanceof Double minValue && doubleValue < minValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof String stringValue) {
         if (min instanceof String minValue && stringValue.compareTo(minValue) < 0) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Boolean boolValue) {
         if (min instanceof Boolean minValue && (!boolValue && minValue)) {
            agg = otherValue;
            return value;
         }
      }
      return min;
   }

   /**
    * Mirrors getMin: ties keep the earliest row, and true ranks above false.
    */
   private Object getMax (final Object max, final Object value, final Object otherValue) {
      if (value instanceof Integer integerValue) {
         if (max instanceof Integer maxValue && integerValue > maxValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Long longValue) {
         if (max instanceof Long maxValue && longValue > maxValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Double doubleValue) {
         if (max instanceof Double maxValue && doubleValue > maxValue) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof String stringValue) {
         if (max instanceof String maxValue && stringValue.compareTo(maxValue) > 0) {
            agg = otherValue;
            return value;
         }
      } else if (value instanceof Boolean boolValue) {
         if (max instanceof Boolean maxValue && (boolValue && !maxValue)) {
            agg = otherValue;
            return value;
         }
      }
      return max;
   }

   /**
    * Counting functions always display as integers; the others use the renderer from the
    * constructor, or, when both it and agg are null, the column's own renderer, which is then
    * kept.
    */
   CellRenderer getRenderer () {
      if (func == N_FUNCTION || func == N_DIFF_FUNCTION) {
         return new IntegerRenderer();
      } else {
         if (agg == null && renderer == null) {
            renderer = model.getColumnDesc(column).getRenderer();
         }
         return renderer;
      }
   }

   /**
    * complete marks a final read: it drops a distinct-value map, since count already holds the
    * result, and lets a computed concatenation be cached; compareTo and hashCode pass false, so
    * they leave the state alone.
    */
   public Object getValue (final boolean complete) {
      if (agg instanceof Map && complete) {
         agg = null;
      }
      if (func == N_FUNCTION || func == N_DIFF_FUNCTION) {
         return count;
      } else if (func == CONCAT_FUNCTION) {
         if (result == null || !complete) {
            result = getConcat();
         }
         return result;
      } else if (agg == null) {
         // With no aggregate, the value at the stored position is returned.
         return getModel().getValueAt(getRow(), getColumn());
      } else {
         if (func != MITTELWERT_FUNCTION) {
            return agg;
         }
         // The mean is the sum, unwrapped from a ValueAdapter, divided by count as a double: a sum
         // of 10 over 4 rows gives 2.5. A non-numeric sum is returned unchanged.
         final Object sum = agg instanceof ValueAdapter adapter ? adapter.getValue(): agg;
         if (sum instanceof Integer aggValue) {
            return ((double) aggValue) / count;
         } else if (sum instanceof Long aggValue) {
            return ((double) aggValue) / count;
         } else if (sum instanceof Double aggValue) {
            return aggValue / count;
         } else {
            return agg;
         }
      }
   }

   @SuppressWarnings("unchecked")
   private String getConcat () {
      final List<String> list = (List<String>) agg;
      if (list == null || list.isEmpty()) {
         return null;
      } else {
         // Sorting before joining makes the result independent of row order: B then A gives "A /
         // B".
         return list.stream().sorted().collect(Collectors.joining(" / "));
      }
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   @Override public int compareTo (final CrossValue crossValue) {
      // Null results sort after every non-null one. Values whose classes are related by
      // inheritance use their natural order; otherwise their string forms are compared, so an
      // Integer 10 and a Long 9 compare as text and 10 comes first.
      final Object myValue = getValue(false), other = crossValue.getValue(false);
      if (myValue == null) {
         return other == null? 0: 1;
      } else if (other == null) {
         return -1;
      } else if (myValue instanceof Comparable && other instanceof Comparable
                 && (myValue.getClass().isAssignableFrom(other.getClass()) || other.getClass().isAssignableFrom(myValue.getClass()))) {
         return ((Comparable) myValue).compareTo(other);
      } else {
         return myValue.toString().compareTo(other.toString());
      }
   }

   @Override public boolean equals (final Object obj) {
      // Equality and hash follow the current result, which can change as rows are added.
      return obj instanceof CrossValue crossValue && compareTo(crossValue) == 0;
   }

   @Override public int hashCode () {
      final Object myValue = getValue(false);
      return myValue == null? 0: myValue.hashCode();
   }

   public int getColumn () {
      return column;
   }

   public int getRow () {
      return row;
   }

   public ViewModel getModel () {
      return model;
   }
}
