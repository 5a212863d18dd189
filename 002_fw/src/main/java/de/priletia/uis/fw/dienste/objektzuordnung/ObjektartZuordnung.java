package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;

/**
 * Zuordnung zwischen zwei Objektarten.
 */
public interface ObjektartZuordnung extends Schluessel
{
	/**
	 * Die Tabelle.
	 */
	public static final String TABLE = "UIS_ZUORD_OBJEKTART";

	/**
	 * Der Objektzuordnungsid.
	 */
	public static final String ID = "OBJEKT_ZUORDNUNG_NR";

	// Namen von Feldern / Methoden

	/**
	 * Der 1. Objektartcode.
	 */
	public static final String ATTR_OAC1 = "OAC1";
	/**
	 * Der 2. Objektartcode.
	 */
	public static final String ATTR_OAC2 = "OAC2";
	/**
	 * Der 1. Formatfamiliencode.
	 */
	public static final String ATTR_FFC1 = "FFC1";
	/**
	 * Der 2. Formatfamiliencode.
	 */
	public static final String ATTR_FFC2 = "FFC2";

	/**
	 * Der Tabellenname.
	 */
	public static final String ATTR_TABNAME = "ZUORDTAB";
	/**
	 * Der 1. Spaltenname.
	 */
	public static final String ATTR_SPNAME1 = "SPALTENNAME1";
	/**
	 * Der 2. Spaltenname.
	 */
	public static final String ATTR_SPNAME2 = "SPALTENNAME2";
	/**
	 * Der Typspaltenname.
	 */
	public static final String ATTR_TYPNAME = "TYP_SPALTE";

	/**
	 * Der Indikator, ob ein Kommentar existiert.
	 */
	public static final String ATTR_HAT_KOMMENTAR = "KOMMENTAR";
	/**
	 * Der Indikator, ob ein Zusatzinfoargument existiert.
	 */
	public static final String ATTR_HAT_ZUSATZINFO = "ZUSATZINFO";
	/**
	 * Der Indikator, ob Verwaltungsinfos existieren.
	 */
	public static final String ATTR_HAT_VERWINFO = "VERWINFO";

	/**
	 * Der Indikator, dass es sich um eine Sachdatentabelle handelt.
	 */
	public static final String ATTR_IST_SACHDATENTAB = "IS_SACHDATENTAB";

	// Methoden

	/**
	 * Objektart 1.
	 * 
	 * @return Objektart 1.
	 */
	public FWObjektArt getArt1();

	/**
	 * Objektart 2.
	 * 
	 * @return Objektart 2.
	 */
	public FWObjektArt getArt2();

	/**
	 * Objektart, die nicht art ist.
	 * 
	 * @param art
	 *            Vorgegebene Art, muss sein: art1||art2.
	 * @return Die andere Art. (art2||art1).
	 */
	public FWObjektArt getAndereArt(FWObjektArt art);

	/**
	 * Tabellenname.
	 * 
	 * @return {Tabellenname}.
	 */
	public String getZuordnungTabName();

	/**
	 * Spaltenname 1.
	 * 
	 * @return Spaltenname 1.
	 */
	public String getZuordnungSpalte1();

	/**
	 * Spaltenname 2.
	 * 
	 * @return Spaltenname 2.
	 */
	public String getZuordnungSpalte2();

	/**
	 * Spaltenname, in der sich der Typ befindet.
	 * 
	 * @return Name der Typspalte.
	 */
	public String getZuordnungTypSpalte();

	/**
	 * Hat Sie ein Kommentar?
	 * 
	 * @return true, wenn Kommentar vorhanden.
	 */
	public boolean hatKommentar();

	/**
	 * Hat Zusatzinfo.
	 * 
	 * @return true, wenn Zusatzinfo belegt
	 */
	public boolean hatZusatzinfo();

	/**
	 * Hat Verwaltungsinfo.
	 * 
	 * @return true, wenn Verwaltungsinfo belegt
	 */
	public boolean hatVerwaltungsinfo();

	/**
	 * Hat Typ.
	 * 
	 * @return true, wenn Typattribut belegt.
	 */
	public boolean hatTyp();

	/**
	 * Hat VON.
	 * 
	 * @return true, wenn VON da.
	 */
	public boolean hatVon();

	/**
	 * Hat BIS.
	 * 
	 * @return true, wenn BIS da.
	 */
	public boolean hatBis();

	/**
	 * Ist Sachdaten.
	 * 
	 * @return true, wenn Sachdaten.
	 */
	public boolean istSachdatentab();
}
