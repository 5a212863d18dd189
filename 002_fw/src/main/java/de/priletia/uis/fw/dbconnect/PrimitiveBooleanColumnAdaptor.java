/*
 * Stores a boolean column into a primitive boolean entity field, where a null value becomes false.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class PrimitiveBooleanColumnAdaptor extends BooleanColumnAdaptor {
  //----------------------------------------------------------------
  // set attribute
  //----------------------------------------------------------------
  @Override
  protected void valueSet(Entity anEntity, Object newAttributeValue, EntityFactory anEntityFactory) {
    // A primitive field cannot hold null, so null is written as false; any value that is not a
    // Boolean throws ClassCastException.
    if (newAttributeValue == null)
      mapping.field.setBoolean(anEntity,false);
    else
      mapping.field.setBoolean(anEntity,(Boolean) newAttributeValue);
  }
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  protected void transferFrom(ResultSet results, Entity anEntity, EntityFactory anEntityFactory) {
    try {
      // getBoolean returns false for SQL NULL and no wasNull check follows, so NULL and false load
      // the same.
      mapping.field.setBoolean(anEntity,results.getBoolean(index));
    } catch (SQLException ex) {
      throw this.rsgetFailedWith(ex);
    }
  }
}
