/*
 * Stores a double column into a primitive double entity field, where a null value becomes 0.0.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class PrimitiveDoubleColumnAdaptor extends DoubleColumnAdaptor {
  //----------------------------------------------------------------
  // set attribute
  //----------------------------------------------------------------
  @Override
  protected void valueSet(Entity anEntity, Object newAttributeValue, EntityFactory anEntityFactory) {
    // A primitive field cannot hold null, so null is written as 0.0; any value that is not a
    // Double throws ClassCastException.
    if (newAttributeValue == null)
      mapping.field.setDouble(anEntity,0.0);
    else
      mapping.field.setDouble(anEntity,(Double) newAttributeValue);
  }
  //----------------------------------------------------------------
  // pickup / fetch
  //----------------------------------------------------------------
  @Override
  protected void transferFrom(ResultSet results, Entity anEntity, EntityFactory anEntityFactory) {
    try {
      // getDouble returns 0 for SQL NULL and no wasNull check follows, so NULL and 0.0 load the
      // same.
      mapping.field.setDouble(anEntity,results.getDouble(index));
    } catch (SQLException ex) {
      throw this.rsgetFailedWith(ex);
    }
  }
}
