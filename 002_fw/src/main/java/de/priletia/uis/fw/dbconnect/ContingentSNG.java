/*
 * Hands out serial numbers from blocks reserved in a SerialNumbers table that has one row per
 * "table.column" holding the highest number reserved so far. It uses a connection of its own with
 * autocommit off, and it commits each reservation at once, so other generators see it without
 * waiting for the entity transaction. Each table and attribute pair keeps an in-memory Contingent
 * whose numbers are handed out one by one until the block runs out. dispose hands back the unused
 * rest of a block when no later reservation followed it, then closes the connection.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContingentSNG implements SerialNumberGenerator {

  private static final Logger logger = LoggerFactory.getLogger(ContingentSNG.class);

  /**
   * Static and public, so one block size is shared by every instance; subclasses can override
   * contingentSize() instead.
   */
  public static int contingentSize = 44;

  /**
   * Keyed by table name, then by attribute name.
   */
  private Dictionary<String, Dictionary<String, Contingent>> contingents;

  private Connection connection;

  private PreparedStatement selectQuery;

  private PreparedStatement updateQuery;

  protected int contingentSize() {
    return contingentSize;
  }

  /**
   * The connection and map are created on the first call from the context's credentials. Example:
   * a new Contingent has lastNumber 0 and upperBound 0, so the first call reserves a block; if the
   * table row held 100, lastNumber becomes 100 and upperBound 144, and the call returns 101. Later
   * calls return 102 to 144, then the next block is reserved.
   */
  public synchronized int nextSerialNumberFor(Class aClass, Entity anEntity, String attribute,
    String tableName, String columnName, Context context) {
    if (connection == null) {
      contingents = new Hashtable<String, Dictionary<String, Contingent>>();
      try {
        connection = DriverManager.getConnection(context.connectString, context.user,
          context.getPwd());
        synchronized (connection) {
          if (connection.getMetaData().supportsTransactions()) {
            try {
              connection.setAutoCommit(false);
            } catch (SQLException e) {
              logger.error("", e);
            }
          }
        }
      } catch (SQLException e) {
        throw new ConnectionFailedError().with(e);
      }
    }

    Dictionary<String, Contingent> d = contingents.get(tableName);
    if (d == null) {
      contingents.put(tableName, d = new Hashtable<String, Contingent>());
    }

    Contingent c = d.get(attribute);
    if (c == null) {
      d.put(attribute, c = new Contingent());
    }

    if (c.lastNumber >= c.upperBound) {
      c.lastNumber = newContingentFor(tableName, columnName);
      c.upperBound = c.lastNumber + contingentSize();
    }

    return ++c.lastNumber;
  }

  /**
   * Reserves the block after the stored lastSeqNo and returns that old value. A missing row is
   * seeded with the column's current maximum and the loop queries again; getInt yields 0 when that
   * maximum is SQL NULL, as for an empty table.
   */
  protected synchronized int newContingentFor(String tableName, String columnName) {
    String tableColumn = tableName + "." + columnName;
    int lastSeqNo;

    synchronized (connection) {
      try {
        while (true) {
          if (selectQuery == null) {
            selectQuery = connection
              .prepareStatement("SELECT lastSeqNo from SerialNumbers" + " WHERE tableColumn=?");
          }

          selectQuery.clearParameters();
          selectQuery.setString(1, tableColumn);

          ResultSet results = selectQuery.executeQuery();

          if (!results.next()) {
            results.close();

            // No row yet for this column: seed it with the current maximum and query again
            Statement stmt = connection.createStatement();
            stmt.executeUpdate("INSERT into SerialNumbers" + " (tableColumn, lastSeqNo)" + " SELECT '"
              + tableColumn + "', max(" + columnName + ") from " + tableName);

            stmt.close();

            continue;
          }

          lastSeqNo = results.getInt(1);
          results.close();

          if (updateQuery == null) {
            updateQuery = connection.prepareStatement(
              "UPDATE SerialNumbers" + " SET lastSeqNo=?" + " WHERE tableColumn=?");
          }

          updateQuery.clearParameters();
          updateQuery.setInt(1, lastSeqNo + contingentSize());
          updateQuery.setString(2, tableColumn);

          updateQuery.executeUpdate();
          // Commits the reservation on the generator's own connection at once.
          connection.commit();
          break;
        }
      } catch (SQLException e) {
        throw new SerialNumberError()
          .with("Failed to get new contingent of n=" + contingentSize() + " for '" + tableColumn
            + "' ...", e);
      }
    }

    return lastSeqNo;
  }

  /**
   * Does nothing when no number was ever requested, since the connection then never opened.
   */
  public void dispose() {
    logger.trace("Disposing SerialNumberGenerator");

    if (connection == null) {
      return;
    }

    Enumeration<String> tableNames = contingents.keys();
    while (tableNames.hasMoreElements()) {
      String tableName = tableNames.nextElement();
      Dictionary<String, Contingent> d = contingents.get(tableName);

      Enumeration<String> columnNames = d.keys();
      while (columnNames.hasMoreElements()) {
        String columnName = columnNames.nextElement();
        Contingent c = d.get(columnName);
        returnContingentFor(tableName, columnName, c);
      }
    }

    contingents = null;

    try {
      synchronized (connection) {
        if (selectQuery != null) {
          selectQuery.close();
          selectQuery = null;
        }
        if (updateQuery != null) {
          updateQuery.close();
          updateQuery = null;
        }

        connection.close();
      }
      connection = null;
    } catch (SQLException e) {
      throw new SerialNumberError().with("Failed to dispose " + getClass().getName(), e);
    }
  }

  /**
   * Returns the contingent specified by the given attributes.
   */
  protected synchronized void returnContingentFor(String tableName, String columnName, Contingent c) {
    if (selectQuery == null) {
      return;
    }

    synchronized (connection) {
      try {
        String tableColumn = tableName + "." + columnName;

        selectQuery.clearParameters();
        selectQuery.setString(1, tableColumn);

        ResultSet results = selectQuery.executeQuery();

        if (!results.next()) {
          return;
        }

        int lastSeqNo = results.getInt(1);
        results.close();

        if (lastSeqNo == c.upperBound) {
          if (logger.isTraceEnabled()) {
            logger.trace("Returning contingent for '" + tableName + "." + columnName + "' ...");
          }

          updateQuery.clearParameters();
          updateQuery.setInt(1, c.lastNumber);
          updateQuery.setString(2, tableColumn);

          updateQuery.executeUpdate();
        }

        connection.commit();
      } catch (SQLException e) {
        throw new SerialNumberError()
          .with("Failed to return contingent for '" + tableName + "." + columnName + "' ...", e);
      }
    }
  }

  /**
   * lastNumber is the last number handed out and upperBound the last number of the block; both
   * start at 0, which forces a reservation on first use.
   */
  static class Contingent {

    private int lastNumber;

    private int upperBound;

    Contingent() {
      lastNumber = upperBound = 0;
    }

  }

}
