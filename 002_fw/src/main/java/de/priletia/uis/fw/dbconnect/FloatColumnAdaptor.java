/*
 * Reads the adaptor's column from a result set as a boxed Float, or null for SQL NULL.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class FloatColumnAdaptor extends ColumnAdaptor {
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  public Object valueFrom(ResultSet results) {
    try {
      float primitiveValue = results.getFloat(index);
      // getFloat returns 0 for SQL NULL, so only wasNull separates a stored 0.0 from no value.
      if (results.wasNull())
        return null;

      return Float.valueOf(primitiveValue);
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    }
  }
}
