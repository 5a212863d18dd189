/*
 * Entity that also exposes a primitive long id besides getID.
 */
package de.priletia.uis.fw;

public
interface FWAustauschObjekt
   extends FWEntitaet
{
   long getId();
}
