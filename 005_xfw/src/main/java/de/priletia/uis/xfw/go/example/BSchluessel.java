/*
 * Key value type whose instances are looked up by integer id through the shared
 * SchluesselProvider.
 */
package de.priletia.uis.xfw.go.example;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;

public class BSchluessel extends AbstractSchluessel
{
  public static final int V1 = 0;
  public static final int V2 = 1;

  public static final String TABLE = "BSP_SL_BSCHLUESSEL";
  public static final String ID = "ID";

  public static final BSchluessel fuerId(int id)
  {
    return (BSchluessel)SchluesselProvider.getInstance().get(BSchluessel.class, id);
  }

  public boolean isV1()
  {
    // Compares the inherited id, so an instance with id 0 is V1 and one with id 1 is V2.
    return id == V1 ;
  }

  public boolean isV2()
  {
    return id == V2 ;
  }

}
