/*
 * Base for persistent domain objects without a container or validity period. setGueltigkeit does
 * nothing, and each object serves as its own Verwaltungsinfo.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWFachObjektImpl;

public abstract class PersFachObjekt extends FWFachObjektImpl implements Geschaeftsobjekt, Verwaltungsinfo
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
      return this;
   }
}
