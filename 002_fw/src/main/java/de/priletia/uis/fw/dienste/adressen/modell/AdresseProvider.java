/*
 * Loads address objects for the framework's object registry. `register` installs the instance as
 * provider for kind ADRESSE. With a service, loading delegates to `holeAdresse`; the singleton has
 * no service and reads `AdresseImpl` directly by number. A referential integrity error naming
 * exactly the requested address class and number means "not found" and yields null, while other
 * database errors are wrapped in `FWDBException`.
 */
package de.priletia.uis.fw.dienste.adressen.modell;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWDefaultFachObjektProvider;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjektKlasseUnbekanntException;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.ReferentialIntegrityError;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseImpl;

import java.util.Objects;

public class AdresseProvider implements FWFachObjektProvider
{
  /**
   * This singleton is built with the private constructor, so its `mDienst` is null and it uses the
   * direct retrieve path.
   */
  private static AdresseProvider mInstance = new AdresseProvider();

  private final Adressdienst mDienst;

  @Deprecated
  public static AdresseProvider getInstance()
  {
    return mInstance;
  }

  private AdresseProvider()
  {
    mDienst = null;
  }

  public AdresseProvider(Adressdienst dienst)
  {
    // Rejecting null here keeps the null-service path reserved for the singleton.
    mDienst = Objects.requireNonNull(dienst);
  }

  public void register()
  {
    FWDefaultFachObjektProvider.getInstance().setProviderFor(FWObjektArt.ADRESSE, this);
  }

  @Override
  public Adresse load(FWUISID uisid) throws FWException, FWFachObjektKlasseUnbekanntException
  {
    FWObjektArt art = uisid.getArt();
    // Any other object kind is rejected before a lookup is attempted.
    if (!art.equals(FWObjektArt.ADRESSE))
    {
      throw new FWFachObjektKlasseUnbekanntException(art);
    }
    Long id = uisid.getNr();

    Class<AdresseImpl> persClass = AdresseImpl.class;
    try
    {
      if (mDienst != null)
      {
        return mDienst.holeAdresse(uisid);
      }
      else
      {
        return FWRetrieve.unique(persClass, id);
      }
    }
    catch (ReferentialIntegrityError ex)
    {
      // Verweist der Fehler auf genau die gesuchte Adresse, existiert sie nicht
      if (ex.targetClass != null && persClass.isAssignableFrom(ex.targetClass)
          && ex.primaryKey != null && ex.primaryKey.equals(id))
      {
        return null;
      }
      else
      {
        throw new FWDBException(ex);
      }
    }
    catch (DbcError ex)
    {
      // Database errors other than the not-found case above are rethrown as the framework's
      // checked exception.
      throw new FWDBException(ex);
    }
  }
}
