/*
 * Null values end up as 0 in the entity's int field, both when set and when read from SQL NULL.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Specialized column adaptor that transfers the value to a specified primitive type (int)
 */
class PrimitiveIntColumnAdaptor extends IntegerColumnAdaptor {

  @Override
  protected void valueSet(Entity anEntity, Object newAttributeValue, EntityFactory anEntityFactory) {
    // Null is written as 0; any value that is not an Integer throws ClassCastException.
    if (newAttributeValue == null)
      mapping.field.setInt(anEntity, 0);
    else
      mapping.field.setInt(anEntity, (Integer) newAttributeValue);
  }

  @Override
  protected void transferFrom(ResultSet results, Entity anEntity, EntityFactory anEntityFactory) {
    try {
      // getInt gives 0 for SQL NULL and no wasNull check follows.
      mapping.field.setInt(anEntity,results.getInt(index));
    } catch (SQLException ex) {
      throw this.rsgetFailedWith(ex);
    }
  }
}
