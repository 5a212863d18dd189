/*
 * Reads a column as Boolean; wasNull is checked because getBoolean yields false for SQL NULL,
 * which would otherwise look like a real false.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class BooleanColumnAdaptor extends ColumnAdaptor
{
@Override
public Object valueFrom(ResultSet results)
{
  try
  {
    boolean b = results.getBoolean(index);
    return results.wasNull() ? null : Boolean.valueOf(b);
  }
  catch (SQLException ex)
  {
    throw rsgetFailedWith(ex);
  }
}

}
