/*
 * Moves long text columns between the database and entities through ASCII streams. Values are read
 * byte by byte into a String. They are written as plain parameters when short and as a byte stream
 * when long.
 */
package de.priletia.uis.fw.dbconnect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class LongVarcharColumnAdaptor extends ColumnAdaptor {
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  public Object valueFrom(ResultSet results) {
    try {
      InputStream is = results.getAsciiStream(index);
      if (is == null || results.wasNull())
        return null;
      StringBuilder builder = new StringBuilder();
      // An empty stream is treated like SQL NULL, so an empty stored text comes back as null
      // rather than "".
      int ch = is.read();
      if (ch < 0)
        return null;
      do {
        // Each byte read becomes one char with the same numeric value.
        builder.append((char) ch);
        ch = is.read();
      } while (ch >= 0);
      return builder.toString();
    } catch (SQLException ex) {
      throw rsgetFailedWith(ex);
    } catch (IOException ex) {
      throw new DbcError().with(ex);
    }
  }
  //----------------------------------------------------------------
  // stuff input
  //----------------------------------------------------------------
  @Override
  protected int bindParamOn(PreparedQuery aQuery, Entity anEntity, int bindingIndex) {
    String theValue = (String) valueFrom(anEntity);
    PreparedStatement resultSet = (PreparedStatement) aQuery.getStatement();
    Connection connection = aQuery.getConnection();

    // Parameters are 1-based and bindingIndex arrives as the last index used, so passing 3 binds
    // parameter 4 and returns 4 for the next adaptor.
    bindingIndex += 1;
    synchronized (connection) {
      try {
        if (theValue == null) {
          resultSet.setNull(bindingIndex, java.sql.Types.VARCHAR);
        } else {
          if (theValue.length() < 256) {
            // If we can safely stuff the String as normal, do so.
            aQuery.setParam(theValue, bindingIndex);
          } else {
            // Text of 256 or more characters is sent as the bytes of getBytes() in the platform
            // default charset, with the byte count as the stream length.
            byte[] bytes = theValue.getBytes();
            InputStream is = new ByteArrayInputStream(bytes);
            resultSet.setAsciiStream(bindingIndex, is, bytes.length);
          }
        }
      } catch (SQLException ex) {
        new Signal()
            .message(
                "Failed to set parameter #" + bindingIndex
                + " on a Prepared Statement.")
            .entity(anEntity)
            .query(aQuery)
            .cause(ex)
            .raiseError();
      }
    }
    return bindingIndex;
  }
}
