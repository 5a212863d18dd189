/*
 * Reads the adaptor's column from a result set as a boxed Integer, or null for SQL NULL.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class IntegerColumnAdaptor extends ColumnAdaptor {
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  public Object valueFrom(ResultSet results) {
    try {
      int primitiveValue = results.getInt(index);
      // getInt returns 0 for SQL NULL, so wasNull is needed to tell a real 0 from no value.
      if (results.wasNull())
        return null;

      return Integer.valueOf(primitiveValue);
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    }
  }
}
