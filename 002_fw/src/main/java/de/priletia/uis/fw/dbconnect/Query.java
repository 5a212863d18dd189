package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class Query {
  // instance variables
  Statement jdbcStatement;
  String sqlClause;
  Connection jdbcConnection;

  // query types
  public static final int SELECT = 1; /* anything that returns a resultset */
  public static final int INSERT = 2;
  public static final int UPDATE = 3;
  public static final int DELETE = 4;

  /**
   * Query.prepare(String, Connection)
   * Creates a PreparedQuery for aQueryString on connection.
   */
  public static PreparedQuery prepare(String aQueryString, Connection connection) {
    return new PreparedQuery(aQueryString, connection);
  }

  /**
   * Query.create(String, Connection)
   * Creates an AdhocQuery for aQueryString on connection.
   */
  public static AdhocQuery create(String aQueryString, Connection connection) {
    return new AdhocQuery(aQueryString, connection);
  }

  /**
   * Query.execute()
   * Query subclasses must know how to execute themselves
   */
  public abstract ResultSet execute();

  /**
   * Query.setParams(params)
   * Query subclasses must know how to interpret parameters given to setParams
   */
  public abstract Query setParams(Object theParams);

  /**
   * Query.release()
   * Same as dispose().
   */
  public void release() {
    this.dispose();
  }
  
  //----------------------------------------------------------------
  /**
   * Query.dispose()
   * closes the JDBC statement.  Don't use the query after dispose!
   */
  public synchronized void dispose() {
    // Closing is serialized on the shared connection, and a close failure is ignored so dispose
    // never throws SQLException.
    synchronized (this.jdbcConnection) {
      try {
        this.jdbcStatement.close();
      } catch (SQLException e) {
        // ignored
      }
    }
  }

  //----------------------------------------------------------------
  // private methods and instance variables
  //----------------------------------------------------------------
  // signals
  DbcError executeFailed(SQLException ex) {
    // The Signal records the query, so its SQL travels with the error.
    return new DbcError().with(
        new Signal()
            .message("An internal error occured while attempting to execute a JDBC Statement.")
            .query(this)
            .cause(ex));
  }
  //----------------------------------------------------------------
  DbcError creationFailed(SQLException ex) {
    return new DbcError().with(
        new Signal()
            .message("An internal error occured while attempting to create a JDBC Statement.")
            .query(this)
            .cause(ex));
  }
  //----------------------------------------------------------------
  //  access
  //----------------------------------------------------------------
  public final String getSqlClause() {
    return this.sqlClause;
  }
  //----------------------------------------------------------------
  public final Statement getStatement() {
    return this.jdbcStatement;
  }
  //----------------------------------------------------------------
  public final Connection getConnection() {
    return this.jdbcConnection;
  }
}
//--------------------------------------------------------------------------------
