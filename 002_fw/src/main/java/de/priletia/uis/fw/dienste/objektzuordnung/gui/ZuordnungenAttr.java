/*
 * Defines the table columns of the assignment browser as attributes, each with a numeric id, a
 * title, an optional width and a selector that reads the cell value from a Zuordnung. Selectors
 * for left and right side values ask the ZuordnungenBrowserModell for the UISID, business object
 * or object info of that side. The public constants are fixed instances. The copy constructor
 * gives a separate instance whose title and width can be changed with the package-private setters,
 * while the selector stays shared.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;

import java.sql.Date;

/**
 * Attribute von Zuordnungen.
 */
public class ZuordnungenAttr {

    /**
     * Numeric ids from 0 to 14 passed to the constructors and returned by getId.
     */
    private static final int KURZNAME_ID = 0;
    private static final int ART1_ID = 1;
    private static final int ART2_ID = 2;
    private static final int NR1_ID = 3;
    private static final int NR2_ID = 4;
    private static final int KOMMENTAR_ID = 5;
    private static final int NAME1_ID = 6;
    private static final int NAME2_ID = 7;
    private static final int VERFAHREN_ID = 8;
    private static final int DIENSTSTELLE_ID = 9;
    private static final int ANLAGEUSER_ID = 10;
    private static final int ANLAGEDATUM_ID = 11;
    private static final int AENDERUNGSUSER_ID = 12;
    private static final int AENDERUNGSDATUM_ID = 13;
    private static final int TYP_ID = 14;

    /**
     * Default column width; the ID columns use 150 (100 + 50) and the type column 50.
     */
    private static final int DEFWEITE = 100;

    private final int mId;
    private String mTitel;
    /**
     * False means no width was given; mWeite then stays 0 and getWeite returns 0.
     */
    private boolean mWeiteGesetzt = false;
    private int mWeite;
    /**
     * Final and shared with every copy made by the copy constructor.
     */
    private final AttrSelektor mSelektor;

