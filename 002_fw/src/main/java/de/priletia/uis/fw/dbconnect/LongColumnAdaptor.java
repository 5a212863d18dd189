/*
 * Reads the adaptor's column from a result set as a boxed Long, or null for SQL NULL.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class LongColumnAdaptor extends ColumnAdaptor {
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  public Object valueFrom(ResultSet results) {
    try {
      long primitiveValue = results.getLong(index);
      // getLong returns 0 for SQL NULL, so wasNull is needed to tell a real 0 from no value.
      if (results.wasNull())
        return null;

      return Long.valueOf(primitiveValue);
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    }
  }
}
