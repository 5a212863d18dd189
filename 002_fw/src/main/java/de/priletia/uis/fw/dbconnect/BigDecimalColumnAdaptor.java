/*
 * Reads a column as BigDecimal and turns SQL NULL into Java null; JDBC failures become a DbcError
 * naming the mapped attribute.
 */
package de.priletia.uis.fw.dbconnect;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

class BigDecimalColumnAdaptor extends ColumnAdaptor
{
@Override
public Object valueFrom(ResultSet results)
{
  try
  {
    BigDecimal bd = results.getBigDecimal(index);
    return results.wasNull() ? null : bd;
  }
  catch (SQLException ex)
  {
    throw rsgetFailedWith(ex);
  }
}

}
