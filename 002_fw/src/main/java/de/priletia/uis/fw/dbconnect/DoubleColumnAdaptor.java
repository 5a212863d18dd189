/*
 * Reads the column as a double but returns null for SQL NULL, where getDouble yields 0.0.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class DoubleColumnAdaptor extends ColumnAdaptor {

  public Object valueFrom(ResultSet results) {
    try {
      double d = results.getDouble(index);
      return results.wasNull() ? null : Double.valueOf(d);
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    }
  }

}
