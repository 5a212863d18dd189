/*
 * Wraps a JDBC PreparedStatement for one SQL clause. The constructor prepares it, setParams clears
 * the parameters and binds new ones, and execute runs it and returns its ResultSet. Each call on
 * the statement is made while holding the connection's lock, so threads that share the connection
 * do not interleave. setParams(Object) and execute also lock the query itself.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreparedQuery extends Query {
  private static final Logger logger = LoggerFactory.getLogger(PreparedQuery.class);

  //----------------------------------------------------------------
  // Query creation
  //----------------------------------------------------------------
  public PreparedQuery(String sqlClause, Connection jdbcConnection) {
    super();
    try {
      synchronized (jdbcConnection) {
        this.jdbcStatement = jdbcConnection.prepareStatement(sqlClause);
      }
      // sqlClause and jdbcConnection are set only after the prepare succeeds; on failure the
      // SQLException is wrapped by creationFailed and thrown.
      this.sqlClause = sqlClause;
      this.jdbcConnection = jdbcConnection;
    } catch (SQLException ex) {
      throw creationFailed(ex);
    }
  }
  //----------------------------------------------------------------
  // Query execution
  //----------------------------------------------------------------
  @Override
  public synchronized ResultSet execute() {
    try {
      ResultSet answer = null;
      synchronized (this.jdbcConnection) {
        long startTime = 0L;
        // Timing is logged only when both the Log switch and the logger's info level are on, so
        // the clock is not read otherwise.
        boolean logging = Log.isEnabled() && logger.isInfoEnabled();
        if (logging) {
          logger.info("Query: " + this.sqlClause);
          startTime = System.currentTimeMillis();
        }
        // The ResultSet is returned open; this method does not close it.
        answer = ((PreparedStatement) jdbcStatement).executeQuery();
        if (logging) {
          logger.info("milliseconds: " + (System.currentTimeMillis() - startTime));
        }
      }
      return answer;
    } catch (SQLException ex) {
      throw super.executeFailed(ex);
    }
  }
  //----------------------------------------------------------------
  // set parameters
  //----------------------------------------------------------------
  // parameters can be passed singly, as an Object[] or as a ComplexKey.
  // ComplexKeys, also those inside an array, are expanded in place
  // into consecutive parameters.
  //----------------------------------------------------------------
  @Override
  public synchronized Query setParams(Object params) {
    // Clearing first drops bindings from an earlier call, so a shorter parameter list cannot leave
    // old values in the later slots.
    try {
      synchronized (this.jdbcConnection) {
        ((PreparedStatement) jdbcStatement).clearParameters();
      }
    } catch (java.sql.SQLException ex) {
      new Signal()
          .message("An internal error occured while attempting to reset the parameters in a PreparedStatement.")
          .query(this)
          .cause(ex)
          .raiseError();
    }
    this.setParams(params, 0);
    return this;
  }
  //----------------------------------------------------------------
  public int setParams(Object param, int startIndex) {
    int index;
    Object[] params;

    // A null param fails here on getClass; null elements inside an array are allowed and reach
    // setParam.
    params = param.getClass().isArray() ? (Object[]) param
        : (param instanceof ComplexKey ? ((ComplexKey) param).keys
            : new Object[]{param});

    for (index = 0; index < params.length; index++) {
      param = params[index];
      // For [a, ComplexKey{b, c}, d] starting at 0, a binds to 1, b to 2, c to 3 and d to 4, and 4
      // is returned.
      if (param instanceof ComplexKey) {
        startIndex = this.setParams(param,startIndex);
      } else {
        // Incrementing before binding keeps startIndex as the last index used, which matches
        // JDBC's 1-based numbering.
        startIndex += 1;
        this.setParam(param, startIndex);
      }
    }
    return startIndex;
  }
  //----------------------------------------------------------------
  public void setParam(Object value, int index) {
    PreparedStatement resultSet = (PreparedStatement) jdbcStatement;
    try {
      synchronized (this.jdbcConnection) {
        // Null is bound as SQL NULL typed VARCHAR; a QueryParameterValue binds itself, and any
        // other value goes through setObject.
        if (value == null) {
          resultSet.setNull(index, java.sql.Types.VARCHAR);
        } else if (value instanceof QueryParameterValue) {
          ((QueryParameterValue) value).bind(resultSet, index);
        } else {
          resultSet.setObject(index, value);
        }
      }
    } catch (SQLException ex) {
      new Signal()
          .message(
              "Failed to set parameter #"
              + index
              + " with a value of "
              + value + "(" + (value == null ? null : value.getClass()) + ") on a Prepared Statement.")
          .query(this)
          .cause(ex)
          .raiseError();
    }
  }
}
//--------------------------------------------------------------------------------
