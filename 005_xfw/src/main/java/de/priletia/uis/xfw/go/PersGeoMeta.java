/*
 * Immutable holder for the table name, key column name and SRID that PersGeo uses to build its SQL
 * and to set the spatial reference of geometries.
 */
package de.priletia.uis.xfw.go;

public class PersGeoMeta
{
   private final String tableName;
   private final String columnName;
   private final int srid;

   public PersGeoMeta( String tableName, String columnName, int srid )
   {
      this.tableName = tableName;
      this.columnName = columnName;
      this.srid = srid;
   }

   public String getTableName()
   {
      return tableName;
   }

   public String getColumnName()
   {
      return columnName;
   }

   public int getSRID()
   {
      return srid;
   }
}
