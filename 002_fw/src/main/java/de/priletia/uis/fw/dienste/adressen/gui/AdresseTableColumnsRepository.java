/*
 * Builds the columns an address table can show. Each column carries a category, an internal name,
 * a display name and a preferred width, and knows how to read its cell value from an Adresse.
 * Fixed columns are Column objects that pick a getter by an integer id. Contact columns are
 * TKColumn objects, made once per repository from the TkAnschlussTyp key list, that match
 * telephone entries by type id. The constructor joins the fixed, contact and administrative
 * columns into one list, then picks the default columns named in the resource
 * "defaultTableColumns".
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseImpl;
import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTyp;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTypSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.util.FWDateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class AdresseTableColumnsRepository {

  /**
   * Fixed column whose id selects the Adresse getter used in getValue.
   */
  private static class Column implements AdresseTableColumn {
    /**
     * These ids are only switch keys in getValue, not positions in any array, so gaps between them
     * do no harm.
     */
    private static final int COL_FIRMA = 0;
    private static final int COL_ABTEILUNG = 1;
    private static final int COL_ANREDE = 2;
    private static final int COL_TITEL = 3;
    private static final int COL_VORNAME = 4;
    private static final int COL_NACHNAME = 5;
    private static final int COL_KUERZEL = 6;
    private static final int COL_STRASSE = 7;
    private static final int COL_POSTFACH = 8;
    private static final int COL_PLZ_POSTFACH = 9;
    private static final int COL_PLZ = 10;
    private static final int COL_ORT = 11;
    private static final int COL_GEMEINDE = 12;
    private static final int COL_STAAT = 15;
    @Deprecated
    private static final int COL_KONTO_NR = 16;
    @Deprecated
    private static final int COL_BLZ = 17;
    @Deprecated
    private static final int COL_KREDITINSTITUT = 18;
    private static final int COL_ANMERKUNGEN = 19;
    private static final int COL_ANGELEGT_VON = 20;
    private static final int COL_ANGELEGT_AM = 21;
    private static final int COL_GEAENDERT_VON = 22;
    private static final int COL_GEAENDERT_AM = 23;
    private static final int COL_DIENSTSTELLE = 24;
    private static final int COL_VERFAHREN = 25;
    @Deprecated
    private static final int COL_IBAN_NR = 26;
    private static final int COL_ADRESS_ID = 27;

    /**
     * Wraps the date in FWDateTime so the table gets that type rather than a raw Date; a null date
     * stays null and gives an empty cell.
     */
    private static Object format(Date date) {
      if (date == null)
        return null;
      return new FWDateTime(date);
    }

    private final int id;
    private final String internalName;
    private String name;
    private String cat;
    private int prefWidth;

    /**
     * With a single name it serves as both internal and display name; a width of -1 means no
     * preferred width is set.
     */
    private Column(String cat, int id, String name) {
      this(cat, id, name, name, -1);
    }
    
    private Column(String cat, int id, String name, int width) {
      this(cat, id, name, name, width);
    }
    
    private Column(String cat, int id, String internalName, String name) {
      this(cat, id, internalName, name, -1);
    }
    
    /**
     * The internal name is final and is what getColumnByInternalName matches; the display name,
     * category and width can be changed later.
     */
    private Column(String cat, int id, String internalName, String name, int width) {
      this.name = name;
      this.internalName = internalName;
      this.cat = cat;
      this.id = id;
      this.prefWidth = width;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getCategory()
     */
    public String getCategory() {
      return cat;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setCategory(java.lang.String)
     */
    public void setCategory(String cat) {
      this.cat = cat;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getInternalName()
     */
    public String getInternalName() {
      return internalName;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getName()
     */
    public String getName() {
      return name;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setName(java.lang.String)
     */
    public void setName(String name) {
      this.name = name;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getPreferredWidth()
     */
    public int getPreferredWidth() {
      return prefWidth;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setPreferredWidth(int)
     */
    public void setPreferredWidth(int prefWidth) {
      this.prefWidth = prefWidth;
    }

    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getValue(de.priletia.uis.fw.dienste.adressen.Adresse)
     */
    public Object getValue(Adresse adresse) {
      // An id with no case here falls through to the final return, so the cell is null.
      switch (this.id) {
        case COL_FIRMA:
          return adresse.getFirma();
        case COL_ABTEILUNG:
          return adresse.getAbteilung();
        case COL_ANREDE:
          return adresse.getAnrede();
        case COL_TITEL:
          return adresse.getTitel();
        case COL_VORNAME:
          return adresse.getVorname();
        case COL_NACHNAME:
          return adresse.getNachname();
        case COL_KUERZEL:
          return adresse.getKuerzel();
        case COL_STRASSE:
          return adresse.getStrasse();
        case COL_POSTFACH:
          return adresse.getPostfach();
        case COL_PLZ_POSTFACH:
          return adresse.getPlzPf();
        case COL_PLZ:
          return adresse.getPostleitzahl();
        case COL_ORT:
          return adresse.getOrt();
        case COL_GEMEINDE:
          return adresse.getGemeinde();
        case COL_STAAT:
          return adresse.getStaat();
        case COL_KONTO_NR: {
          String kontoNr = adresse.getKontoNr();
          return kontoNr;
        }
        case COL_IBAN_NR: {
          String iban = adresse.getIBANNr();
          return iban;
        }
        // Shows the ID of the bank institute, or null when the address has none.
        case COL_BLZ: {
          Kreditinstitut k = adresse.getBlz();
          return k == null ? null : k.getID();
        }
        case COL_KREDITINSTITUT: {
          Kreditinstitut k = adresse.getBlz();
          return k == null ? null : k.getLangname();
        }
        case COL_ANMERKUNGEN:
          return adresse.getAnmerkungen();
        case COL_ANGELEGT_VON:
          // Only AdresseImpl exposes the user object; for any other Adresse the case falls through
          // and the creation date is returned instead.
          if (adresse instanceof AdresseImpl) {
            return ((AdresseImpl) adresse).getAnlageuserImpl();
          }
          // else fall-through
        case COL_ANGELEGT_AM:
          return format(adresse.getAnlagedatum());
        case COL_GEAENDERT_VON:
          // Same pattern as above: for an Adresse that is not an AdresseImpl, the case falls
          // through to the change date.
          if (adresse instanceof AdresseImpl) {
            return ((AdresseImpl) adresse).getAenderungsuserImpl();
          }
          // else fall-through
        case COL_GEAENDERT_AM:
          return format(adresse.getAenderungsdatum());
        case COL_DIENSTSTELLE:
          return adresse.getDienststelle();
        case COL_VERFAHREN:
          Verfahren v = adresse.getVerfahren();
          return v == null ? null : v.getLangname();
        case COL_ADRESS_ID:
          return adresse.getID();
      }
      return null;
    }
  }
  
  /** Spalten-Daten für Kontakt-Felder */
  private static class TKColumn implements AdresseTableColumn {
    private final int id;
    private final String internalName;
    private String name;
    private String cat;
    private int prefWidth = -1;

    /**
     * The key's toString() is both the display name and the internal name, so
     * "defaultTableColumns" must use that text to select a contact column. The width stays -1 and
     * the category is CAT_KONTAKT.
     */
    private TKColumn(TkAnschlussTyp typ) {
      this.id = typ.id;
      this.name = typ.toString();
      this.cat = CAT_KONTAKT;
      internalName = name;
    }

    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getCategory()
     */
    public String getCategory() {
      return cat;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setCategory(java.lang.String)
     */
    public void setCategory(String cat) {
      this.cat = cat;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getInternalName()
     */
    public String getInternalName() {
      return internalName;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getName()
     */
    public String getName() {
      return name;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setName(java.lang.String)
     */
    public void setName(String name) {
      this.name = name;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getPreferredWidth()
     */
    public int getPreferredWidth() {
      return prefWidth;
    }
    
    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#setPreferredWidth(int)
     */
    public void setPreferredWidth(int prefWidth) {
      this.prefWidth = prefWidth;
    }

    /**
     * @see de.priletia.uis.fw.dienste.adressen.gui.AdresseTableColumn#getValue(de.priletia.uis.fw.dienste.adressen.Adresse)
     */
    public Object getValue(Adresse adresse) {
      // Scans the two parallel arrays and returns the number at the index of the first non-null
      // type with this column's id. For example, if the second type entry matches, the second
      // number is returned. Null is returned when no entry matches.
      TkAnschlussTyp[] tkTypen = adresse.getTkAnschlussTyp();
      String[] tkNr = adresse.getTkAnschlussNr();
      for (int i = 0; i < tkTypen.length; ++i) {
        TkAnschlussTyp typ = tkTypen[i];
        if (typ != null && typ.id == this.id) {
          return tkNr[i];
        }
      }
      return null;
    }
  }
  
  /**
   * The CAT_ strings are compile-time constants, so they are inlined and already set when this
   * instance is created during class initialisation, even though they are declared below.
   */
  private static AdresseTableColumnsRepository mDefaultInstance = new AdresseTableColumnsRepository();
  
  private static final String CAT_NAME = "Name";
  private static final String CAT_ANSCHRIFT = "Anschrift";
  private static final String CAT_KONTAKT = "Kontakt";
  @Deprecated
  private static final String CAT_BANK = "Bankverbindung";
  private static final String CAT_INFO = "Verwaltungsinfo";

  /**
   * Every caller gets the same instance, and its setters change the columns for all of them.
   */
  public static AdresseTableColumnsRepository getDefaultInstance() {
    return mDefaultInstance;
  }
  
  /**
   * Public so callers can name a column directly. Where two names are given, the first is the
   * internal name (without umlauts) and the second is the display name.
   */
  public AdresseTableColumn colFirma = new Column(CAT_NAME,          Column.COL_FIRMA, "Firma");
  public AdresseTableColumn colAbteilung = new Column(CAT_NAME,      Column.COL_ABTEILUNG, "Abteilung");
  public AdresseTableColumn colVorname = new Column(CAT_NAME,        Column.COL_VORNAME, "Vorname");
  public AdresseTableColumn colNachname = new Column(CAT_NAME,       Column.COL_NACHNAME, "Nachname");
  public AdresseTableColumn colStrasse = new Column(CAT_ANSCHRIFT,   Column.COL_STRASSE, "Strasse", "Straße");
  public AdresseTableColumn colPLZ = new Column(CAT_ANSCHRIFT,       Column.COL_PLZ, "PLZ", "Postleitzahl");
  public AdresseTableColumn colOrt = new Column(CAT_ANSCHRIFT,       Column.COL_ORT, "Ort");
  public AdresseTableColumn colStaat = new Column(CAT_ANSCHRIFT,     Column.COL_STAAT, "Staat");
  public AdresseTableColumn colAnrede = new Column(CAT_NAME,         Column.COL_ANREDE, "Anrede");
  public AdresseTableColumn colTitel = new Column(CAT_NAME,          Column.COL_TITEL, "Titel");
  public AdresseTableColumn colKuerzel = new Column(CAT_NAME,        Column.COL_KUERZEL, "Kuerzel", "Kürzel");
  public AdresseTableColumn colPostfach = new Column(CAT_ANSCHRIFT,  Column.COL_POSTFACH, "Postfach");
  public AdresseTableColumn colPLZPostfach = new Column(CAT_ANSCHRIFT, Column.COL_PLZ_POSTFACH, "PLZPf", "PLZ Postfach");
  public AdresseTableColumn colGemeinde = new Column(CAT_ANSCHRIFT,  Column.COL_GEMEINDE, "Gemeinde");
  /**
   * The bank columns are absent from allColumns1 and allColumns2, so they are reachable only
   * through these fields and never through getColumnByInternalName.
   */
  @Deprecated(forRemoval = true, since = "2022")
  public AdresseTableColumn colKontoNr = new Column(CAT_BANK,        Column.COL_KONTO_NR, "Konto", "Konto-Nr.");
  @Deprecated
  public AdresseTableColumn colIBANNr = new Column(CAT_BANK,         Column.COL_IBAN_NR, "IBAN", "IBAN");
  @Deprecated(forRemoval = true, since = "2022")
  public AdresseTableColumn colBLZ = new Column(CAT_BANK,            Column.COL_BLZ, "BLZ", "Bankleitzahl");
  @Deprecated(forRemoval = true, since = "2022")
  public AdresseTableColumn colKreditinstitut = new Column(CAT_BANK, Column.COL_KREDITINSTITUT, "Kreditinstitut");
  public AdresseTableColumn colAnmerkungen = new Column(CAT_NAME,    Column.COL_ANMERKUNGEN, "Anmerkungen");
  public AdresseTableColumn colAngelegtVon = new Column(CAT_INFO,    Column.COL_ANGELEGT_VON, "angelegt_von", "angelegt von");
  public AdresseTableColumn colAngelegtAm = new Column(CAT_INFO,     Column.COL_ANGELEGT_AM, "angelegt_am", "angelegt am");
  public AdresseTableColumn colGeaendertVon = new Column(CAT_INFO,   Column.COL_GEAENDERT_VON, "geaendert_von", "geändert von");
  public AdresseTableColumn colGeaendertAm = new Column(CAT_INFO,    Column.COL_GEAENDERT_AM, "geaendert_am", "geändert am");
  public AdresseTableColumn colDienststelle = new Column(CAT_INFO,   Column.COL_DIENSTSTELLE, "Dienststelle", "Dienststelle");
  public AdresseTableColumn colVerfahren = new Column(CAT_INFO,      Column.COL_VERFAHREN, "Verfahren", "EDV-Verfahren");
  public AdresseTableColumn colAdressID = new Column(CAT_INFO,       Column.COL_ADRESS_ID, "Adress-ID", "Adress-ID" );
  /**
   * Field initialisers run in declaration order, so colTK must be built before allColumns is sized
   * from colTK.length below.
   */
  public AdresseTableColumn[] colTK = createTKColumns();

  /**
   * The order here becomes the order of getAllColumns(): 16 fixed columns, then the contact
   * columns, then the 6 administrative ones.
   */
  private final AdresseTableColumn[] allColumns1 = new AdresseTableColumn[] {
      colAdressID, colFirma, colAbteilung, colAnrede, colTitel, colVorname, colNachname, colKuerzel, colAnmerkungen,
      colStrasse, colPostfach, colPLZPostfach, colPLZ, colOrt, colGemeinde, colStaat
  };
  private final AdresseTableColumn[] allColumns2 = new AdresseTableColumn[] {
      colAngelegtVon, colAngelegtAm, colGeaendertVon, colGeaendertAm, colDienststelle, colVerfahren 
  };

  private AdresseTableColumn[] allColumns = new AdresseTableColumn[allColumns1.length + colTK.length + allColumns2.length]; 
  private final String[] predefinedCategories;
  private AdresseTableColumn[] defaultColumns;
  
  /**
   * With n contact types the combined array has 16 + n + 6 entries, and the contact columns sit at
   * indexes 16 to 15 + n.
   */
  public AdresseTableColumnsRepository() {
    System.arraycopy(allColumns1, 0, allColumns, 0, allColumns1.length);
    System.arraycopy(colTK, 0, allColumns, allColumns1.length, colTK.length);
    System.arraycopy(allColumns2, 0, allColumns, allColumns1.length + colTK.length, allColumns2.length);
    // CAT_BANK is not offered as a predefined category.
    predefinedCategories = new String[] { CAT_NAME, CAT_ANSCHRIFT, CAT_KONTAKT, CAT_INFO };
    // Must run after the copying above, because the default columns are looked up by name in the
    // filled allColumns.
    defaultColumns = initDefaultColumns();
  }

  /**
   * The array itself is returned, so changing its elements changes the repository's state.
   */
  public AdresseTableColumn[] getDefaultColumns() {
    return defaultColumns;
  }
  public AdresseTableColumn[] getAllColumns() {
    return allColumns;
  }
  /**
   * Replaces the list that later name lookups use. The default columns already computed are not
   * recomputed.
   */
  public void setAllColumns(AdresseTableColumn[] cols) {
    this.allColumns = cols;
  }
  public void setDefaultColumns(AdresseTableColumn[] cols) {
    this.defaultColumns = cols;
  }
  public String[] getPredefinedCategories() {
    return predefinedCategories;
  }

  /**
   * Compares names ignoring case and returns the first match, or null when no column has that
   * internal name.
   */
  private AdresseTableColumn getColumnByInternalName(String internalName) {
    AdresseTableColumn[] allColumns = getAllColumns();
    for (AdresseTableColumn col : allColumns) { 
      if (internalName.equalsIgnoreCase(col.getInternalName()))
        return col;
    }
    return null;
  }
  
  /**
   * Makes one column per key, in the order holeAlle returns them, and casts each key to
   * TkAnschlussTyp. Because this runs from a field initialiser, the key list provider must be
   * ready whenever a repository is created, including the shared instance.
   */
  private AdresseTableColumn[] createTKColumns() {
    Schluesselliste tksl = SchluessellisteProvider.getInstance().getSchluesselliste(TkAnschlussTypSchluesselliste.class);
    Schluessel[] s = tksl.holeAlle();
    AdresseTableColumn[] result = new AdresseTableColumn[s.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = new TKColumn((TkAnschlussTyp) s[i]);
    }
    return result;
  }
  
  private AdresseTableColumn[] initDefaultColumns() {
    // Without the resource, a fixed set of 8 columns is the default.
    String val = Resources.getResourceString("defaultTableColumns");
    if (val == null)
      return new AdresseTableColumn[] { colFirma, colAbteilung, colVorname,
          colNachname, colStrasse, colPLZ, colOrt, colStaat
      };
    ArrayList<AdresseTableColumn> list = new ArrayList<>();
    // The value is a comma-separated list of internal names, and unknown names are skipped. For
    // example, "Firma, plz, xyz" gives colFirma then colPLZ. An empty value gives an empty array.
    StringTokenizer t = new StringTokenizer(val, ",");
    while (t.hasMoreTokens()) {
      String name = t.nextToken().trim();
      AdresseTableColumn col = getColumnByInternalName(name);
      if (col != null)
        list.add(col);
    }
    
    AdresseTableColumn[] columns = new AdresseTableColumn[list.size()];
    list.toArray(columns);
    return columns;
  }

}
