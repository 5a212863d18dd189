/*
 * Connects the loadable model to the dbconnect layer. Lookups use FWRetrieve.unique, writes use
 * the current Context's doInsert, doUpdate and doDelete, and transactions go through FWDBAccess;
 * DbcError becomes FWDBException. getObjektInfo and getFWObjektArt return null, so getFWUISID
 * returns null unless a subclass overrides getFWObjektArt.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;

@Deprecated
public abstract class FWEntitaetImplModell
   extends FWAbstractEntitaetModellLadbar
{

   public FWEntitaetImplModell()
   {
      super();
   }

   public ObjektInfo getObjektInfo()
   {
      return null;
   }

   public FWObjektArt getFWObjektArt()
   {
      return null;
   }

   protected FWEntitaet retrieveEntitaet(Object id)
         throws FWException
   {
      try {
         return FWRetrieve.unique(/* class: */getEntitaetClass(), /* id: */id);
      } catch (ReferentialIntegrityError ex) {
         // Only a ReferentialIntegrityError for this very class and ID counts as not found; any
         // other one is wrapped.
         if (ex.targetClass != null
               && ex.targetClass.equals(getEntitaetClass())
               && ex.primaryKey != null
               && ex.primaryKey.equals(id))
         {
            return null; // nicht gefunden
         }
         throw new FWDBException(ex);
      } catch (DbcError ex) {
         throw new FWDBException(ex);
      }
   }

   protected void updateEntitaet(FWEntitaet anEntity)
         throws FWException
   {
      try {
         // The entity must be a dbconnect Entity, and a current Context must exist.
         Context.current().doUpdate((Entity) anEntity);
      } catch (DbcError ex) {
         throw new FWDBException(ex);
      }
   }

   protected void insertEntitaet(FWEntitaet anEntity)
         throws FWException
   {
      try {
         Context.current().doInsert((Entity) anEntity);
      } catch (DbcError ex) {
         throw new FWDBException(ex);
      }
   }

   protected void deleteEntitaet(FWEntitaet anEntity)
         throws FWException
   {
      try {
         Context.current().doDelete((Entity) anEntity);
      } catch (DbcError ex) {
         throw new FWDBException(ex);
      }
   }

   protected void runTransaction(FWTransaction t)
         throws FWTransactionAbortedException
   {
      FWDBAccess.runTransaction(t);
   }

   public abstract Class<? extends FWEntitaet> getEntitaetClass();
}
