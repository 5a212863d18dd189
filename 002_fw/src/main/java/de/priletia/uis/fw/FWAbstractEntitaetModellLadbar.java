/*
 * Lets the caller choose which stored entity the model reads from or writes to. load(id) reads an
 * entity and takes over its ID; setID marks the model changed. save(id) writes into the entity
 * with that ID, or inserts a new one when the ID is null. reload() and save() call these with the
 * current ID.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.util.FWUtility;

@Deprecated
public abstract class FWAbstractEntitaetModellLadbar
   extends FWAbstractEntitaetModell
{
   public void setID(Object anID)
   {
      // Setting the same ID again leaves the change flag as it is.
      if (FWUtility.areEqual(anID, getIDImpl())) {
         return;
      }
      setIDImpl(anID);
      setChangesImpl(true);
   }

   public void load(Object anID)
         throws FWEntitaetNichtGefundenException, FWException
   {
      // A null ID does nothing.
      if (anID == null) {
         return;
      }
      FWEntitaet theEntity = retrieveEntitaet(anID);
      if (theEntity == null) {
         throw new FWEntitaetNichtGefundenException(anID, getEntitaetClass());
      }
      loadFromEntitaet(theEntity);
      // The ID is taken over only after loadFromEntitaet has succeeded, so a failed load keeps the
      // old ID.
      setIDImpl(anID);
      setChangesImpl(false);
      mBackupExists = false;
   }

   public final void load(FWUISID anID)
         throws FWEntitaetNichtGefundenException, FWException
   {
      if (anID != null) {
         // Only the number of the UIS-ID is used; its art is not checked.
         load(Long.valueOf(anID.getNr()));
      }
   }

   public void reload()
         throws FWEntitaetNichtGefundenException, FWException
   {
      load(getIDImpl());
   }

   public void save()
         throws FWException
   {
      save(getIDImpl());
   }

   public void save(Object anID)
         throws FWException
   {
      backup();
      FWEntitaet theEntity;
      if (anID == null) {
         theEntity = createEntitaet();
         setChangesImpl(true);
         saveToEntitaet(theEntity, /* new: */true);
         insertEntitaet(theEntity);
         anID = theEntity.getID();
      }
      else {
         Object theID = getIDImpl();
         // For the current ID, getEntitaet is used; any other ID is fetched directly.
         if (theID != null && anID.equals(theID)) {
            theEntity = getEntitaet();
         }
         else {
            theEntity = retrieveEntitaet(anID);
         }
         if (theEntity == null) {
            throw new FWEntitaetNichtGefundenException(anID, getEntitaetClass());
         }
         saveToEntitaet(theEntity, /* new: */false);
         // Also updates when writing to another ID, e.g. current ID 5 and save(7) update entity 7
         // even with no changes; with no current ID the update always runs.
         if (getChangesImpl() || !anID.equals(theID)) {
            updateEntitaet(theEntity);
         }
      }
      // The model then refers to the entity it just wrote.
      setIDImpl(anID);
      setChangesImpl(false);
   }

   public final void save(FWUISID anID)
         throws FWException
   {
      if (anID != null) {
         save(Long.valueOf(anID.getNr()));
      }
   }
}
