/*
 * Contract for a model bound to one persistent entity: reading, saving and deleting it, tracking
 * unsaved changes, and confirm to keep or undo the state after a save or delete. Being an
 * FWEntitaet itself, its getID is the ID of the entity it stands for, or null before it has one.
 */
package de.priletia.uis.fw;

@Deprecated
public
interface FWEntitaetModell
   extends FWEntitaet
{
   Object getID();

   void reload()
      throws
         FWEntitaetNichtGefundenException,
         FWException
      ;

   void actualize()
      throws
         FWEntitaetNichtGefundenException,
         FWException
      ;

   void restore()
      throws
         FWEntitaetNichtGefundenException,
         FWException
      ;

   void save()
      throws
         FWException
      ;

   void saveAndCommit()
      throws
         FWException
      ;

   void delete()
      throws
         FWException
      ;

   void deleteAndCommit()
      throws
         FWException
      ;

   /**
    * Called after save or delete: true keeps the new state, false puts the earlier ID and change
    * flag back.
    */
   void confirm(boolean anPositiv);

   boolean hasChanged();

   boolean isPersistent();

   FWEntitaet getEntitaet()
      throws
         FWEntitaetNichtGefundenException,
         FWException
      ;

   Class<? extends FWEntitaet> getEntitaetClass();
}
