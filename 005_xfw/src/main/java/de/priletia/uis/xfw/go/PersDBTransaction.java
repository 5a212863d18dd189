/*
 * Wraps an FWTransaction so that its work is committed or rolled back together with the object
 * caches of selected entity factories. run only delegates to the wrapped transaction. commit and
 * rollback first let each entity factory accepted by the predicate commit or roll back its cache
 * against the context, and then commit or roll back the connection while holding its lock.
 * DbcError and SQLException are rethrown as FWDBException.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWDBTransaction;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.EntityFactory;

import java.sql.SQLException;
import java.util.function.Predicate;

public class PersDBTransaction implements FWDBTransaction
{
   private final FWTransaction mTrans;
   private final Predicate<EntityFactory> mCondition;

   public PersDBTransaction( FWTransaction trans, Predicate<EntityFactory> condition )
   {
      mTrans = trans;
      mCondition = condition;
   }

   @Override
   public void run() throws Exception
   {
      mTrans.run();
   }

   /**
    * Caches are handled before connection.commit(), so anything they write through the context is
    * sent before the commit.
    */
   public void commit( Context context ) throws Exception
   {
      try
      {
         context.forEachEntityFactory( ef -> {
            if (mCondition.test( ef ))
               ef.getObjectCache().commitWith( ef, context, true );
         } );
         // Locking on the shared connection keeps the commit from overlapping other code that
         // synchronizes on the same connection.
         synchronized (context.connection)
         {
            context.connection.commit();
         }
      }
      catch( DbcError | SQLException ex )
      {
         throw new FWDBException( ex );
      }
   }

   public void rollback( Context context ) throws Exception
   {
      try
      {
         context.forEachEntityFactory( ef -> {
            if (mCondition.test( ef ))
               ef.getObjectCache().rollbackWith( ef, context );
         } );
         synchronized (context.connection)
         {
            context.connection.rollback();
         }
         // The caches are flushed only after the connection rollback has succeeded. If the
         // rollback throws, no cache is flushed.
         context.forEachEntityFactory( ef -> {
            if (mCondition.test( ef ))
               ef.getObjectCache().flush();
         } );
      }
      catch( DbcError | SQLException ex )
      {
         throw new FWDBException( ex );
      }
   }

}
