/*
 * Base entity whose getID returns the primary key held by BasicEntity.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.BasicEntity;

public abstract
class FWEntitaetImpl
   extends BasicEntity
   implements FWEntitaet
{
   @Override
   public Object getID()
   {
      return primaryKey();
   }
}
