/*
 * Parses a value for a given model column and row; setParams takes a parameter string.
 */
package xcnf.core.view.column;

import java.text.ParseException;

import xcnf.core.view.table.DataModel;

public interface ValueParser {
  void setParams(String params) throws ParseException;
  Object parseValue(Object nValue, DataModel dModel, int nColumn, int nRow) throws ParseException;
}
