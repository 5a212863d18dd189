package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Zuordnung zwischen zwei Objekten.
 */
public interface Zuordnung {
	/** Name fuer das Attribut Kommentar. */
	String ATTR_KOMMENTAR = "KOMMENTAR"; // NON-NLS
	/** Name fuer das Attribut Objektname 1. */
	String ATTR_OBJNAME1 = "OBJ_NAME1"; // NON-NLS
	/** Name fuer das Attribut Objektname 2. */
	String ATTR_OBJNAME2 = "OBJ_NAME2"; // NON-NLS
	/** Name fuer das Attribut Rechtswert 1. */
	String ATTR_RECHTSWERT1 = "RECHTSWERT1"; // NON-NLS
	/** Name fuer das Attribut Rechtswert 2. */
	String ATTR_RECHTSWERT2 = "RECHTSWERT2"; // NON-NLS
	/** Name fuer das Attribut Hochwert 1. */
	String ATTR_HOCHWERT1 = "HOCHWERT1"; // NON-NLS
	/** Name fuer das Attribut Hochwert 2. */
	String ATTR_HOCHWERT2 = "HOCHWERT2"; // NON-NLS
	/** Name fuer das Attribut Verfahren. */
	String ATTR_VERFAHREN = "EDV_VERFAHREN_NR"; // NON-NLS
	/** Name fuer das Attribut Dienststelle. */
	String ATTR_DIENSTSTELLE = "ZUSTAENDIGE_DST_NR"; // NON-NLS
	/** Name fuer das Attribut Aenderungsuser. */
	String ATTR_AENDERUNGSUSER = "USER_NAME"; // NON-NLS
	/** Name fuer das Attribut Aenderungsdatum. */
	String ATTR_AENDERUNGSDATUM = "AENDERUNGSDATUM"; // NON-NLS
	/** Name fuer das Attribut Von. */
	String ATTR_VON = "VON"; //NON-NLS
	/** Name fuer das Attribut Bis. */
	String ATTR_BIS = "BIS"; //NON-NLS

	/**
	 * Gibt die ObjektArtZuordnung der Zuordnung zurueck.
	 * @return die ObjektArtZuordnung
	 */
	ObjektartZuordnung getObjektartZuordnung();

	/**
	 * Gibt den Kommentar der Zuordnung zurueck.
	 * @return der Kommentar, oder null
	 */
	String getKommentar();

	/**
	 * Gibt die erste UISID der Zuordnung zurueck.
	 * @return die erste UISID
	 */
	FWUISID getUISID1();

	/**
	 * Gibt die zweite UISID der Zuordnung zurueck.
	 * @return die zweite UISID
	 */
	FWUISID getUISID2();

	/**
	 * Gibt die andere UISID der Zuordnung zurueck.
	 * Ist die uebergebene UISID gleich der ersten UISID, so wird die zweite UISID 
	 * zurueckgegeben. Ist die uebergebene UISID gleich der zweiten UISID, so wird 
	 * die erste UISID zurueckgegeben. Andernfalls wird <code>null</code> 
	 * zurueckgegeben.
	 * @param uisid die UISID
	 * @return die andere UISID, oder <code>null</code>.
	 */
	FWUISID getAndereUISID(FWUISID uisid);

	/**
	 *  Gibt den Zuordnungstyp zurueck.
	 * @return den Zuordnungstyp, oder <code>-1</code>.
	 */
	long getTyp();

	/** 
	 * Gibt ein Info-Objekt mit erweiterten Informationen fuer das erste Directindex-Objekt der Zuordnung zurueck.
	 * Hinweis: Wenn kein ObjektInfo-Objekt geliefert wird, uebersteigen die Erweiterten Informationen den Umfang der ueblichen Zuordnungsinformationen.
	 * @return das Info-Objekt, oder <code>null</code>.
	 */
	ObjektInfo getObjektInfo1();

	/** 
	 * Gibt ein Info-Objekt mit erweiterten Informationen fuer das zweite Directindex-Objekt der Zuordnung zurueck.
	 * Hinweis: Wenn kein ObjektInfo-Objekt geliefert wird, uebersteigen die Erweiterten Informationen den Umfang der ueblichen Zuordnungsinformationen.
	 * @return das Info-Objekt, oder <code>null</code>.
	 */
	ObjektInfo getObjektInfo2();

	/** 
	 * Gibt ein Info-Objekt mit erweiterten Informationen fuer das Directindex-Objekt der Zuordnung mit der uebergebenen UISID zurueck.
	 * @param uisid die UISID
	 * @return das Info-Objekt, oder <code>null</code>, wenn die UISID nicht gemeinsam mit den Zuordnung betroffen ist.
	 */
	ObjektInfo getObjektInfo(FWUISID uisid);

	/**
	 * Setzt den Kommentar der Zuordnung.
	 * @param kommentar der Kommentar, oder <code>null</code>
	 */
	void setKommentar(String kommentar);

