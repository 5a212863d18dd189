/*
 * Moves binary contents between one BLOB column of a table and Java streams or byte arrays,
 * picking the row by its id value. The constructor builds one SELECT and one UPDATE statement from
 * the table, id and blob column names, and each public operation comes in a pair: the short form
 * takes its connection from Pers.connection(), and the synchronized long form runs on a given
 * connection. Reads fetch a single Blob through PersQueryP.Single. Writes create a Blob on the
 * connection, fill it from a stream and bind it into the UPDATE. Exceptions other than IOException
 * go to handleException.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dbconnect.Signal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

public class PersBLOB
{
   private final String mSelectBlob;
   private final String mUpdateBlob;

   /**
    * Names are appended into the SQL text as given. For table T, id column ID and blob column B
    * this yields SELECT B FROM T WHERE ID = ? and UPDATE T SET B = ? WHERE ID = ?, so the UPDATE
    * binds the blob first and the id second.
    */
   public PersBLOB( String tableName, String idAttr, String blobAttr )
   {
      StringBuffer sb = new StringBuffer();
      sb.append( "SELECT " );
      sb.append( blobAttr );
      sb.append( " FROM " );
      sb.append( tableName );
      sb.append( " WHERE " );
      sb.append( idAttr );
      sb.append( " = ?" );
      mSelectBlob = sb.toString();

      sb = new StringBuffer();
      sb.append( "UPDATE " );
      sb.append( tableName );
      sb.append( " SET " );
      sb.append( blobAttr );
      sb.append( " = ? WHERE " );
      sb.append( idAttr );
      sb.append( " = ?" );
      mUpdateBlob = sb.toString();
   }

   public void readContentsFrom( Object id, InputStream inp ) throws IOException
   {
      readContentsFrom( Pers.connection(), id, inp );
   }

   /**
    * The input stream is read to its end into a new Blob before the UPDATE runs, and it is left
    * open for the caller. The update count returned by execUpdate is not looked at.
    */
   public synchronized void readContentsFrom( Connection con, Object id, InputStream inp ) throws IOException
   {
      String sqlString = mUpdateBlob;
      try
      {
         Blob blob = con.createBlob();
         writeToBlob( blob, inp );
         // The argument order follows mUpdateBlob: the blob for SET, then the id for WHERE.
         PersQueryP<?> query = new PersQueryP<>( sqlString, blob, id );
         query.execUpdate( con );
         free( blob );
      }
      catch (IOException ex)
      {
         // Stream errors reach the caller unchanged, while every other exception goes through the
         // overridable handleException.
         throw ex;
      }
      catch (Exception ex)
      {
         handleException( ex, sqlString );
      }
   }

   public void writeContentsTo( Object id, OutputStream outp ) throws IOException
   {
      writeContentsTo( Pers.connection(), id, outp );
   }

   /**
    * When the query yields null, nothing is written and the method returns normally. outp is not
    * closed here.
    */
   public synchronized void writeContentsTo( Connection con, Object id, OutputStream outp ) throws IOException
   {
      String sqlString = mSelectBlob;
      try
      {
         Blob blob = new PersQueryP.Single<Blob>( sqlString, id ).exec( con );
         if (blob == null)
            return;
         readFromBlob( blob, outp );
         free( blob );
      }
      catch (IOException ex)
      {
         throw ex;
      }
      catch (Exception ex)
      {
         handleException( ex, sqlString );
      }
   }

   public InputStream getInputStream( Object id )
   {
      return getInputStream( Pers.connection(), id );
   }

   /**
    * The returned stream outlives this call and the lock. The caller must close it, because
    * closing is what frees the Blob. The method returns null when the query yields null or when
    * handleException returns.
    */
   public synchronized InputStream getInputStream( Connection con, Object id )
   {
      String sqlString = mSelectBlob;
      try
      {
         Blob blob = new PersQueryP.Single<Blob>( sqlString, id ).exec( con );
         if (blob == null)
            return null;
         // super.close() closes the blob's binary stream before free releases the Blob itself.
         return new FilterInputStream( blob.getBinaryStream() ) {
            @Override
            public void close() throws IOException
            {
               super.close();
               free( blob );
            }
         };
      }
      catch (Exception ex)
      {
         handleException( ex, sqlString );
      }
      return null;
   }

   public byte[] getContents( Object id )
   {
      return getContents( Pers.connection(), id );
   }

   /**
    * Holds the whole blob in memory. It returns null either for a null query result or after a
    * handled error.
    */
   public synchronized byte[] getContents( Connection con, Object id )
   {
      String sqlString = mSelectBlob;
      try
      {
         Blob blob = new PersQueryP.Single<Blob>( sqlString, id ).exec( con );
         if (blob == null)
            return null;
         byte[] result = contentsBlob( blob );
         free( blob );
         return result;
      }
      catch (Exception ex)
      {
         handleException( ex, sqlString );
      }
      return null;
   }

   public long getContentsLength( Object id )
   {
      return getContentsLength( Pers.connection(), id );
   }

   /**
    * -1 marks a null query result or a handled error. Otherwise the result is the length in bytes,
    * for example 0 for an empty blob.
    */
   public synchronized long getContentsLength( Connection con, Object id )
   {
      String sqlString = mSelectBlob;
      long result = -1;
      try
      {
         Blob blob = new PersQueryP.Single<Blob>( sqlString, id ).exec( con );
         if (blob != null)
         {
            result = blob.length();
            free( blob );
         }
      }
      catch (Exception ex)
      {
         handleException( ex, sqlString );
      }
      return result;
   }

   /**
    * Raises a Signal that carries the SQL text and the cause. Subclasses may override this. If it
    * returns, callers go on and return null, -1 or nothing.
    */
   protected void handleException( Exception ex, String sqlString )
   {
      new Signal().message( "Fehler bei SQL-Anweisung: " + sqlString ).cause( ex ).raiseError();
   }

   /**
    * JDBC Blob positions start at 1, so getBytes(1, length) covers the full contents.
    */
   private static byte[] contentsBlob( Blob blob ) throws SQLException
   {
      int length = (int)blob.length();
      return blob.getBytes( 1, length );
   }

   /**
    * Writing starts at position 1 and copies 2000-byte chunks until read returns -1.
    * Try-with-resources closes the blob's output stream before the Blob is bound into the UPDATE;
    * the input stream stays open.
    */
   private static void writeToBlob( Blob b, InputStream inp ) throws SQLException, IOException
   {
      try (OutputStream outp = b.setBinaryStream( 1 ))
      {
         final int bufsize = 2000;
         byte[] buffer = new byte[bufsize];
         int len = 0;
         while ((len = inp.read( buffer )) != -1)
            outp.write( buffer, 0, len );
      }
   }

   /**
    * Works as the mirror of writeToBlob, copying in 2000-byte chunks. Only the blob's stream is
    * closed; outp stays open for the caller.
    */
   private static void readFromBlob( Blob b, OutputStream outp ) throws SQLException, IOException
   {
      try (InputStream inp = b.getBinaryStream())
      {
         final int bufsize = 2000;
         byte[] buffer = new byte[bufsize];
         int len = 0;
         while ((len = inp.read( buffer )) != -1)
            outp.write( buffer, 0, len );
      }
   }

   /**
    * Failures to release the Blob are swallowed, so cleanup never turns a finished read or write
    * into an error.
    */
   private static void free( Blob blob )
   {
      try
      {
         blob.free();
      }
      catch (SQLException e)
      {
         // ignorieren
      }
   }
}
