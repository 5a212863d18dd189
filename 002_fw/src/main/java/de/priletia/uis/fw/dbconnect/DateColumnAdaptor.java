/*
 * Reads the column at index as a java.sql.Date and wraps any SQLException through rsgetFailedWith.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class DateColumnAdaptor extends ColumnAdaptor {

  public Object valueFrom(ResultSet results) {
    try {
      return results.getDate(index);
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    }
  }

}
