package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWUISID;

/**
 * Attribute einer Zuordnungzwischen zwei Objekten.
 * Die Attribute einer Zuordnung ohne aktuelle Zuordnungsspezifikation.
 * Plus ggf. zusaeztlich Zusatzinformationen
 */
public class ZuordnungAttr implements Cloneable {
	/**
	 * Plain value holder without a link to an ObjektartZuordnung; which fields matter depends on
	 * the ObjektartZuordnung it is later used with.
	 */
	private FWUISID mUisid1;
	private FWUISID mUisid2;
	private String mKommentar;
	private ObjektInfo mInfo1;
	private ObjektInfo mInfo2;
	/**
	 * Defaults to 0 when a constructor without typ is used, not to the -1 named in getTyp.
	 */
	private long mTyp;
	/**
	 * Von and Bis stay null unless set, so null means the value is not given.
	 */
	private java.sql.Timestamp mVon;
	private java.sql.Timestamp mBis;

	/**
	 * Erzeuge neue, leere Zuordnungs-Attribut-Struktur.
	 */
	public ZuordnungAttr() {
	}

	/**
	 * Erzeuge Zuordnungs-Attribut-Struktur mit den Angegebenen Objekten.
	 * @param uisid1 die erste UISID
	 * @param uisid2 die zweite UISID
	 */
	public ZuordnungAttr(FWUISID uisid1, FWUISID uisid2) {
		mUisid1 = uisid1;
		mUisid2 = uisid2;
	}

	/**
	 * Erzeuge Zuordnungs-Attribut-Struktur mit den Angegebenen Objekten und einem Zuordnungstyp.
	 * @param uisid1 die erste UISID
	 * @param uisid2 die zweite UISID
	 * @param typ der Zuordnungstyp
	 */
	public ZuordnungAttr(FWUISID uisid1, FWUISID uisid2, long typ) {
		mUisid1 = uisid1;
		mUisid2 = uisid2;
		mTyp = typ;
	}

	/**
	 * Gibt die erste UISID der Zuordnung zurueck.
	 * @return die erste UISID
	 */
	public final FWUISID getUISID1() {
		return mUisid1;
	}

	/**
	 * Gibt die zweite UISID der Zuordnung zurueck.
	 * @return die zweite UISID
	 */
	public final FWUISID getUISID2() {
		return mUisid2;
	}

	/**
	 * Gibt der Kommentar der Zuordnung zurueck.
	 * @return der Kommentar, oder null
	 */
	public final String getKommentar() {
		return mKommentar;
	}

	/**
	 *  Gibt den Zuordnungstyp zurueck.
	 * @return den Zuordnungstyp, oder -1.
	 */
	public final long getTyp() {
		return mTyp;
	}

	/**
	 * Gibt das Gueltig-Ab-Datum der Zuordnung zurueck.
	 * @return das Gueltig-Ab-Datum, oder leer.
	 */
	public final java.sql.Timestamp getVon() {
		return mVon;
	}

	/**
	 * Gibt das Gueltig-Bis-Datum  der Zuordnung zurueck.
	 * @return das Gueltig-Bis-Datum, oder leer.
	 */
	public final java.sql.Timestamp getBis() {
		return mBis;
	}

	/** 
	 * Gibt ein Info-Objekt mit erweiterten Informationen fuer das erste 
	 * Directindex-Objekt der Zuordnung zurueck.
	 * Hinweis: Wenn kein ObjektInfo-Objekt geliefert wird, uebersteigen die 
	 * erweiterten Informationen den Umfang der ueblichen Zuordnungsinformationen.
	 * @return das Info-Objekt, oder <code>null</code>.
	 */
	public final ObjektInfo getObjektInfo1(){
		return mInfo1;
	}

	/** 
	 * Gibt ein Info-Objekt mit erweiterten Informationen fuer das zweite 
	 * Directindex-Objekt der Zuordnung zurueck.
	 * Hinweis: Wenn kein ObjektInfo-Objekt geliefert wird, uebersteigen die 
	 * erweiterten Informationen den Umfang der ueblichen Zuordnungsinformationen.
	 * @return das Info-Objekt, oder <code>null</code>.
	 */
	public final ObjektInfo getObjektInfo2(){
		return mInfo2;
	}
	

	/**
	 * Setze Kommentar der Zuordnung.
	 * @param kommentar der Kommentar, oder null
	 */
	public final void setKommentar(String kommentar){
		mKommentar=kommentar;
	}

	/**
	 * Setzt die erweiterten Informationen zum ersten Objekt.
	 * @param info das Info-Objekt, oder <code>null</code>
	 */
	public final void setObjektInfo1(ObjektInfo info){
		mInfo1=info;
	}

	/**
	 * Setzt die erweiterten Informationen zum zweiten Objekt.
	 * @param info das Info-Objekt, oder <code>null</code>
	 */
	public final void setObjektInfo2(ObjektInfo info){
		mInfo2=info;
	}

	/**
	 * Setzt die erste UISID.
	 * @param uisid die UISID
	 */
	public final void setUISID1(FWUISID uisid){
		mUisid1=uisid;
	}

	/**
	 * Setzt die zweite UISID.
	 * @param uisid die UISID
	 */
	public final void setUISID2(FWUISID uisid){
		mUisid2=uisid;
	}

	/**
	 * Setze den Zuordnungstyp.
	 * @param typ den Zuordnungstyp, oder <code>-1</code>.
	 */
	public final void setTyp(long typ){
		mTyp=typ;
	}

	/**
	 * Setze das Gueltig-Ab-Datum der Zuordnung.
	 * @param von das Gueltig-Ab-Datum
	 */
	public final void setVon(java.sql.Timestamp von){
		mVon=von;
	}

	/**
	 * Setze das Gueltig-Bis-Datum der Zuordnung.
	 * @param bis das Gueltig-Bis-Datum
	 */
	public final void setBis(java.sql.Timestamp bis){
		mBis=bis;
	}

	/**
	 * Uebernimm die Attribut-Struktur eines zu erzeuegenden inversen
	 * Zuordnungs-Objektes.
	 */
	public void swap() {
		FWUISID uisid = mUisid1;
		mUisid1 = mUisid2;
		mUisid2 = uisid;
		ObjektInfo info = mInfo1;
		mInfo1 = mInfo2;
		mInfo2 = info;
	}

	/**
	 * Shallow copy: the copy shares the UISID, info and timestamp objects with the original, so
	 * changing an ObjektInfo in place affects both.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable; the null only satisfies the
			// checked exception.
			return null;
		}
	}

}
