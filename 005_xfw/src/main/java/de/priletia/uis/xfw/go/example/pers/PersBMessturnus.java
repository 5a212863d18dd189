/*
 * Persistent detail row for a BMessturnus that names its table and columns in constants and refers
 * to its PersBMessort master. Values move to and from a BMessturnusModell through putAttributesTo
 * and setAttributesFrom.
 */
package de.priletia.uis.xfw.go.example.pers;

import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.go.PersAustauschObjekt;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.BSchluessel;

public class PersBMessturnus extends PersAustauschObjekt implements BMessort.BMessturnus
{
  public static final String TABLE = "BSP_ZUORD_BMESSORT_BMESSTURNUS";
  public static final String ID = "BMESSTURNUS_NR";
  public static final String ATTR_MASTER = "BMESSORT_NR";
  public static final String ATTR_SSS = "SSS";
  public static final String ATTR_KKK = "KKK_NR";

  public PersBMessort mMaster;
  public String mSSS;
  public BSchluessel mKKK;

  @Override
  public final String getSSS()
  {
    return mSSS;
  }

  @Override
  public final BSchluessel getKKK()
  {
    return Pers.get(mKKK);
  }

  public final PersBMessort getMaster()
  {
    return Pers.get(mMaster);
  }

  /**
   * BMessturnusImpl calls this on every save that has changes.
   */
  public final void setMaster(PersBMessort wert)
  {
    mMaster = wert;
    hasChanged();
  }

  public void putAttributesTo(BMessortModell.BMessturnusModell f)
  {
    f.setSSS(mSSS);
    f.setKKK(Pers.get(mKKK));
  }

  public void setAttributesFrom(BMessort.BMessturnus f)
  {
    mSSS = f.getSSS();
    // Stores the key object from the model as is; reads of it go back through Pers.get.
    mKKK = f.getKKK();
    hasChanged();
  }

}
