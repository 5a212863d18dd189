/*
 * Reads log entries from the named table for one object id plus any extra ids, and formats them as
 * one text. listAllEntries writes the ids into an IN list with Pers.appendValues and binds the
 * time bounds as timestamps. It runs the SELECT through PersQueryP, whose output callback appends
 * each row to a shared StringBuilder.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class PersProcErrors
{
   private final String tableName;

   public PersProcErrors( String tableName )
   {
      this.tableName = tableName;
   }

   /**
    * ids holds objId first, then additionalIds in order; for example, objId 7 with 8 and 9 gives
    * [7, 8, 9]. since is an inclusive lower bound and toDate an optional inclusive upper bound.
    * Rows come sorted by STARTZEIT, then POS.
    */
   public String listAllEntries( long objId, Date since, Optional<Date> toDate, long ... additionalIds) throws FWDBException
   {
      Object[] ids = new Object[additionalIds.length + 1];
      int index = 0;
      ids[index++] = objId;
      for( long addId : additionalIds )
         ids[index++] = addId;

      List<Object> params = new ArrayList<>();
      params.add( SqlUtil.dateToTimestamp( since ) );
      StringBuilder sql = new StringBuilder( "SELECT STARTZEIT, STR, TASK_OBJ_NR FROM " ).append( tableName );
      sql.append( " WHERE TASK_OBJ_NR in (" );
      // The ids are written into the SQL text, so params holds only the one or two timestamps, in
      // placeholder order.
      Pers.appendValues( sql, ids, 0, 1000 );
      sql.append( ") AND STARTZEIT >= ? " );

      if( toDate.isPresent() )
      {
         sql.append( "AND STARTZEIT <= ? " );
         params.add( SqlUtil.dateToTimestamp( toDate.get() ) );
      }
      sql.append( "ORDER BY STARTZEIT, POS" );
      StringBuilder result = new StringBuilder();
      PersQueryP<Void> q = new PersQueryP<Void>( sql.toString(), params.toArray() ) {
         @Override
         public Void output( ResultSet rs ) throws SQLException
         {
            int rsCounter = 0;
            while( rs.next() )
            {
               Timestamp date = rs.getTimestamp( 1 );
               String text = rs.getString( 2 );
               Object objID = rs.getObject( 3 );

               if( date != null )
                  result.append( FWDateTime.wrap( SqlUtil.dateFromTimestamp( date ) ) ).append( ' ' );
               if( objID != null )
                  result.append( objID ).append( ' ' );
               if( date != null || objID != null )
                  result.append( '\n' );
               if( text != null )
                  result.append( text ).append( '\n' );
               ++rsCounter;
               adjustFetchSize( rs, rsCounter );
            }
            return null;
         }
      };
      // output fills result as a side effect and returns null, so the string comes from the shared
      // StringBuilder and not from exec.
      q.exec();
      return result.toString();
   }
}
