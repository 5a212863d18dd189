/*
 * Stores a float column into a primitive float entity field, where a null value becomes 0.0.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class PrimitiveFloatColumnAdaptor extends FloatColumnAdaptor {
  //----------------------------------------------------------------
  // set attribute
  //----------------------------------------------------------------
  @Override
  protected void valueSet(Entity anEntity, Object newAttributeValue, EntityFactory anEntityFactory) {
    // A primitive field cannot hold null, so null is written as 0.0F; any value that is not a
    // Float throws ClassCastException.
    if (newAttributeValue == null)
      mapping.field.setFloat(anEntity,0.0F);
    else
      mapping.field.setFloat(anEntity,(Float) newAttributeValue);
  }
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  protected void transferFrom(ResultSet results, Entity anEntity, EntityFactory anEntityFactory) {
    try {
      // getFloat returns 0 for SQL NULL and no wasNull check follows, so NULL and 0.0 load the
      // same.
      mapping.field.setFloat(anEntity,results.getFloat(index));
    } catch (SQLException ex) {
      throw this.rsgetFailedWith(ex);
    }
  }
}
