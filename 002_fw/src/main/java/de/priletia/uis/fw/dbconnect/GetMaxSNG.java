/*
 * Produces the next serial number as one more than the largest value already stored in the given
 * column of the given table.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GetMaxSNG implements SerialNumberGenerator {
  //--------------------------------------------------------------------------------
  @Override
  public int nextSerialNumberFor(
      Class aClass,
      Entity anEntity,
      String anAttribute,
      String tableName,
      String columnName,
      Context context) {
    String sqlClause = "SELECT max(" + columnName + ")+1 from " + tableName;
    int id;
    // Holding the connection lock keeps other users of the same connection from interleaving with
    // this statement.
    synchronized (context.connection) {
      try (Statement stmt = context.connection.createStatement();
          ResultSet results = stmt.executeQuery(sqlClause)) {
        results.next();
        // With a current max of 41 the result is 42; an empty table gives NULL, which getInt reads
        // as 0.
        id = results.getInt(1);
      } catch (SQLException e) {
        throw new SerialNumberError().with("SQL: " + sqlClause, e);
      }
    }
    return id;
  }
  @Override
  public void dispose() {
    // Nothing to do
  }
}
