/*
 * Stores a long column into a primitive long entity field, where a null value becomes 0.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class PrimitiveLongColumnAdaptor extends LongColumnAdaptor {
  //----------------------------------------------------------------
  // set attribute
  //----------------------------------------------------------------
  @Override
  protected void valueSet(Entity anEntity, Object newAttributeValue, EntityFactory anEntityFactory) {
    // A primitive field cannot hold null, so null is written as 0L; any value that is not a Long
    // throws ClassCastException.
    if (newAttributeValue == null)
      mapping.field.setLong(anEntity,0L);
    else
      mapping.field.setLong(anEntity,(Long) newAttributeValue);
  }
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  protected void transferFrom(ResultSet results, Entity anEntity, EntityFactory anEntityFactory) {
    try {
      // getLong returns 0 for SQL NULL and no wasNull check follows, so NULL and 0 load the same.
      mapping.field.setLong(anEntity,results.getLong(index));
    } catch (SQLException ex) {
      throw this.rsgetFailedWith(ex);
    }
  }
}
