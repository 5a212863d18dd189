/*
 * Declares the database mapping of the address service. It maps `AdresseImpl` to ADR_ADRESSE, with
 * six phone-type/number column pairs and optional bank columns, as well as the
 * address-to-search-term link table and the key lists for search terms, phone types and,
 * optionally, bank institutes. Address tables are prefixed with the schema from the ADRUSR system
 * property, or else the `schema` entry in the resource file; key-list tables always use the file
 * entry. One flag decides whether both the bank columns and the bank institute table are mapped.
 * The resource file is read on first use and cached.
 */
package de.priletia.uis.fw.dienste.adressen.modell;

import de.priletia.uis.fw.dbconnect.AttributeMapping;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdresseImpl;
import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.dienste.adressen.Suchbegriff;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTyp;
import de.priletia.uis.fw.dienste.adressen.ZuordSuchbegriffImpl;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Gemeinde;
import de.priletia.uis.fw.dienste.schluessel.Staat;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class Schema extends SchemaMapping
{
  /**
   * A relative name, resolved by `getResourceAsStream` against the package of `Adressdienst`.
   */
  private static final String PROP_FILE = "resources/Adressdienst.properties";
  private static final String PROP_SCHEMA_DEFAULT = "schema";

  /**
   * System property to override the default schema to where the address data is stored
   * into.
   */
  private static final String ADRUSR_PROPERTY = "ADRUSR";

  private static Properties mProperties;

  /**
   * `Boolean.getBoolean` is true only when that system property equals "true", ignoring case, and
   * it is read once at class initialization.
   */
  @Deprecated(forRemoval = true, since = "2023")
  public static boolean KEEP_BANKVERBINDUNG_MAPPING =
      Boolean.getBoolean("ADR.KEEP_BANKVERBINDUNG_MAPPING");

  /**
   * {@inheritDoc}
   * 
   * @see de.priletia.uis.fw.dbconnect.SchemaMapping#describe()
   */
  @Override
  protected void describe()
  {
    // The mappings below refer to `Staat`, `Gemeinde`, `Dienststelle` and `Verfahren`, which this
    // class does not map itself.
    importFrom(de.priletia.uis.fw.dienste.schluessel.modell.Schema.class);
    importFrom(ZuordnungsDienst.getSchemaMapping());

    String adrusr = System.getProperty(ADRUSR_PROPERTY);
    if (adrusr == null)
    {
      adrusr = Schema.getSchemaDefault();
    }
    // Key-list tables ignore ADRUSR and always use the schema from the resource file.
    String adrkeysusr = Schema.getSchemaDefault();

    // For example, ADRUSR " ADR " gives prefix "ADR." and table "ADR.ADR_ADRESSE", while an empty
    // schema gives the unqualified "ADR_ADRESSE".
    String prefix = createPrefix(adrusr.trim());
    String keysprefix = createPrefix(adrkeysusr.trim());

    // The builder is kept in a variable because the attribute chain is split here. The bank
    // columns may be inserted before the chain continues and is closed with `end()` further down.
    AttributeMapping mapping = Entity(AdresseImpl.class).mapsTo(prefix + "ADR_ADRESSE")
        .factory(AdresseImplEntityFactory.class).primaryKey("id").mapsTo("ADRESS_NR")

        .attribute("firmaImpl").mapsTo("FIRMA").attribute("abteilungImpl").mapsTo(
            "ABTEILUNG").attribute("anredeImpl").mapsTo("ANREDE").attribute("titelImpl")
        .mapsTo("TITEL").attribute("vornameImpl").mapsTo("VORNAME").attribute(
            "nachnameImpl").mapsTo("NAME").attribute("kuerzelImpl").mapsTo("KURZNAME")
        .attribute("strasseImpl").mapsTo("STRASSE").attribute("postleitzahlImpl").mapsTo(
            "PLZ").attribute("postfachImpl").mapsTo("POSTFACH").attribute("plzPfImpl")
        .mapsTo("PLZ_PF").attribute("ortImpl").mapsTo("ORTSNAME").attribute("staatImpl")
        .mapsTo("STAAT_NR").refersTo(Staat.class).attribute("gemeindeImpl").mapsTo(
            "GEMEINDE_NR").refersTo(Gemeinde.class).attribute("tkAnschlussTyp1Impl")
        .mapsTo("TKANSCHLUSS_TYP_1").refersTo(TkAnschlussTyp.class).attribute(
            "tkAnschlussNr1Impl").mapsTo("TKANSCHLUSS_NR_1").attribute(
                "tkAnschlussTyp2Impl").mapsTo("TKANSCHLUSS_TYP_2").refersTo(
                    TkAnschlussTyp.class).attribute("tkAnschlussNr2Impl").mapsTo(
                        "TKANSCHLUSS_NR_2").attribute("tkAnschlussTyp3Impl").mapsTo(
                            "TKANSCHLUSS_TYP_3").refersTo(
                                TkAnschlussTyp.class).attribute("tkAnschlussNr3Impl")
        .mapsTo("TKANSCHLUSS_NR_3").attribute("tkAnschlussTyp4Impl").mapsTo(
            "TKANSCHLUSS_TYP_4").refersTo(TkAnschlussTyp.class).attribute(
                "tkAnschlussNr4Impl").mapsTo("TKANSCHLUSS_NR_4").attribute(
                    "tkAnschlussTyp5Impl").mapsTo("TKANSCHLUSS_TYP_5").refersTo(
                        TkAnschlussTyp.class).attribute("tkAnschlussNr5Impl").mapsTo(
                            "TKANSCHLUSS_NR_5").attribute("tkAnschlussTyp6Impl").mapsTo(
                                "TKANSCHLUSS_TYP_6").refersTo(
                                    TkAnschlussTyp.class).attribute("tkAnschlussNr6Impl")
        .mapsTo("TKANSCHLUSS_NR_6");

    // The same flag is checked in `describeSchluessel`, so the `blz` reference and the
    // `Kreditinstitut` entity it points to are mapped together or not at all.
    if (KEEP_BANKVERBINDUNG_MAPPING)
    {
      addBankverbindungMapping(mapping);
    }

    // `suchbegriffImpl` is a set of `ZuordSuchbegriffImpl` link entities whose ADRESS_NR column
    // points back to this address. The chain ends with `end()`.
    mapping.attribute("anmerkungenImpl").mapsTo("ANMERKUNGEN")

        .attribute("suchbegriffImpl").isSetOf(ZuordSuchbegriffImpl.class).reverse(
            "ADRESS_NR").attribute("dienststelleImpl").mapsTo("ZUSTAENDIGE_DST_NR")
        .refersTo(Dienststelle.class).attribute("verfahrenImpl").mapsTo(
            "EDV_VERFAHREN_NR").refersTo(Verfahren.class)
        .attribute("anlagedatumImpl").mapsTo("ANLAGEDATUM").attribute(
            "anlageuserImpl").mapsTo("ANLAGEUSER_NAME").attribute(
                "aenderungsdatumImpl").mapsTo("AENDERUNGSDATUM").attribute(
                    "aenderungsuserImpl").mapsTo("AENDERUNGSUSER_NAME").end();

    // The link table uses the address prefix, not the key-list prefix, and its key is made of two
    // references, the address and the search term.
    Entity(ZuordSuchbegriffImpl.class).mapsTo(prefix + "ADR_ZUORD_SUCHBEGRIFF")
        .primaryKey("adresseImpl").mapsTo("ADRESS_NR").refersTo(
            AdresseImpl.class).primaryKey("suchbegriffImpl").mapsTo(
                "SUCHBEGRIFF_NR").refersTo(Suchbegriff.class).end();

    // Key-list tables use the prefix derived from the resource file only.
    describeSchluessel(keysprefix);
  }

  @Deprecated
  private void addBankverbindungMapping(AttributeMapping mapping)
  {
    // No `end()` is called here, because the caller keeps adding attributes to the same mapping
    // afterwards.
    mapping

        // Bankverbindung in der Adresse
        .attribute("kontoNrImpl").mapsTo("KONTO_NR").attribute("iBANNrImpl").mapsTo(
            "IBAN_NR").attribute("blzImpl").mapsTo("BLZ").refersTo(Kreditinstitut.class);
  }

  /**
   * The prefix is prepended to every key-list table name and already ends in '.' unless it is
   * empty.
   */
  protected void describeSchluessel(String tablePrefix)
  {
    if (KEEP_BANKVERBINDUNG_MAPPING)
    {
      describeKreditinstitut(tablePrefix);
    }

    Entity(Suchbegriff.class).mapsTo(tablePrefix + "ADR_SL_SUCHBEGRIFF").factory(
        SchluesselEntityFactory.class).primaryKey("id").mapsTo("SUCHBEGRIFF_NR")
        .attribute("kurzname").mapsTo("KURZNAME").attribute("langname").mapsTo(
            "LANGNAME").end();

    Entity(TkAnschlussTyp.class).mapsTo(tablePrefix + "ADR_SL_TKANSCHLUSSTYP").factory(
        SchluesselEntityFactory.class).primaryKey("id").mapsTo("TKANSCHLUSSTYP_NR")
        .attribute("kurzname").mapsTo("KURZNAME").end();
  }

  @Deprecated
  private void describeKreditinstitut(String tablePrefix)
  {
    Entity(Kreditinstitut.class).mapsTo(tablePrefix + "ADR_SL_KREDITINSTITUT")
        .factory(SchluesselEntityFactory.class).primaryKey("id").mapsTo("BLZ")
        .attribute("kurzname").mapsTo("KURZNAME").attribute("langname").mapsTo("LANGNAME")
        .attribute("plz").mapsTo("PLZ").attribute("ortsname").mapsTo("ORTSNAME")
        .attribute("pan").mapsTo("PAN").attribute("bic").mapsTo("BIC").attribute(
            "staat").mapsTo("STAAT_NR").refersTo(Staat.class).end();
  }

  private static Properties getProperties()
  {
    if (mProperties == null)
    {
      Properties p = new Properties();
      try
      {
        InputStream is = Adressdienst.class.getResourceAsStream(PROP_FILE);
        if (is != null)
        {
          p.load(is);
          is.close();
        }
      }
      catch (Throwable e)
      {
      }
      // A missing file or any error while reading leaves an empty `Properties` object, which is
      // cached too, so the file is not tried again.
      mProperties = p;
    }
    return mProperties;
  }

  public static String getSchemaDefault()
  {
    // This returns an empty string when the entry is missing, which `createPrefix` turns into no
    // prefix at all.
    return getProperties().getProperty(PROP_SCHEMA_DEFAULT, "");
  }

  private static String createPrefix(String s)
  {
    // The caller trims the value first. For example, "ADR" becomes "ADR.", while "ADR." and "" are
    // returned unchanged.
    if (s.isEmpty() == false && s.charAt(s.length() - 1) != '.')
    {
      s += '.';
    }
    return s;
  }

  public static String[] getSchnellsucheColumns()
  {
    // The value is a comma-separated list. For example, "NAME, ORTSNAME" gives {"NAME",
    // "ORTSNAME"}, and a missing entry gives an empty array.
    String val = getProperties().getProperty("schnellsucheColumns", "");
    ArrayList<String> list = new ArrayList<String>();
    StringTokenizer t = new StringTokenizer(val, ",");
    while (t.hasMoreTokens())
    {
      // `StringTokenizer` skips empty text between adjacent commas, but a token made only of
      // spaces trims to "" and is kept; for example, "a, ,b" gives {"a", "", "b"}.
      String name = t.nextToken().trim();
      list.add(name);
    }
    String[] columns = new String[list.size()];
    list.toArray(columns);
    return columns;
  }

}
