/*
 * Editable detail entry of a BMessortImpl that holds an SSS and a BSchluessel and mirrors a
 * PersBMessturnus entity. Values are copied in from the entity on load. On save, they and the link
 * to the master's entity are written only when this entry has changes.
 */
package de.priletia.uis.xfw.go.example.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.BSchluessel;
import de.priletia.uis.xfw.go.example.pers.PersBMessturnus;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;

public class BMessturnusImpl extends GeschaeftsobjektImpl implements BMessortModell.BMessturnusModell
{
  /**
   * Fixed at construction; serves as the container and supplies the master entity on save.
   */
  private final BMessortImpl mMaster;
  private String mCode;
  private BSchluessel mSchluessel;

  public BMessturnusImpl(BMessortImpl messpunkt)
  {
    mMaster = messpunkt;
  }

  @Override
  public final String getSSS()
  {
    return mCode;
  }

  @Override
  public final BSchluessel getKKK()
  {
    return mSchluessel;
  }

  @Override
  public final void setSSS(String wert)
  {
    mCode = checkChanges(mCode, wert);
  }

  @Override
  public final void setKKK(BSchluessel wert)
  {
    mSchluessel = checkChanges(mSchluessel, wert);
  }

  @Override
  public Geschaeftsobjekt getContainer()
  {
    return mMaster;
  }

  @Override
  protected void loadFromEntitaet(FWEntitaet e) throws FWException
  {
    PersBMessturnus entitaet = (PersBMessturnus)e;
    entitaet.putAttributesTo(this);
  }

  @Override
  protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException
  {
    if (mChanges)
    {
      PersBMessturnus entitaet = (PersBMessturnus)e;
      entitaet.setAttributesFrom(this);
      // Links the detail row to the master's current entity, which is why BMessortImpl saves
      // itself before its details.
      entitaet.setMaster(mMaster.getEntitaet());
    }
  }

  @Override
  protected final Class<PersBMessturnus> getEntityClass()
  {
    return PersBMessturnus.class;
  }

}
