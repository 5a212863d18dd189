package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTyp;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTypSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.Staat;
import de.priletia.uis.fw.dienste.schluessel.StaatSchluesselliste;
import de.priletia.uis.fw.gui.BarCreator2;

/**
 * Klasse, über die Ressourcen des Adressdienstes und daraus abgeleitete Defaultwerte
 * für die Adressbearbeitung geholt werden können.
 * 
 */
public class Resources
{
  /**
   * Loaded once when the class is initialized and shared by all the static lookups.
   */
  private static final BarCreator2 resources;

  static
  {
    resources = Resources.createBarCreator();
  }

  public static BarCreator2 createBarCreator()
  {
    return new BarCreator2("resources/Adressdienst", Adressdienst.class);
  }

  public static String getResourceString(String nm)
  {
    return resources.getResourceString(nm);
  }

  public static String[] getResourceStringArray(String nm)
  {
    String val = resources.getResourceString(nm);
    // A missing key gives an empty array, so callers can loop without a null check.
    return val == null ? new String[0] : resources.tokenize(val);
  }

  /**
   * Hole ein <code>AdresseAttr</code>-Objekt, das eine Defaultadresse enthält. Die Werte
   * werden aus den Ressourcen <code>resources/Adressdienst</code> gelesen. Folgende
   * Konfigurationsparameter sind möglich:
   * <ul>
   * <li><code>defaultCountryKey</code><br>
   * Dieser Eintrag enthält den numerischen Schlüssel des Staats, der als Defaultwert
   * verwendet werden soll.</li>
   * <li><code>defaultContactKeys</code><br>
   * Dieser Eintrag enthält, formatiert als Liste von Werten, die numerischen Schlüssel
   * der TK-Anschlusstypen, die als Defaultwerte Pos. 0-5 der TK-Anschlüsse der Adresse
   * gesetzt werden sollen. Nicht numerische Werte werden übergangen.</li>
   * </ul>
   * <p>
   * 
   * @return
   *         Ein {@link AdresseAttr}-Objekt, das Defaults für die Adressbearbeitungsgui
   *         enthält
   */
  public static AdresseAttr getDefaultAdresse()
  {
    // Starts from an empty address, so unset or unusable entries leave the fields at their
    // AdresseAttr defaults.
    AdresseAttr defaultAdresse = getNullAdresse();
    String val = getResourceString("defaultCountryKey");
    if (val != null)
    {
      // A non-numeric country key is ignored, and the country stays unset.
      try
      {
        Integer key = Integer.valueOf(val);
        Schluesselliste sl = SchluessellisteProvider.getInstance().getSchluesselliste(
            StaatSchluesselliste.class);
        Staat staat = (Staat) sl.hole(key);
        defaultAdresse.setStaat(staat);
      }
      catch (NumberFormatException ex)
      {
      }
    }
    String[] values = getResourceStringArray("defaultContactKeys");
    Schluesselliste sl;
    Integer key;
    // At most six entries are used, one per contact slot 0-5. The index i keeps its position even
    // when a value is skipped. For example, "2,x,4" sets slots 0 and 2 and leaves slot 1 unset.
    for (int i = 0; i < 6 && i < values.length; ++i)
    {
      try
      {
        key = Integer.valueOf(values[i]);
        sl = SchluessellisteProvider.getInstance().getSchluesselliste(
            TkAnschlussTypSchluesselliste.class);
        TkAnschlussTyp typ = (TkAnschlussTyp) sl.hole(key);
        defaultAdresse.setTkAnschlussTyp(i, typ);
      }
      catch (NumberFormatException ex)
      {
      }
    }
    return defaultAdresse;
  }

  /**
   * Returns a fresh empty instance on every call, so callers may modify it.
   */
  public static AdresseAttr getNullAdresse()
  {
    return new AdresseAttr();
  }
}