    public static final ZuordnungenAttr KURZNAME = new ZuordnungenAttr(KURZNAME_ID, "Zuordnungsart", DEFWEITE, 
            new AttrSelektor() { public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {return z.getObjektartZuordnung().getKurzname(); }}
            );
    public static final ZuordnungenAttr TYP = new ZuordnungenAttr(TYP_ID, "Zuordnungstyp", 50, 
            new AttrSelektor() { public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                // Only assignment kinds that have a type show one; for all others the cell value
                // is null.
                if (z.getObjektartZuordnung().hatTyp()) {
                    return z.getTyp();
                }
                return null;
                }}
            );
    public static final ZuordnungenAttr ART1 = new ZuordnungenAttr(ART1_ID, "Objektart1", DEFWEITE, 
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    // The left-hand UISID comes from the model; the cell shows the Schluessel of
                    // its art.
                    FWUISID uisid = model.getLinksUISID(z);
                    return uisid.getArt().getSchluessel();
                    }
            });
    public static final ZuordnungenAttr ART2 = new ZuordnungenAttr(ART2_ID, "Objektart2", DEFWEITE, 
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    // Same as ART1, but for the right-hand UISID.
                    FWUISID uisid = model.getRechtsUISID(z);
                    return uisid.getArt().getSchluessel();
                    }
            });
    public static final ZuordnungenAttr NR1 = new ZuordnungenAttr(NR1_ID, "ID1", DEFWEITE + 50,
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    FWUISID uisid = model.getLinksUISID(z);
                    return uisid.getNr();
                    }
            });
    public static final ZuordnungenAttr NR2 = new ZuordnungenAttr(NR2_ID, "ID2", DEFWEITE + 50,
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    FWUISID uisid = model.getRechtsUISID(z);
                    return uisid.getNr();
                    }
            });
    public static final ZuordnungenAttr KOMMENTAR = new ZuordnungenAttr(KOMMENTAR_ID, "Kommentar", DEFWEITE, 
            new AttrSelektor() { public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {return z.getKommentar(); }}
            );
    public static final ZuordnungenAttr NAME1 = new ZuordnungenAttr(NAME1_ID, "Objekt1", DEFWEITE, 
            new AttrSelektor() { 
                // Falls back in three steps: the loaded business object's identification name,
                // then the name from the model's object info, then the UISID number; with no
                // business object and a null info name, the number is shown.
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    String name = null;
                    FWFachObjekt f = model.getLinksFachObjekt(z);
                    if (f != null) {
                        name = f.getIdentificationName();
                    }
                    if (name != null) {
                        return name;
                    }
                    name = model.getLinksObjektInfo(z).getName();
                    if (name != null) {
                        return name;
                    }
                    return model.getLinksUISID(z).getNr();
                }                
            });
    public static final ZuordnungenAttr NAME2 = new ZuordnungenAttr(NAME2_ID, "Objekt2", DEFWEITE, 
            new AttrSelektor() { 
                // Same fallback as NAME1, using the right-hand business object, object info and
                // UISID.
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    String name = null;
                    FWFachObjekt f = model.getRechtsFachObjekt(z);
                    if (f != null) {
                        name = f.getIdentificationName();
                    }
                    if (name != null) {
                        return name;
                    }
                    name = model.getRechtsObjektInfo(z).getName();
                    if (name != null) {
                        return name;
                    }
                    return model.getRechtsUISID(z).getNr();
                }                
            });
    public static final ZuordnungenAttr VERFAHREN = new ZuordnungenAttr(VERFAHREN_ID, "Verfahren", DEFWEITE, 
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    // An assignment without a Verfahren gives a null cell; otherwise the key's
                    // short name is shown.
                    Schluessel s = z.getVerfahren();
                    return s == null ? null : s.getKurzname();
                    }
            });
    public static final ZuordnungenAttr DIENSTSTELLE = new ZuordnungenAttr(DIENSTSTELLE_ID, "Amt", DEFWEITE, 
            new AttrSelektor() { 
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    // Same as VERFAHREN, for the Dienststelle key.
                    Schluessel s = z.getDienststelle();
                    return s == null ? null : s.getKurzname();
                    }
            });
    public static final ZuordnungenAttr AENDERUNGSUSER = new ZuordnungenAttr(AENDERUNGSUSER_ID, "geaendert von", DEFWEITE, 
            new AttrSelektor() { public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {return z.getAenderungsuser(); }}
            );
    public static final ZuordnungenAttr AENDERUNGSDATUM = new ZuordnungenAttr(AENDERUNGSDATUM_ID, "geaendert am", DEFWEITE, 
            new AttrSelektor() {
                public Object getWert(Zuordnung z, ZuordnungenBrowserModell model) {
                    // The java.sql.Date is returned as an object, not as formatted text.
                    Date d = z.getAenderungsdatum();
                    return d;
                }
            }

    );

    /** Attribut ohne gesetzte Breite */
    ZuordnungenAttr(int id, String titel, AttrSelektor selektor) {
        this.mId = id;
        this.mTitel = titel;
        this.mWeiteGesetzt = false;
        this.mSelektor = selektor;
    }

    /** Attribut mit gesetzter Breite */
    ZuordnungenAttr(int id, String titel, int weite, AttrSelektor selektor) {
        this.mId = id;
        this.mTitel = titel;
        this.mWeiteGesetzt = true;
        this.mWeite = weite;
        this.mSelektor = selektor;
    }

    ZuordnungenAttr(ZuordnungenAttr attr) {
        this.mId = attr.mId;
        // The source title must not be null, since new String(null) throws a NullPointerException.
        this.mTitel = new String(attr.mTitel);
        this.mWeiteGesetzt = attr.mWeiteGesetzt;
        this.mWeite = attr.mWeite;
        this.mSelektor = attr.mSelektor;
    }

    final void setTitel(String titel) {
        this.mTitel = titel;
    }

    final void setWeite(int weite) {
        // Marks the width as set even for 0, so isWeiteGesetzt() then returns true.
        this.mWeiteGesetzt = true;
        this.mWeite = weite;
    }

    final int getId() {
        return this.mId;
    }

    final AttrSelektor getSelektor() {
        return this.mSelektor;
    }

    final String getTitel() {
        return this.mTitel;
    }

    final boolean isWeiteGesetzt() {
        return this.mWeiteGesetzt;
    }

    final int getWeite() {
        return this.mWeite;
    }
	
}
