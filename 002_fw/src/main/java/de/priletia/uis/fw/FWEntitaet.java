/*
 * Anything persistent that reports its identifying key through getID.
 */
package de.priletia.uis.fw;

public
interface FWEntitaet
{
   Object getID();
}