	/**
	 * Setzt die erweiterten Informationen zum ersten Objekt.
	 * @param info das Info-Objekt, oder <code>null</code>
	 */
	void setObjektInfo1(ObjektInfo info);

	/**
	 * Setzt die erweiterten Informationen zum zweiten Objekt.
	 * @param info das Info-Objekt, oder <code>null</code>
	 */
	void setObjektInfo2(ObjektInfo info);

	/**
	 * Prueft, ob diese Zuordnung auch Verwaltungsinfos wie Verfahren, Dienststelle, etc. besitzt.
	 * @return <code>true</code>, wenn Verwaltungsinfos gefuehrt werden, andernfalls <code>false</code>.
	 */
	boolean hatVerwaltungsinfo();

	/**
	 * Gibt das Verfahren zurueck.
	 * @return das Verfahren, oder <code>null</code>.
	 */
	Verfahren getVerfahren();

	/**
	 * Gibt die Dienststelle zurueck.
	 * @return die Dienststelle, oder <code>null</code>.
	 */
	Dienststelle getDienststelle();

	/**
	 * Gibt das Aenderungsdatum zurueck.
	 * @return das Aenderungsdatum, oder <code>null</code>.
	 */
	Date getAenderungsdatum();

	/**
	 * Gibt den letzten Aenderungsuser zurueck.
	 * @return der Aenderungsuser, oder <code>null</code>.
	 */
	String getAenderungsuser();

	/**
	 * Liefert, ob bei einer gerichteten Zuordnung von rechts aus gesucht wurde.
	 * Bei einer ungerichteten Zuordnung irrelevant.
	 * 
	 * @return gibt bei einer gerichteten Zuordnung zur&uuml;ck, ob sie von rechts gesucht wurde,
	 * d.h., von ihrer zweiten UISID aus.
	 */
	boolean vonRechts();
	
	/**
	 * Setzt, ob bei einer gerichteten Zuordnung von rechts aus gesucht wurde.
	 * 
	 * @param richtung gibt zurueck, ob die Zuordnung von rechts aus gesucht wurde.
	 */
	void setVonRechts(boolean richtung);
	
	/**
	 * Extrahiere die aktuellen Attribute in eine neue ZuordnungAttr-Struktur.
	 * Mit dieser Methode, kann z.B., auf einfache Weise von einer Zuordnung eine 
	 * moeglichst identische Kopie erzeugt werden. Ebenso ist es einfach moeglich, 
	 * von einer Zuordnung Informationen wie z.B. die Info-Objekte zu extrahieren, 
	 * ohne die gesamte Zuordnung durchlaufen zu muessen.
	 * @return eine neue Struktur mit den extrahierten Informationen.
	 */
	ZuordnungAttr getAttributes();

	/**
	 * Erzeuge die Liste der Spaltennamen fuer die Zuordnungsobjektart.
	 * @param oaz eine Zuordnungsobjektart
	 * @return Liste von Spaltennamen
	 */
	static List<String> getColumnNames(ObjektartZuordnung oaz) {
		// Columns come out in a fixed order: the two object columns, then type, Von, Bis,
		// Kommentar, the four administrative columns and the six extra-info columns, each group
		// only if the ObjektartZuordnung has it. Code that reads rows by position depends on this
		// order.
		String spalte1 = oaz.getZuordnungSpalte1();
		String spalte2 = oaz.getZuordnungSpalte2();
		String typspalte = oaz.getZuordnungTypSpalte();
		// The initial capacity of 20 covers the largest possible list: 2 + 1 + 1 + 1 + 1 + 4 + 6 =
		// 16 names.
		ArrayList<String> result = new ArrayList<> (20);
		result.add(spalte1);
		result.add(spalte2);
		// The type column name comes from the ObjektartZuordnung and is added only when hatTyp()
		// is true, so the list then has at least 3 entries.
		if (oaz.hatTyp())
			result.add(typspalte);
		if (oaz.hatVon())
			result.add(ATTR_VON);
		if (oaz.hatBis())
			result.add(ATTR_BIS);
		if (oaz.hatKommentar())
			result.add(ATTR_KOMMENTAR);
		// The administrative columns are added as a block of four, in the order Verfahren,
		// Dienststelle, user, date.
		if (oaz.hatVerwaltungsinfo()) {
			result.add(ATTR_VERFAHREN);
			result.add(ATTR_DIENSTSTELLE);
			result.add(ATTR_AENDERUNGSUSER);
			result.add(ATTR_AENDERUNGSDATUM);
		}
		// Extra info is added as all three values for object 1, then all three for object 2, not
		// interleaved.
		if (oaz.hatZusatzinfo()) {
			result.add(ATTR_OBJNAME1);
			result.add(ATTR_RECHTSWERT1);
			result.add(ATTR_HOCHWERT1);
			result.add(ATTR_OBJNAME2);
			result.add(ATTR_RECHTSWERT2);
			result.add(ATTR_HOCHWERT2);
		}
		return result;
	}

}
