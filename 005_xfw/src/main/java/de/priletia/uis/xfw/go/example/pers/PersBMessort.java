/*
 * Persistent entity for a BMessort that names the BSP_BMESSORT table and its columns in constants
 * and holds the values in public fields. It converts between its stored types (Timestamp, Double)
 * and the model's Date and Number. putAttributesTo copies values into a BMessortModell, and
 * setAttributesFrom copies them back. Its detail rows are reached through the raw Set
 * mBMessturnusSet, wrapped as a PersSet.
 */
package de.priletia.uis.xfw.go.example.pers;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Set;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.fw.util.FWRoundedDouble;
import de.priletia.uis.xfw.go.PersFachObjekt;
import de.priletia.uis.xfw.go.PersSet;
import de.priletia.uis.xfw.go.example.BMessort;
import de.priletia.uis.xfw.go.example.BMessortModell;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class PersBMessort extends PersFachObjekt implements BMessort
{
  public static final int SIZE_CONSTRAINT_NAME = BEZEICHNUNG_ANZAHL;

  public static final String TABLE = "BSP_BMESSORT";
  public static final String ID = "BMESSORT_NR";
  public static final String ATTR_NAME = "LANGNAME";
  public static final String ATTR_SSS = "SSS";
  public static final String ATTR_DDD = "DDD";
  public static final String ATTR_NNN = "NNN";

  public String mName;
  public String mSSS;
  public Timestamp mDDD;
  public Double mNNN;
  public Set mBMessturnusSet;

  public FWUISID getFWUISID()
  {
    return new FWUISID(ART, getId());
  }

  @Override
  public final String getName()
  {
    return mName;
  }

  @Override
  public final String getSSS()
  {
    return mSSS;
  }

  @Override
  public final Date getDDD()
  {
    return FWDateTime.wrap(mDDD);
  }

  @Override
  public final Number getNNN()
  {
    // Reading applies the same formatNNN conversion as the model setter, so NNN values match on
    // both sides.
    return formatNNN(mNNN);
  }

  @Override
  public final List<? extends BMessturnus> getBMessturnusList()
  {
    return getBMessturnusSet().get();
  }

  public void putAttributesTo(BMessortModell f)
  {
    f.setName(mName);
    f.setSSS(mSSS);
    // A Timestamp is a Date, so it is passed as is and wrapped by setDDD.
    f.setDDD(mDDD);
    f.setNNN(mNNN);
  }

  public void setAttributesFrom(BMessort f)
  {
    mName = f.getName();
    mSSS = f.getSSS();
    mDDD = SqlUtil.dateToTimestamp(f.getDDD());
    mNNN = toDouble(f.getNNN());
    hasChanged();
  }

  public final PersSet<PersBMessturnus> getBMessturnusSet()
  {
    return PersSet.of(mBMessturnusSet);
  }

  private static Double toDouble(Number n)
  {
    // Null and Double pass through unchanged; any other Number, such as Integer 3, becomes Double
    // 3.0.
    if (n == null || n instanceof Double)
    {
      return (Double)n;
    }
    return Double.valueOf(n.doubleValue());
  }

  public static FWRoundedDouble formatNNN(Number val)
  {
    return FWRoundedDouble.adapt(val, 2, 2);
  }

}
