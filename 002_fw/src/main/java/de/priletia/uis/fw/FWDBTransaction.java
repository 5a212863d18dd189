/*
 * Transaction body that may throw any exception. The default commit turns CommitFailure into
 * FWDBException, and the default rollback also flushes the context's caches.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.CommitFailure;
import de.priletia.uis.fw.dbconnect.Context;

public
interface FWDBTransaction
   extends FWTransaction
{
   void run()
   throws
      Exception
   ;

   default
   void commit(
      Context context
   )
   throws
      Exception
   {
      try {
         context.commit();         
      }
      catch (CommitFailure ex) {
         throw new FWDBException(ex);
      }
   }

   default
   void rollback(
      Context context
   )
   throws
      Exception
   {
      context.rollback();
      context.flushCaches();
   }
}
