/*
 * Holds one assignment between two objects, identified by two UISIDs, together with its assignment
 * kind, type, comment, per-object info objects, validity timestamps and optional administrative
 * data (Verfahren, Dienststelle, change user and date). Instances are built through the static
 * factories: erzeuge fills the fields from a ZuordnungAttr and stamps administrative data from the
 * user context, kopiere copies another Zuordnung including its administrative data and direction
 * flag, and aendere copies and then refreshes change date and user. The assignment kind, Verfahren
 * and Dienststelle are stored as given and read back through FWRetrieve.get. equals compares only
 * the fields the assignment kind declares as present.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

class ZuordnungImpl implements Zuordnung {
	private ObjektartZuordnungImpl mObjektartZuordnungImpl;
	private String mKommentar;
	private FWUISID mUisid1;
	private FWUISID mUisid2;
	private ObjektInfo mInfo1;
	private ObjektInfo mInfo2;
	private Verfahren mVerfahren;
	private Dienststelle mDienststelle;
	private java.sql.Date mAenderungsdatum;
	private String mAenderungsuser;
	private long mTyp;
	private java.sql.Timestamp mVon;
	private java.sql.Timestamp mBis;
	private boolean mVonRechts;

	
	/**
	 * Administrative data and the direction flag are not part of ZuordnungAttr, which is why
	 * kopiere transfers them separately. The info fields are read directly rather than through the
	 * lazy getters, so a null info stays null in the result.
	 */
	public final ZuordnungAttr getAttributes() {
		ZuordnungAttr attr = new ZuordnungAttr(mUisid1, mUisid2, mTyp);
		attr.setKommentar(mKommentar);
		attr.setObjektInfo1(mInfo1);
		attr.setObjektInfo2(mInfo2);
		attr.setVon(mVon);
		attr.setBis(mBis);
		return attr;
	}
	
	public final ObjektartZuordnung getObjektartZuordnung() {
		return getObjektartZuordnungImpl();
	}
	public final String getKommentar() {
		return mKommentar;
	}
	public final FWUISID getUISID1() {
		return mUisid1;
	}
	public final FWUISID getUISID2() {
		return mUisid2;
	}
	
	/**
	 * The argument is dereferenced, so a null uisid throws NullPointerException. If both UISIDs
	 * equal the argument, the second one is returned.
	 */
	public FWUISID getAndereUISID(FWUISID uisid){
		if(uisid.equals(mUisid1))
			return mUisid2;
		if(uisid.equals(mUisid2))
			return mUisid1;
		return null;
	}
	
	public final long getTyp() {
		return mTyp;
	}
	
	public final ObjektInfo getObjektInfo1() {
		// Creates and keeps an empty ObjektInfo on first read, so this getter does not return null
		// even though the interface allows it.
		if (mInfo1 == null) {
			mInfo1= new ObjektInfo();
		}
		return mInfo1;
	}
	public final ObjektInfo getObjektInfo2() {
		if (mInfo2 == null) {
			mInfo2= new ObjektInfo();
		}
		return mInfo2;
	}
	
	/**
	 * Resolves in the same order as getAndereUISID and goes through the lazy getters, so a
	 * matching UISID always yields an info object.
	 */
	public ObjektInfo getObjektInfo(FWUISID uisid){
		if(uisid.equals(mUisid1))
			return getObjektInfo1();
		if(uisid.equals(mUisid2))
			return getObjektInfo2();
		return null;
	}
	
	public final void setKommentar(String kommentar) {
		mKommentar = kommentar;
	}

	public final void setObjektInfo1(ObjektInfo info){
		mInfo1 = info;
	}
	
	public final void setObjektInfo2(ObjektInfo info){
		mInfo2 = info;
	}
	
	public final boolean hatVerwaltungsinfo() {
		return getObjektartZuordnungImpl().hatVerwaltungsinfo();
	}
	
	public final Verfahren getVerfahren() {
		return FWRetrieve.get(mVerfahren);
	}
	
	public final Dienststelle getDienststelle() {
		return FWRetrieve.get(mDienststelle);
	}
	
	public final java.sql.Date getAenderungsdatum() {
		return mAenderungsdatum;
	}
	
	public final String getAenderungsuser() {
		return mAenderungsuser;
	}
	
	public final boolean vonRechts() {
		return mVonRechts;
	}
	
	public final void setVonRechts(boolean richtung) {
		mVonRechts = richtung;
	}

	final ObjektartZuordnungImpl getObjektartZuordnungImpl() {
		return FWRetrieve.get(mObjektartZuordnungImpl);
	}
	
	final void setUISID1(FWUISID uisid) {
		mUisid1 = uisid;
	}
	
	final void setUISID2(FWUISID uisid) {
		mUisid2 = uisid;
	}
	
	final void setTyp(long typ) {
		mTyp = typ;
	}

	final void setVon(java.sql.Timestamp von){
		mVon=von;
	}
	
	final void setBis(java.sql.Timestamp bis){
		mBis=bis;
	}
	  
	final void setObjektartZuordnungImpl(ObjektartZuordnungImpl objektartZuordnung) {
		mObjektartZuordnungImpl = objektartZuordnung;
	}

	final void setVerfahren(Verfahren verfahren) {
		mVerfahren = verfahren;
	}
	
	final void setDienststelle(Dienststelle dienststelle) {
		mDienststelle = dienststelle;
	}

	final void setAenderungsdatum(java.sql.Date datum) {
		mAenderungsdatum = datum;
	}
	
	final void setAenderungsuser(String user) {
		mAenderungsuser = user;
	}

	//---------------------------------------------------------------
	private void initialisiere(
		FWUISID uisid1,
		FWUISID uisid2,
		long typ,
		ObjektartZuordnungImpl mz,
		String kommentar,
		ObjektInfo info1,
		ObjektInfo info2
	) {
		setUISID1(uisid1);
		setUISID2(uisid2);
		setTyp(typ);
		setObjektartZuordnungImpl(mz);
		setKommentar(kommentar);
		setObjektInfo1(info1);
		setObjektInfo2(info2);
	}

	private void initialisiere(
		ObjektartZuordnungImpl mz,
		ZuordnungAttr attr
	) {
		// Leaves administrative data and the direction flag untouched; callers fill those in a
		// separate step.
		setObjektartZuordnungImpl(mz);
		setUISID1(attr.getUISID1());
		setUISID2(attr.getUISID2());
		setTyp(attr.getTyp());
		setKommentar(attr.getKommentar());
		setObjektInfo1(attr.getObjektInfo1());
		setObjektInfo2(attr.getObjektInfo2());
		setVon(attr.getVon());
		setBis(attr.getBis());
	}

	/**
	 * Nothing is written unless the assignment kind carries administrative data. The change date
	 * is set to the current time even without a user context, while Verfahren, Dienststelle and
	 * user remain unset when bk is null.
	 */
	private void setzeVerwaltungsInfo(BenutzerKontext bk) {
		if (hatVerwaltungsinfo()) {
			java.sql.Date datum = new java.sql.Date(new java.util.Date().getTime());
			setAenderungsdatum(datum);
			if (bk != null) {
				setVerfahren(bk.getVerfahren());
				setDienststelle(bk.getDienststelle());
				setAenderungsuser(bk.getBenutzer());
			}
		}
	}
	
	/**
	 * Unlike setzeVerwaltungsInfo, there is no hatVerwaltungsinfo check, and the Verfahren and
	 * Dienststelle already copied are kept; only date and user are replaced.
	 */
	private void setzeAenderungsInfo(BenutzerKontext bk) {
		java.sql.Date datum = new java.sql.Date(new java.util.Date().getTime());
		setAenderungsdatum(datum);
		if (bk != null) {
			setAenderungsuser(bk.getBenutzer());
		}
	}
	
	/**
	 * Tests the source assignment's flag, not this instance's, so the data is copied whenever the
	 * source carries it.
	 */
	private void kopiereVerwaltungsInfo(Zuordnung z) {
		if (z.hatVerwaltungsinfo()) {
			setVerfahren(z.getVerfahren());
			setDienststelle(z.getDienststelle());
			setAenderungsdatum(z.getAenderungsdatum());
			setAenderungsuser(z.getAenderungsuser());
		}
	}
	
	//---------------------------------------------------------------
	/**
	 * Erzeugt ein neues, sinnvoll initialisiertes ZuordnungImpl-Objekt.
	 * 
	 * @deprecated Aufrufer sollte mit {@link #erzeuge(BenutzerKontext, ObjektartZuordnungImpl, ZuordnungAttr)} selbst zusaetzliche Zuordnungsinformationen uebergeben.
	 */
	@Deprecated
	static ZuordnungImpl erzeuge(
		BenutzerKontext benutzerKontext,
		FWUISID uisid1,
		FWUISID uisid2,
		long typ,
		ObjektartZuordnungImpl mz,
		String kommentar,
		ObjektInfo info1,
		ObjektInfo info2) {

		ZuordnungAttr attr = new ZuordnungAttr(uisid1, uisid2, typ);
		attr.setKommentar(kommentar);
		attr.setObjektInfo1(info1);
		attr.setObjektInfo2(info2);
		return erzeuge(benutzerKontext, mz, attr);
	}
	
	static ZuordnungImpl erzeuge(
		BenutzerKontext benutzerKontext,
		ObjektartZuordnungImpl mz,
		ZuordnungAttr attr
	) {
		ZuordnungImpl zImpl = new ZuordnungImpl();

		// Must run before setzeVerwaltungsInfo, whose hatVerwaltungsinfo check reads the
		// assignment kind set here.
		zImpl.initialisiere(mz, attr);

		zImpl.setzeVerwaltungsInfo(benutzerKontext);
		
		return zImpl;
	}
	
	static ZuordnungImpl kopiere(
		Zuordnung z, 
		ObjektartZuordnungImpl mz
	) {
		ZuordnungImpl zImpl = new ZuordnungImpl();

		zImpl.initialisiere(mz, z.getAttributes());

		zImpl.kopiereVerwaltungsInfo(z);
		
		// Set directly because the direction flag is not carried by getAttributes.
		zImpl.mVonRechts = z.vonRechts();
		
		return zImpl;
	}

	static ZuordnungImpl aendere(
		BenutzerKontext bk, 
		Zuordnung z, 
		ObjektartZuordnungImpl mz
	) {
		// Starting from a full copy preserves Verfahren and Dienststelle of z; setzeAenderungsInfo
		// then overwrites only change date and user.
		ZuordnungImpl zImpl = kopiere(z, mz);

		zImpl.setzeAenderungsInfo(bk);
		
		return zImpl;
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof ZuordnungImpl))
			return false;
		ZuordnungImpl z = (ZuordnungImpl)o;
		// Optional checks use this instance's kind flags. Comment, info objects, change date and
		// change user never take part; for example, two assignments with equal kind and UISID
		// numbers that differ only in their comment compare equal.
		if (!getObjektartZuordnungImpl().equals(z.getObjektartZuordnungImpl()))
			return false;
		if ((mUisid1.getNr() != z.getUISID1().getNr())
			|| (mUisid2.getNr() != z.getUISID2().getNr()))
			return false;
		if (mObjektartZuordnungImpl.hatTyp() && (mTyp != z.getTyp()))
			return false;
		// Verwaltungsinfo und Zeitstempel optional
		if  (mObjektartZuordnungImpl.hatVerwaltungsinfo() && (
			!isEqual(getVerfahren(), z.getVerfahren()) 
			|| !isEqual(getDienststelle(), z.getDienststelle())
			)
		)
			return false;
		if  (mObjektartZuordnungImpl.hatVon() && !isEqual(mVon, z.mVon))
			return false;
		if  (mObjektartZuordnungImpl.hatBis() && !isEqual(mBis, z.mBis))
			return false;
		return true;
	}
	
	public int hashCode() {
		// XOR of both UISID hashes, so an assignment and its swapped counterpart share a hash.
		return mUisid1.hashCode() ^ mUisid2.hashCode();
	}

	/**
	 * Null-aware equality: two nulls are equal, a single null is not.
	 */
	private boolean isEqual(Object s1, Object s2) {
		return (s1 == null && s2 == null) 
			|| (s1 != null && s2 != null && s1.equals(s2));
	}

	/**
	 * Missing kind name or comment is printed as an empty string; both UISIDs must be non-null.
	 */
	public String toString() {
		FWUISID uisid1 = getUISID1();
		FWUISID uisid2 = getUISID2();
		String name = getObjektartZuordnungImpl().getKurzname();
		String kommentar = getKommentar();
		return "[ Zuordnung " + (name == null ? "" : name) + //$NON-NLS-1$
			"\n  " + uisid1.toString() + " --- " + uisid2.toString() + "\n  " + (kommentar == null ? "" : kommentar) + "\n]"; //$NON-NLS-1$
	}
}
