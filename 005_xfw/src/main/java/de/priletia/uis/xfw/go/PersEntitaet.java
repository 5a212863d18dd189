/*
 * Base for persistent entities without a container or validity period. setGueltigkeit ignores its
 * value, and getVerwaltungsinfo returns the shared VerwaltungsinfoDummy.INSTANCE.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetImpl;

public abstract class PersEntitaet extends FWEntitaetImpl implements Geschaeftsobjekt
{
   @Override
   public Geschaeftsobjekt getContainer()
   {
      return null;
   }

   @Override
   public Zeitraum getGueltigkeit()
   {
      return null;
   }

   @Override
   public void setGueltigkeit( Zeitraum t )
   {
   }

   @Override
   public Verwaltungsinfo getVerwaltungsinfo()
   {
      return VerwaltungsinfoDummy.INSTANCE;
   }
}
