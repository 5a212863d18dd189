/*
 * Keeps the long id in a plain field, apart from the primary key that getID returns.
 */
package de.priletia.uis.fw;

public abstract class FWAustauschObjektImpl
   extends FWEntitaetImpl
   implements FWAustauschObjekt
{
   private long id;

   @Override
   public final
   long getId()
   {
      return id;
   }

   public final
   void setId(final long id)
   {
      this.id = id;
   }
}
