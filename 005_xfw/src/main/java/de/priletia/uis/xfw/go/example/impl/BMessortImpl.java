/*
 * Editable in-memory form of a BMessort that loads from and saves to a PersBMessort entity through
 * the inherited GeschaeftsobjektImpl lifecycle. Scalar values are copied in by loadFromEntitaet
 * via putAttributesTo, and saveToEntitaet writes them back only when mChanges is set. The
 * BMessturnus details stay in the entity until getBMessturnusSet or deleteImpl calls
 * ensureBMessturnusSetLoaded. After that, the detail set is saved, confirmed and checked for
 * changes together with the master.
 */
package de.priletia.uis.xfw.go.example.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.fw.util.FWRoundedDouble;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;
import de.priletia.uis.xfw.go.example.pers.PersBMessort;
import de.priletia.uis.xfw.go.impl.GODetailSetPersImpl;
import de.priletia.uis.xfw.go.impl.GeschaeftsobjektImpl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BMessortImpl extends GeschaeftsobjektImpl implements BMessortModell
{
  private String mCode;
  private String mName;
  private FWDateTime mDatum;
  private FWRoundedDouble mZahl;
  private BMessturnusSetImpl mBMessturnusSet;
  /**
   * Tells whether mBMessturnusSet mirrors the entity's details; while it is false, reads go to the
   * entity and saves skip the details.
   */
  private boolean mBMessturnusSetLoaded = false;
  
  public BMessortImpl()
  {
    initVerwaltungsinfo();
  }

  @Override
  public final String getName()
  {
    return mName;
  }

  @Override
  public final String getSSS()
  {
    return mCode;
  }

  @Override
  public Date getDDD()
  {
    return mDatum;
  }

  @Override
  public Number getNNN()
  {
    return mZahl;
  }

  @Override
  public List<? extends BMessturnus> getBMessturnusList()
  {
    // Once loaded, the detail set may hold uncommitted edits, so it is read instead of the entity.
    if (mBMessturnusSetLoaded)
    {
      return mBMessturnusSet.getAllList();
    }
    else
    {
      try
      {
        PersBMessort e = getEntitaet();
        // Without an entity there are no stored details, so an empty list is returned.
        if (e != null)
        {
          return e.getBMessturnusList();
        }
        else
        {
          return new ArrayList<>();
        }
      }
      catch (FWException ex)
      {
        // Wraps the checked FWException because the interface method cannot declare it.
        throw new UncheckedFWException(ex);
      }
    }
  }

  @Override
  public final void setName(String wert)
  {
    mName = checkChanges(mName, wert);
  }

  @Override
  public final void setSSS(String wert)
  {
    mCode = checkChanges(mCode, wert);
  }

  @Override
  public void setDDD(Date val)
  {
    // The date is wrapped as FWDateTime so it has the same type as mDatum.
    mDatum = checkChanges(mDatum, FWDateTime.wrap(val));
  }

  @Override
  public void setNNN(Number val)
  {
    // Passed through the same formatNNN conversion that PersBMessort.getNNN applies, so values set
    // here and values read from the entity are adapted alike.
    mZahl = checkChanges(mZahl, PersBMessort.formatNNN(val));
  }

  @Override
  public GeschaeftsobjektSet<BMessturnusModell> getBMessturnusSet()
  {
    try
    {
      // The first call loads the details; later calls reuse the same set instance.
      ensureBMessturnusSetLoaded();
    }
    catch (FWException ex)
    {
      throw new UncheckedFWException(ex);
    }
    return mBMessturnusSet;
  }

  public final String getBenutzer()
  {
    return mVerwaltungsinfo.getBenutzer();
  }

  public final Dienststelle getDienststelle()
  {
    return mVerwaltungsinfo.getDienststelle();
  }

  public final Verfahren getVerfahren()
  {
    return mVerwaltungsinfo.getVerfahren();
  }

  public final Timestamp getAnlagedatum()
  {
    return SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAnlagedatum());
  }

  public final Timestamp getAenderungsdatum()
  {
    return SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAenderungsdatum());
  }

  @Override
  public String getIdentificationName()
  {
    String name = getName();
    if (name == null)
    {
      // Falls back to the id when no name is set; an unnamed object with id 42 is identified as
      // "42".
      return String.valueOf(getId());
    }
    else
    {
      return name;
    }
  }

  @Override
  public FWObjektArt getFWObjektArt()
  {
    return BMessort.ART;
  }

  @Override
  public ObjektInfo getObjektInfo()
  {
    return new ObjektInfo(mName);
  }

  @Override
  protected final Class<PersBMessort> getEntityClass()
  {
    return PersBMessort.class;
  }

  @Override
  public PersBMessort getEntitaet() throws FWException
  {
    return (PersBMessort)super.getEntitaet();
  }

  @Override
  protected void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException
  {
    PersBMessort entitaet = (PersBMessort)e;
    // Only a transient entity receives the creation date, so later saves keep the stored value.
    if (entitaet.isTransient())
    {
      entitaet.setAnlagedatum(SqlUtil.dateToTimestamp(mVerwaltungsinfo.getAnlagedatum()));
    }
    // Scalar values are copied only when the master itself changed; detail changes are saved
    // separately in saveImpl.
    if (mChanges)
    {
      entitaet.setAttributesFrom(this);
    }
  }

  @Override
  protected void saveImpl(Object id) throws FWException
  {
    // The master is saved first, so that detail saves calling mMaster.getEntitaet() find the
    // master entity.
    super.saveImpl(id);
    PersBMessort besitz = getEntitaet();
    // Unloaded details cannot have been edited, so they are left untouched.
    if (mBMessturnusSetLoaded && mBMessturnusSet.hasChanged())
    {
      mBMessturnusSet.save(besitz.getBMessturnusSet());
    }
  }

  @Override
  protected void loadFromEntitaet(FWEntitaet e) throws FWException
  {
    PersBMessort entitaet = (PersBMessort)e;
    mVerwaltungsinfo.setFrom(entitaet);
    entitaet.putAttributesTo(this);
    // The next access reloads the details from the new entity state; the set object itself is
    // kept.
    mBMessturnusSetLoaded = false;
  }

  @Override
  protected void deleteImpl() throws FWException
  {
    PersBMessort entitaet = getEntitaet();
    if (entitaet != null)
    {
      // Details must be loaded before they can be marked deleted. They are removed and saved
      // before super.deleteImpl removes the master, because each detail row refers to the master
      // through BMESSORT_NR.
      ensureBMessturnusSetLoaded();
      mBMessturnusSet.deleteAll();
      mBMessturnusSet.save(entitaet.getBMessturnusSet());
    }
    super.deleteImpl();
  }

  @Override
  public void confirm(boolean positiv)
  {
    super.confirm(positiv);
    // Only a loaded set holds pending state to confirm.
    if (mBMessturnusSetLoaded)
    {
      mBMessturnusSet.confirm(positiv);
    }
  }

  @Override
  public boolean hasChanged()
  {
    // Reports a change if the master's values or a loaded detail set changed; unloaded details
    // count as unchanged.
    if (mChanges)
    {
      return true;
    }
    else if (mBMessturnusSetLoaded && mBMessturnusSet.hasChanged())
    {
      return true;
    }
    return false;
  }

  /**
   * Synchronized so that two threads do not both load the set. The flag is set only after loading,
   * so a failing load leaves it false and the next call retries.
   */
  private synchronized void ensureBMessturnusSetLoaded() throws FWException
  {
    if (mBMessturnusSetLoaded)
    {
      return;
    }
    // The set is created once and reused across reloads after loadFromEntitaet.
    if (mBMessturnusSet == null)
    {
      mBMessturnusSet = new BMessturnusSetImpl(this);
    }
    PersBMessort besitz = getEntitaet();
    // Without an entity the set stays empty but is still marked loaded, so new details can be
    // added to it.
    if (besitz != null)
    {
      mBMessturnusSet.load(besitz.getBMessturnusSet());
    }
    mBMessturnusSetLoaded = true;
  }

  /**
   * Detail set bound to this master; createElement makes each new BMessturnusImpl refer back to
   * the same master.
   */
  private static class BMessturnusSetImpl extends GODetailSetPersImpl<BMessturnusModell>
  {

    public BMessturnusSetImpl(BMessortImpl master)
    {
      super(master);
    }

    @Override
    protected BMessturnusImpl createElement()
    {
      return new BMessturnusImpl((BMessortImpl)getMaster());
    }

  }

}
