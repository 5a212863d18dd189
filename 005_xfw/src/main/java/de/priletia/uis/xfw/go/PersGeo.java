/*
 * Static helpers that read, write and delete geometry rows and transform points, using Oracle
 * Spatial SQL and JTS geometries. Table, key column and SRID come from a PersGeoMeta, while the
 * geometry itself sits in a column named SHAPE. Writes also keep LENGTH, AREA, MOD_BY and LAST_MOD
 * alongside it. Geometry travels as WKT text in a Clob, queries run through PersQueryP on the
 * caller's connection, and SQL or parse errors surface as FWDBException.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public final class PersGeo
{
   private PersGeo()
   {
   }

   /**
    * Returns null when the query yields null. Otherwise the WKT is parsed with a factory carrying
    * the meta SRID, so the result has that SRID. getColumnName names the key column used in WHERE,
    * not the geometry column.
    */
   public static Geometry readGeometry( Connection conn, PersGeoMeta geometryMetaData, Object objectId ) throws FWDBException
   {
      String sql = "select SDO_UTIL.TO_WKTGEOMETRY(SHAPE) from " + geometryMetaData.getTableName() + " where " +  geometryMetaData.getColumnName() + "=?";
      try
      {
         Clob clob = new PersQueryP.Single<Clob>( sql, objectId ).exec( conn );
         if (clob == null)
            return null;

         GeometryFactory factory = new GeometryFactory( new PrecisionModel(), geometryMetaData.getSRID() );
         Geometry result = new WKTReader( factory ).read( clob.getCharacterStream() );
         // The Clob is freed only after the reader has consumed its character stream.
         clob.free();

         return result;
      }
      catch( SQLException | ParseException exc )
      {
         throw new FWDBException( exc );
      }
   }

   @SuppressWarnings("unused")
   private static Geometry readGeometryUsingOraReader( Connection conn, PersGeoMeta geometryMetaData, Object objectId ) throws SQLException
   {
      String sql = "select SHAPE from " + geometryMetaData.getTableName() + " where " +  geometryMetaData.getColumnName() + "=?";
      try
      {
         Object shape = new PersQueryP.Single<Object>( sql, objectId ).exec( conn );
         if (shape == null)
            return null;
      }
      catch( FWDBException exc )
      {
         throw new SQLException( sql + ": " + geometryMetaData.getColumnName() + "=" + objectId, exc );
      }

      Geometry geometry = null;
      return geometry;
   }

   /**
    * Works as an upsert: it first runs an UPDATE, and if that hits zero rows it runs an INSERT.
    * The passed geometry is changed, because its SRID is set to the meta SRID before the WKT,
    * length and area are taken. Length and area are in coordinate units; a 10 by 10 square, for
    * example, gives LENGTH 40 and AREA 100.
    */
   public static void writeGeometry( Connection conn, PersGeoMeta geometryMetaData, Object objectId, Geometry geometry ) throws FWDBException
   {
      geometry.setSRID( geometryMetaData.getSRID() );
      Double length = geometry.getLength();
      Double area = geometry.getArea();
      String wkt = geometry.toText();
      String sql = "update " + geometryMetaData.getTableName() + " set SHAPE=SDO_GEOMETRY(?,?),LENGTH=?,AREA=?,MOD_BY=USER,LAST_MOD=SYSDATE where " +  geometryMetaData.getColumnName() + "=?";
      try
      {
         Clob clob = conn.createClob();
         clob.setString( 1, wkt );
         // Values are bound in placeholder order: the WKT Clob and SRID for SDO_GEOMETRY, then
         // LENGTH, AREA, and the key last.
         PersQueryP<?> query = new PersQueryP<>( sql, clob, geometry.getSRID(), length, area, objectId );
         int result = query.execUpdate( conn );
         if (result == 0)
         {
            sql = "insert into " + geometryMetaData.getTableName() +
                  "(" + geometryMetaData.getColumnName() + ",SHAPE,LENGTH,AREA,MOD_BY,LAST_MOD)" +
                  "values(?, SDO_GEOMETRY(?,?),?,?,USER,SYSDATE)";
            // The INSERT lists the key first, so the same values are rebound in a different order.
            // One Clob serves both statements and is freed after them.
            query = new PersQueryP<>( sql, objectId, clob, geometry.getSRID(), length, area );
            result = query.execUpdate( conn );
         }
         clob.free();
      }
      catch (SQLException exc)
      {
         throw new FWDBException( exc );
      }
   }

   @SuppressWarnings("unused")
   private static void writeGeometryUsingOraWriter( Connection conn, PersGeoMeta geometryMetaData, Object objectId, Geometry geometry ) throws SQLException
   {
      geometry.setSRID( geometryMetaData.getSRID() );
      Object struct = null;
      if (struct != null)
      {
         Double length = geometry.getLength();
         Double area = geometry.getArea();
         int result;
         String sql = "update " + geometryMetaData.getTableName() + " set SHAPE=?,LENGTH=?,AREA=?,MOD_BY=USER,LAST_MOD=SYSDATE where " +  geometryMetaData.getColumnName() + "=?";
         try
         {
            result = new PersQueryP<>( sql, struct, length, area, objectId ).execUpdate( conn );
            if (result == 0)
            {
               sql = "insert into " + geometryMetaData.getTableName() +
                     "(" + geometryMetaData.getColumnName() + ",SHAPE,LENGTH,AREA,MOD_BY,LAST_MOD)" +
                     "values(?,?,?,?,USER,SYSDATE)";
               result = new PersQueryP<>( sql, objectId, struct, length, area ).execUpdate( conn );
            }
         }
         catch (FWDBException exc)
         {
            throw new SQLException( sql + ": " + geometryMetaData.getColumnName() + "=" + objectId + ", SRID=" + geometry.getSRID(), exc );
         }
      }
   }

   /**
    * Removes the whole row, not just SHAPE. It returns the number of rows deleted, which is 0 when
    * none matched.
    */
   public static int deleteGeometry( Connection conn, PersGeoMeta geometryMetaData, Object objectId ) throws FWDBException
   {
      StringBuilder sb = new StringBuilder();
      sb.append( "delete from " );
      sb.append( geometryMetaData.getTableName() );
      sb.append( " where " );
      sb.append( geometryMetaData.getColumnName() );
      sb.append( "=?" );
      return new PersQueryP<>( sb.toString(), objectId ).execUpdate( conn );
   }

   /**
    * Builds an SDO point at (xCoord, yCoord) in fromSRID, transforms it to toSRID with
    * SDO_CS.TRANSFORM, and reads its vertex through sdo_util.getvertices. The result is {x, y}, or
    * null when no row comes back.
    */
   public static double[] transformPoint( Connection conn, double xCoord, double yCoord, int fromSRID, int toSRID ) throws FWDBException
   {
      final String sql =
            "select x,y " +
                  "from sdo_util.getvertices(SDO_CS.TRANSFORM(" +
                  "SDO_GEOMETRY(2001,?,SDO_POINT_TYPE(?,?, NULL),NULL,NULL), ?))";
      PersQueryP<double[]> query = new PersQueryP<double[]>( sql,
                  fromSRID, xCoord, yCoord, toSRID ) {
         @Override
         public double[] output( ResultSet rs ) throws SQLException, FWDBException
         {
            // Only the first row is read.
            if (rs.next())
            {
               double x = rs.getDouble( 1 );
               double y = rs.getDouble( 2 );
               return new double[] { x, y };
            }
            return null;
         }
      };
      return query.exec( conn );
   }
}
