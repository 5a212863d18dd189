/*
 * Keeps a model in step with one persistent entity, named by an ID held in the model, plus a flag
 * for unsaved changes. Reading goes through retrieveEntitaet and loadFromEntitaet. Writing goes
 * through saveToEntitaet and then insertEntitaet or updateEntitaet, and deleting goes through
 * deleteEntitaet; subclasses supply all of these. save and delete first take a backup of the ID
 * and the flag. confirm(false) then puts that backup back and confirm(true) drops it, so a caller
 * running save or delete in its own transaction must call confirm afterwards. saveAndCommit and
 * deleteAndCommit run them through runTransaction and call confirm with the outcome.
 */
package de.priletia.uis.fw;

@Deprecated
public abstract class FWAbstractEntitaetModell
   implements FWEntitaetModell
{
   /**
    * Null means the model has no entity yet; isPersistent and getEntitaet depend on that.
    */
   private Object mIdentity;
   /**
    * Starts true, so a newly built model counts as changed and actualize leaves it alone.
    */
   protected transient boolean mChanges = true;
   /**
    * Set by backup, and cleared by confirm, restoreBackup and a successful reload, after which
    * confirm(false) can no longer undo.
    */
   protected transient boolean mBackupExists = false;
   private transient Object mIdentityBackup;
   private transient boolean mChangesBackup;

   public Object getID()
   {
      return getIDImpl();
   }

   public FWUISID getFWUISID()
   {
      // A UIS-ID is built only for a Long ID with a known art, e.g. art A and ID 42L give
      // FWUISID(A, 42); a non-Long ID gives null.
      Object theID = getIDImpl();
      FWObjektArt theArt = getFWObjektArt();
      if (theArt != null && theID != null && theID instanceof Long) {
         return new FWUISID(theArt, ((Long) theID).longValue());
      }
      else {
         return null;
      }
   }

   public void reload()
         throws FWEntitaetNichtGefundenException, FWException
   {
      Object theID = getIDImpl();
      // Without an ID there is nothing to read, so a model that was never saved stays as it is.
      if (theID == null) {
         return;
      }
      FWEntitaet theEntity = retrieveEntitaet(theID);
      if (theEntity == null) {
         throw new FWEntitaetNichtGefundenException(theID, getEntitaetClass());
      }
      loadFromEntitaet(theEntity);
      // The model now matches the stored entity, so any earlier backup is dropped as well.
      setChangesImpl(false);
      mBackupExists = false;
   }

   public void actualize()
         throws FWEntitaetNichtGefundenException, FWException
   {
      // Only an unchanged model is refreshed, so pending edits are not overwritten.
      if (!hasChanged()) {
         reload();
      }
   }

   public void restore()
         throws FWEntitaetNichtGefundenException, FWException
   {
      // Throws away edits by reloading, but only when there are edits to drop.
      if (hasChanged()) {
         reload();
      }
   }

   public void save()
         throws FWException
   {
      // Taken before any write, so confirm(false) can put back the old ID and flag if the
      // transaction aborts.
      backup();
      FWEntitaet theEntity = getEntitaet();
      if (theEntity == null) {
         theEntity = createEntitaet();
         setChangesImpl(true);
         saveToEntitaet(theEntity, /* new: */true);
         insertEntitaet(theEntity);
         // The model's ID becomes whatever the entity reports once it has been inserted.
         setIDImpl(theEntity.getID());
      }
      else {
         saveToEntitaet(theEntity, /* new: */false);
         // For an existing entity, saveToEntitaet always runs but the update only happens while
         // the change flag is set.
         if (getChangesImpl()) {
            updateEntitaet(theEntity);
         }
      }
      setChangesImpl(false);
   }

   /**
    * Lets runTransaction run this model's save as its transaction body.
    */
   private class SaveTransaction
      implements FWTransaction
   {
      public void run()
            throws FWException
      {
         save();
      }
   }

   public void delete()
         throws FWException
   {
      backup();
      try {
         FWEntitaet theEntity = getEntitaet();
         if (theEntity != null) {
            deleteEntitaet(theEntity);
         }
      } catch (FWEntitaetNichtGefundenException ex) {
      }
      // With the ID cleared the model is no longer persistent; confirm(false) can give the ID back
      // from the backup.
      setIDImpl(null);
      setChangesImpl(false);
   }

   private class DeleteTransaction
      implements FWTransaction
   {
      public void run()
            throws FWException
      {
         delete();
      }
   }

   public void saveAndCommit()
         throws FWException
   {
      try {
         runTransaction(new SaveTransaction());
         // The transaction succeeded, so the backup is dropped.
         confirm(true);
      } catch (FWTransactionAbortedException ex) {
         // After an abort the ID and flag taken in save are put back, and the exception is then
         // passed on.
         confirm(false);
         throw ex;
      }
   }

   public void deleteAndCommit()
         throws FWException
   {
      try {
         runTransaction(new DeleteTransaction());
         confirm(true);
      } catch (FWTransactionAbortedException ex) {
         confirm(false);
         throw ex;
      }
   }

   public void confirm(boolean anPositiv)
   {
      // Without a backup nothing happens, so calling it again does no harm.
      if (mBackupExists) {
         if (!anPositiv) {
            restoreBackup();
         }
         mBackupExists = false;
      }
   }

   public boolean hasChanged()
   {
      return getChangesImpl();
   }

   public boolean isPersistent()
   {
      return getIDImpl() != null;
   }

   public FWEntitaet getEntitaet()
         throws FWEntitaetNichtGefundenException, FWException
   {
      Object theID = getIDImpl();
      if (theID == null) {
         // Not persistent gives null, while an ID with no stored entity throws below.
         return null;
      }
      FWEntitaet theEntity = retrieveEntitaet(theID);
      if (theEntity == null) {
         throw new FWEntitaetNichtGefundenException(theID, getEntitaetClass());
      }
      else {
         return theEntity;
      }
   }

   public abstract FWObjektArt getFWObjektArt();

   public abstract Class<? extends FWEntitaet> getEntitaetClass();

   protected void backup()
   {
      // A second backup overwrites the first one.
      mIdentityBackup = getIDImpl();
      mChangesBackup = getChangesImpl();
      mBackupExists = true;
   }

   protected void restoreBackup()
   {
      setIDImpl(mIdentityBackup);
      setChangesImpl(mChangesBackup);
      mBackupExists = false;
   }

   /**
    * Every method here reads and writes the ID and the flag only through these four methods, so a
    * subclass can move where they are stored.
    */
   protected Object getIDImpl()
   {
      return mIdentity;
   }

   protected void setIDImpl(Object anID)
   {
      mIdentity = anID;
   }

   protected boolean getChangesImpl()
   {
      return mChanges;
   }

   protected void setChangesImpl(boolean anChanges)
   {
      mChanges = anChanges;
   }

   /**
    * Returning null means not found; callers turn that into FWEntitaetNichtGefundenException.
    */
   protected abstract FWEntitaet retrieveEntitaet(Object anID)
         throws FWException;

   protected abstract void updateEntitaet(FWEntitaet anEntity)
         throws FWException;

   protected abstract void insertEntitaet(FWEntitaet anEntity)
         throws FWException;

   protected abstract void deleteEntitaet(FWEntitaet anEntity)
         throws FWException;

   /**
    * Reports failure only by throwing FWTransactionAbortedException, which the ...AndCommit
    * methods use to choose confirm(false).
    */
   protected abstract void runTransaction(FWTransaction aTransaction)
         throws FWTransactionAbortedException;

   protected abstract void loadFromEntitaet(FWEntitaet anEntity)
         throws FWException;

   /**
    * anInsert is true when the entity was just created and is about to be inserted.
    */
   protected abstract void saveToEntitaet(FWEntitaet anEntity, boolean anInsert)
         throws FWException;

   protected abstract FWEntitaet createEntitaet();
}
