package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;

/**
 * Filter fuer den Zuordnungsdienst.
 * Dieser Filter wird ueblicherweise vom Zuordnungsdienst automatisch erzeugt
 * und kann als &bdquo;Zuordnungs-Informations-Container&quot; zwischen Anfrage
 *  und Antwort verwendet werden. Auf diese Weise koennen Informationen, 
 * z.B. &uuml;ber die Antwort, mitgef&uuml;hrt und erg&auml;nzt werden.
 * <br>
 * Wird vom Anwender ein ZuordnungenFilter selbst erzeugt, kann die Objektart der
 * Ausgangsobjekte der Zuordnungen und ein Typ der Zuordnung eingestellt werden.
 * Bei {@link #setTyp(long)} muss dabei die Kurzform des Typen verwendet werden. 
 * Zusaetzlich sollte der Filter nachtraeglich noch mit 
 * {@link #setObjektartZuordnung(ObjektartZuordnung)} und ggf. 
 * {@link #setUisid1(FWUISID)} vervollstaendigt werden.
 * <br>
 * Hinweis: der Filter <i>muss</i> mit mindestens
 * einer ObjektArt oder UISID verankert werden.
 */
public class ZuordnungenFilter
implements Cloneable {
	/** Richtungsfilter: nur Zuordnungen von/an Objekt links (UISID 1). */
	public final static int LINKS=1;

	/** Richtungsfilter: nur Zuordnungen zu/von Objekt rechts (UISID 2). */
	public final static int RECHTS=2;

	/** Richtungsfilter: alle Zuordnungen. */
	public final static int BEIDE=0;

	/**
	 * The type and UISID of each side are coupled: setUisid sets the type from the UISID, and
	 * setArt clears the UISID.
	 */
	private FWObjektArt mArt1 = null;
	private FWObjektArt mArt2 = null;
	private FWUISID mUisid1 = null;
	private FWUISID mUisid2 = null;
	/**
	 * Boxed so that null can mean "any type"; setTyp maps every negative value to null.
	 */
	private Long mTyp = null;
	private ObjektartZuordnung mObjektartZuordnung = null;
	/**
	 * Expected values are LINKS, RECHTS or BEIDE; setGerichtet does not check other ints.
	 */
	private int mRichtung = BEIDE;
	private boolean mEigenesVerfahren = false;

	
	private String mKurzname = null;
	private String mTabellenname = null;
	
	
	/**
	 * Shallow copy: the copy shares the UISIDs, object types and ObjektartZuordnung with the
	 * original, which is fine only while those are not changed in place.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Setzt die UISID des ersten Objekts.
	 * @param uisid UISID des ersten Objekts
	 * @return Filter mit der gesetzten UISID
	 */
	public ZuordnungenFilter setUisid1(FWUISID uisid){
		mUisid1 = uisid;
		// With null only the UISID is cleared and the previous object type stays, so the filter is
		// still anchored on the type.
		if(uisid!=null){
			mArt1 = uisid.getArt();
		}
	    return this;
	}

	/**
	 * Setzt die UISID des zweiten Objekts.
	 * @param uisid UISID des zweiten Objekts
	 * @return Filter mit der gesetzten UISID
	 */
	public ZuordnungenFilter setUisid2(FWUISID uisid){
		mUisid2 = uisid;
		if(uisid!=null){
			mArt2 = uisid.getArt();
		}
		return this;
	}

	/**
	 * Setzt die Objektart des ersten Objekts.
	 * Die UISID wird dabei automatisch auf <code>null</code> gesetzt.
	 * @param art Objekt-Art des ersten Objekts
	 * @return Filter mit der gesetzten Objekt-Art
	 */
	public ZuordnungenFilter setArt1(FWObjektArt art){
		// The UISID is dropped because it may no longer belong to the new object type.
		mUisid1 = null;
		mArt1 = art;
		return this;
	}

	/**
	 * Setzt die Objektart des zweiten Objekts.
	 * Die UISID wird dabei automatisch auf <code>null</code> gesetzt.
	 * @param art Objekt-Art des zweiten Objekts
	 * @return Filter mit der gesetzten Objekt-Art
	 */
	public ZuordnungenFilter setArt2(FWObjektArt art){
		mUisid2 = null;
	    mArt2 = art;
	    return this;
	}

	/**
	 * Setzt den Kurznamen der ObjektartZuordnung zur Spezifikation des Filters.
	 * Als Wert muss eine nicht leere Zeichenkette verwendet werden.
	 * Optional kann der Filter auch mit einer {@link ObjektartZuordnung}
	 * vervollst&auml;ndigt werden.
	 * @param name Kurzname der ObjektartZuordnung
	 * @return Filter mit den gesetzten Kriterien
	 */
	ZuordnungenFilter setKurzname(String name){
		mKurzname = name;
		return this;
	}

	/**
	 * Setzt den Tabellennammen der ObjektartZuordnung zur Spezifikation des Filters.
	 * Als Wert muss eine nicht leere Zeichenkette verwendet werden.
	 * Optional kann der Filter auch mit einer {@link ObjektartZuordnung}
	 * vervollst&auml;ndigt werden.
	 * @param name Tabellenname der ObjektartZuordnung
	 * @return Filter mit den gesetzten Kriterien
	 */
	ZuordnungenFilter setTabellenname(String name){
		mTabellenname = name;
		return this;
	}

	/**
	 * Setzt die ObjektartZuordnung zur Spezifikation des Filters.
	 * Optional muss der Filter noch mit den Objektdaten (siehe 
	 * {@link #setArt1(FWObjektArt)} und {@link #setArt2(FWObjektArt)}) 
	 * vervollst&auml;ndigt werden.
	 * Die ObjektartZuordnung des Filters wird auf <code>null</code> gesetzt, 
	 * wenn keine ObjektartZuordnung angegeben ist.
	 * @param objektartZuordnung ObjektartZuordnung des Filters
	 * @return Filter mit der gesetzten ObjektartZuordnung
	 */
	public ZuordnungenFilter setObjektartZuordnung(ObjektartZuordnung objektartZuordnung){
		mObjektartZuordnung = objektartZuordnung;
	    return this;
	}

	/**
	 * Setzt den Typ der ObjektartZuordnung, die im Filter beruecksichtigt werden sollen.
	 * Optional kann der Filter noch mit einer {@link ObjektartZuordnung}
	 * vervollst&auml;ndigt werden.
	 * @param typ Typ der ObjektartZuordnung, oder <code>-1</code> wenn alle Typen gelten.
	 * @return Filter mit den gesetzten Kriterien
	 */
	public ZuordnungenFilter setTyp(long typ) {
		// Every negative value, not just -1, switches the type filter off.
		if (typ < 0L) {
			mTyp = null;
		}
		else {
			mTyp = typ;
		}
		return this;
	}

	/**
	 * Setzt den Richtungsfilter. 
	 * Folgende Werte sind zul&auml;ssig:
	 * <ul> 
	 * <li> ZuordnungenFilter.LINKS: Suche nach Zuordnungen, 
	 * bei der das Objekt ist (UISID), welches hier 
	 * als UISID1 angegeben wird </li>
	 * <li> ZuordnungenFilter.RECHTS: Suche nach Zuordnungen, 
	 * bei der das Objekt ist (UISID), welches hier 
	 * als UISID2 angegeben wird </li>
	 * <li> ZuordnungenFilter.BEIDE: Suche nach Zuordnungen, 
	 * aufgrund von UISID1 nach rechts und von UISID2 nach links
	 * (entspricht in der Antwort der normalen Sicht auf die Zuordnungen)
	 * </li>
	 * </ul>
	 * @param richtung Richtung der gesuchten Zuordnungen
	 * @return Filter mit den gesetzten Kriterien
	 */
	public ZuordnungenFilter setGerichtet(int richtung){
		mRichtung = richtung;
	    return this;
	}

	/**
	 * Setzt, ob diese Zuordnungen zum eigenen Verfahren gefiltert werden sollen.
	 * 
	 * @param eigenesVerfahren
	 * @return ZuordnungenFilter
	 */
	public ZuordnungenFilter setEigenesVerfahren(boolean eigenesVerfahren){
		mEigenesVerfahren = eigenesVerfahren;
	    return this;
	}

	/**
	 * Setze alle relevanten Attribute auf <code>null</code>.
	 * 
	 * @return zurueckgesetzter Filter.
	 */
	public ZuordnungenFilter reset() {
		mUisid1 = null;
		mUisid2 = null;
		mArt1 = null;
		mArt2 = null;
		mObjektartZuordnung = null;
		// Resets to the same defaults as the field initializers.
		mRichtung = BEIDE;
		mEigenesVerfahren = false;
		mKurzname = null;
		mTabellenname = null;
		mTyp = null;
		return this;
	}

	/**
	 * Prueft, ob die Zuordnung vom Antworter an den Anfrager zurueckgesendet werden soll und kann.
	 * Wenn <code>false</code>  zurueckgesendet wird, kann das Objekt {@link Zuordnung} auch 
	 * <code>null</code> sein, womit nur gezaehlt wird, wie viele Zuordnungen es gibt. 
	 * Das Zurueckliefern vom Antworter an den Anfrager ist die Standardeinstellung im 
	 * Direkt-Indexdienst.
	 * 
	 * <p> Im Gegensatz zu {@link ZuordnungenFilter#wantObjektartZuordnung(ObjektartZuordnung)}, 
	 * ist die konkrete Zuordnung bekannt, und kann z.B. auch in der Vergangenheit liegen oder 
	 * nicht mehr gelten. Ueber diese Methode koennen somit mehr Details gefiltert werden.
	 * Wenn eine Zuordnung, z.B. weil sie abgelaufen ist, nicht zurueckgeliefert werden soll, sollte
	 * der Filter bereits vor dem Anfordern von Zuordnungen mit passenden Ueberschreibungen
	 * der genannten Methoden erzeugt werden. In diesem Fall wird das Zurueckliefern der Zuordnungen 
	 * automatisch ausgeschaltet. Diese Methode wird dann nicht mehr aufgerufen. 
	 * Wenn die Zuordnung also diese Methode erreicht, ist sie auf jeden Fall von Interesse.
	 * 
	 * @param z wird mit entschieden, ob die Zuordnung uebernommen wird.
	 * @return <code>true</code>, wenn die Zuordnung selbst zurueckgeliefert werden soll,
	 * oder <code>false</code>, wenn nur die Anzahl der Zuordnungen interessiert (Zaehlen).
	 */
	public boolean wantZuordnung(Zuordnung z) {
		// Default keeps every link; subclasses override this to return false when only counting is
		// wanted.
		return true;
	}

	/**
	 * Prueft, ob die Objektartzuordnung vom Antworter an den Anfrager zurueckgesendet werden soll und kann.
	 * Wenn <code>false</code>  zurueckgesendet wird, kann das Objekt {@link ObjektartZuordnung} auch 
	 * <code>null</code> sein, womit nur gezaehlt wird, wie viele Zuordnungen es gibt. 
	 * <p> Die uebergebene Objektartzuordnung ist ein Pseudo-Eintrag im Sinne von ObjektArtVerbund
	 * und immer gesetzt. Wenn diese Methode aufgerufen wird, wurde keine Zuordnung uebergeben.
	 * 	
	 * <p> Anwendungsfall: Wenn z.B. mit UISID1 auf alle Zuordnungen gefragt wird, 
	 * also kein Zuordnungsobjekt gewuenscht wird, ohne hierbei
	 *  die Zuordnungsobjektart zu kennen, so kann z.B. ermittelt werden, ob eine verfahrens-
	 *   spezifische Zuordnungs-Tabelle gelesen werden kann. Nur in diesem Fall wird 
	 *   die Zuordnung zurueckgeliefert.   
	 * 
	 * @param oaz ist der Objektartzuordnungsverbund-Eintrag eine relevante Zuordnung?
	 * @return <code>true</code>, wenn die Zuordnung selbst zurueckgeliefert werden soll,
	 * oder <code>false</code>, wenn nur die Anzahl der Zuordnungen interessiert (Zaehlen).
	 * Standardmaessig <code>true</code>.
	 */
	public boolean wantObjektartZuordnung(ObjektartZuordnung oaz) {
		// Default keeps every ObjektartZuordnung; subclasses can override this to switch off
		// returning links.
		return true;
	}

	/** 
	 * Get Art des ersten Objekts
	 * @return FWObjektArt
	 */
	final FWObjektArt getArt1(){
		return mArt1;
	}

	/** 
	 * Get Art des zweiten Objekts
	 * @return FWObjektArt
	 */
	final FWObjektArt getArt2(){
		return mArt2;
	}

	/** 
	 * Get UISID des ersten Objekts
	 * @return FWUISID
	 */
	final FWUISID getUisid1(){
		return mUisid1;
	}

	/** 
	 * Get UISID des zweiten Objekts
	 * @return FWUISID
	 */
	final FWUISID getUisid2(){
		return mUisid2;
	}

	/** 
	 * Get Kurzname der Zuordnungstabelle 
	 * @return Kurzname
	 */
	final String getKurzname(){
		return mKurzname;
	}

	/** 
	 * Get Tabellenname der Zuordnungstabelle 
	 * @return Tabellenname
	 */
	final String getTabellenname(){
		return mTabellenname;
	}

	/** 
	 * Gibt den Typ der Zuordnung zurueck, wenn dieser gefiltert werden soll.
	 * @return Zuordnungstyp oder null
	 */
	final Object getTyp() {
		// Returns the boxed Long or null; callers must test for null before unboxing.
		return mTyp;
	}

	/** 
	 * Get ObjektartZuordnung
	 * @return ObjektartZuordnung
	 */
	final ObjektartZuordnung getObjektartZuordnung(){
		return mObjektartZuordnung;
	}

	/** 
	 * Get Richtung der Zuordnung
	 * @return int
	 */
	final int getRichtung(){
		return mRichtung;
	}
	
	/** 
	 * Get Filter, ob jenes Verfahren interessant ist.
	 * @return boolean
	 */
	final boolean getEigenesVerfahren() {
		return mEigenesVerfahren;
	}
}
