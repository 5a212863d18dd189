package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.CommitFailure;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.objektzuordnung.modell.Schema;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Bildet die externe Schnittstelle der Objektzuordnung.
 * Der hier verwendete Benutzerkontext wird beim Erzeugen und Ändern
 * in den Zuordnungen gesetzt.
 */
public class ZuordnungsDienst {

    /**
     * Kept here as well as in mZRepository; setBenutzerKontext updates both.
     */
    private BenutzerKontext mBenutzerKontext;
    private final ZuordnungenRepository mZRepository;
    private final ObjektartZuordnungenRepository mOAZRepository;
    
	/**
     * Liefert die Mapping-Klasse des Schemas der Zuordnungen.
     * @return die Klasse {@link Schema}
     */
    public static Class<Schema> getSchemaMapping() {
    	return Schema.class;
    }

    /**
     * Erstellt einen Zuordnungsdienst ohne Benutzerkontext.
     */
    public ZuordnungsDienst() {
        this((BenutzerKontext) null);
    }

    /**
     * Erzeugt einen ZuordnungsDienst mit vorbelegtem Benutzerkontext. 
     * Dieser wird von dem Zuordnungsdienst auf alle Zuordnungen gesetzt.
     * @param bk Benutzerkontext
     */
    public ZuordnungsDienst(BenutzerKontext bk) {
    	mBenutzerKontext = bk;
    	mOAZRepository = new ObjektartZuordnungenRepository();
    	// Both repositories share one ObjektartZuordnungenRepository instance.
    	mZRepository = new ZuordnungenRepository(mOAZRepository, bk);
    }
    
    /**
     * Setzt einen anderen Benutzerkontext, der
     * auf alle folgenden Zuordnungen gesetzt wird.
     * @param bk Benutzerkontext
     */
    public final void setBenutzerKontext(BenutzerKontext bk) {
    	mBenutzerKontext = bk;
    	mZRepository.setBenutzerKontext(bk);
    }
    
    /**
     * Liefert den Benutzerkontext dieses Dienstes.
     */
    public final BenutzerKontext getBenutzerKontext() {
    	return mBenutzerKontext;
    }

    /**
     * Legt fest, ob nach allen Operationen der Datenbankkontext
     * ein {@code commit();} erhält.
     * Standard ist kein implizites {@code commit();}.
     * @param implCommit {@code true} für implizites Commit
     * @see #isCommitImplizit()
     */
    @Deprecated
    public final void setCommitImplizit(boolean implCommit) {
    	this.mCommit = implCommit;
    }
    
    /**
     * Erfragt, ob nach allen Operationen ein {@code commit();} erfolgt.
     * Standard ist kein implizites {@code commit();}.
     * @return {@code true} bei implizitem Commit
     */
    public final boolean isCommitImplizit() {
    	return mCommit;
    }
    
    /**
     * Legt fest, ob nach allen Operationen ein commit erfolgen soll.
     */
    private boolean mCommit = false;

    /**
     * Erzeugt zwischen den angegebenen Objekten mit der uebergebenen 
     * Art der Zuordnung eine neue Zuordnung und speichert sie. Gibt es die Art
     * nicht oder passen die Objektarten nicht zu ihr, wird
     * {@link ZuordnungNichtMoeglichException} geworfen.
     * Die Objektinformationen werden auf {@code null} gesetzt.
     * @param uisid1 erstes Objekt für die Zuordnung
     * @param uisid2 zweites Objekt für die Zuordnung
     * @param oaz Art der Zuordnung
     * @param kommentar kommentar, ggf. mit weiter spezifizierenden Informatio-<br>
     *  nen bzgl. der Zuordnung
     */
    public Zuordnung neueZuordnung(FWUISID uisid1, FWUISID uisid2, ObjektartZuordnung oaz, String kommentar) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
    	// Type 0 is used when the caller gives none.
    	return neueZuordnungIntern(uisid1, uisid2, oaz, kommentar, null, null, 0);
    }

    /**
     * Erzeugt zwischen den angegebenen Objekten mit der uebergebenen 
     * Art der Zuordnung eine neue Zuordnung mit dem gegebenen Typ.
     * @param uisid1 erstes Objekt für die Zuordnung
     * @param uisid2 zweites Object für die Zuordnung
     * @param typ der Zuordnung
     * @param oaz Art der Zuordnung
     * @param kommentar kommentar, ggf. mit weiter spezifizierenden Informatio-<br>
     *  nen bzgl. der Zuordnung
     * @see #neueZuordnung(FWUISID, FWUISID, ObjektartZuordnung, String)
     */
    public Zuordnung neueZuordnung(FWUISID uisid1, FWUISID uisid2, long typ, ObjektartZuordnung oaz, String kommentar) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
        return neueZuordnungIntern(uisid1, uisid2, oaz, kommentar, null, null, typ);
    }

    /**
     * Erzeugt zwischen den angegebenen Objekten mit der uebergebenen 
     * Art der Zuordnung eine neue Zuordnung. Gibt es die Art nicht oder passen
     * die Objektarten nicht zu ihr, wird {@link ZuordnungNichtMoeglichException} geworfen.
     * <p>{@code info1} bezieht sich auf {@code uisid1}, {@code info2} auf
     * {@code uisid2}.
     * @param uisid1 erstes Objekt für die Zuordnung
     * @param uisid2 zweites Object für die Zuordnung
     * @param oaz Art der Zuordnung
     * @param kommentar kommentar, ggf. mit weiter spezifizierenden Informatio-<br>
     *  nen bzgl. der Zuordnung
     * @param info1 Ggf. benötigte Objektinformationen bzgl. {@code uisid1}.
     * @param info2 Ggf. benötigte Objektinformationen bzgl. {@code uisid2}.
     */
    public Zuordnung neueZuordnung(FWUISID uisid1, FWUISID uisid2, ObjektartZuordnung oaz, String kommentar, ObjektInfo info1, ObjektInfo info2) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
    	return neueZuordnungIntern(uisid1, uisid2, oaz, kommentar, info1, info2, 0);
    }

    /**
     * Erzeugt zwischen den angegebenen Objekten mit der uebergebenen 
     * Art der Zuordnung {@link #neueZuordnung(FWUISID, FWUISID, ObjektartZuordnung, String, ObjektInfo, ObjektInfo)
     * eine neue Zuordnung} mit dem übergebenen Typ.
     * @param uisid1 erstes Objekt für die Zuordnung
     * @param uisid2 zweites Object für die Zuordnung
     * @param typ der Zuordnung
     * @param oaz Art der Zuordnung
     * @param kommentar kommentar, ggf. mit weiter spezifizierenden Informatio-<br>
     *  nen bzgl. der Zuordnung
     * @param info1 Ggf. benötigte Objektinformationen bzgl. {@code uisid1}.
     * @param info2 Ggf. benötigte Objektinformationen bzgl. {@code uisid2}.
     * @see #neueZuordnung(FWUISID, FWUISID, ObjektartZuordnung, String, ObjektInfo, ObjektInfo)
     * */
    public Zuordnung neueZuordnung(FWUISID uisid1, FWUISID uisid2, long typ, ObjektartZuordnung oaz, String kommentar, ObjektInfo info1, ObjektInfo info2) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
    	return neueZuordnungIntern(uisid1, uisid2, oaz, kommentar, info1, info2, typ);    	
    }
    
    /**
     * Erzeugt eine neue Zuordnung mit den angegebenen Zuordnungsattributen.
     * @param oaz Objektartzuordnung mit den Objektarten der UISIDs in den
     *  Attributen, in gleicher oder vertauschter Reihenfolge. Sonst wird
     *  {@link ZuordnungNichtMoeglichException} geworfen.
     * @param attr Attribute der Zuordnung.
     * @return Die neu erstellte Zuordnung.
     */
    public Zuordnung neueZuordnung(ObjektartZuordnung oaz, ZuordnungAttr attr) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
        return neueZuordnungIntern(oaz, attr);
    }
    
    /**
     * Erzeugt zwischen angegebenen Objekten eine neue Zuordnung mit den angegeben
     * Attributen.
     * 
     * @param uisid1 erstes Objekt für die Zuordnung
     * @param uisid2 zweites Object für die Zuordnung
     * @param oaz Art der Zuordnung
     * @param kommentar kommentar, ggf. mit weiter spezifizierenden Informatio-<br>
     *  nen bzgl. der Zuordnung
     * @param info1 Ggf. benötigte Objektinformationen bzgl. {@code uisid1}.
     * @param info2 Ggf. benötigte Objektinformationen bzgl. {@code uisid2}.
     * @param typ der Zuordnung
     * 
     * @see #neueZuordnung(FWUISID, FWUISID, ObjektartZuordnung, String, ObjektInfo, ObjektInfo)
     */
    private Zuordnung neueZuordnungIntern(FWUISID uisid1, FWUISID uisid2, ObjektartZuordnung oaz, String kommentar, ObjektInfo info1, ObjektInfo info2, long typ) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
    	ZuordnungAttr attr = new ZuordnungAttr(uisid1, uisid2, typ);
    	attr.setKommentar(kommentar);
    	attr.setObjektInfo1(info1);
    	attr.setObjektInfo2(info2);
        return neueZuordnungIntern(oaz, attr);
    }

    /**
     * Erzeugt zwischen angegebenen Objekten eine neue Zuordnung mit den angegeben
     * Attributen.
     * @param oaz Art der Zuordnung
     * @param attr Zuordnungsattribute
     * @return Zuordnung die erzeugte Zuordnung
     * @throws ZuordnungDBException Datenbankfehler
     * @throws ZuordnungNichtMoeglichException Es können keine Zuordnungen 
     *  zwischen diesen Objektarten hergestellt werden.
     * @see #neueZuordnung(FWUISID, FWUISID, ObjektartZuordnung, String, ObjektInfo, ObjektInfo)
     */
    private Zuordnung neueZuordnungIntern(ObjektartZuordnung oaz, ZuordnungAttr attr) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
        // One context serves the lookup, the insert and the commit.
        Context context = getDBContext();
        ObjektartZuordnungImpl mzImpl = mOAZRepository.retrieveUnique(context, oaz);
        if (mzImpl == null) {
        	throw new ZuordnungNichtMoeglichException();
        }
        
        FWUISID uisid1 = attr.getUISID1();
        FWUISID uisid2 = attr.getUISID2();

        // Both UISIDs must be non-null, since their kinds are read here.
        FWObjektArt        art1 = uisid1.getArt();
        FWObjektArt        art2 = uisid2.getArt();
        FWObjektArt      mzArt1 = mzImpl.getArt1();
        FWObjektArt      mzArt2 = mzImpl.getArt2();
        ZuordnungImpl z;
        // The exact order is tested first. When both kinds are the same, the attributes are never
        // swapped.
        if (art1.equals(mzArt1) && art2.equals(mzArt2)) {
        	z = ZuordnungImpl.erzeuge(getBenutzerKontext(), mzImpl, attr);            
        }
        else if (art2.equals(mzArt1) && art1.equals(mzArt2)) {
        	// hier benötigen wir eine Kopie der Attribute, die Vertauscht wird
        	attr = (ZuordnungAttr) attr.clone();
        	// Example: the assignment is defined for (A, B), uisid1 is of kind B and uisid2 of
        	// kind A. After swapping, uisid2 is stored in the first position.
        	attr.swap();
        	z = ZuordnungImpl.erzeuge(getBenutzerKontext(), mzImpl, attr);
        }
        else {
        	throw new ZuordnungNichtMoeglichException();
        }
        // The row is added before the optional commit. If the check fails, nothing is written.
        mZRepository.add(context, z);
        commit(context);
    	return z;
    }

    /**
     * Fügt die übergebene Zuordnung unverändert in die Datenbank ein.
     * Ist sie keine {@link ZuordnungImpl}, wird sie anhand ihrer Objektartzuordnung
     * kopiert; gibt es diese nicht, wird {@link ZuordnungNichtMoeglichException} geworfen.
     * <p>
     * Diese Methode setzt korrekte Zuordnungsverwaltungsinfos voraus,
     * da solche nicht automatisch gesetzt werden.
     */
    public void einfuegeZuordnung(Zuordnung zuordnung) throws ZuordnungDBException, ZuordnungNichtMoeglichException {
        Context context = getDBContext();
        ZuordnungImpl z;
        // A ZuordnungImpl is inserted as it is, without checking that its object-type assignment
        // exists.
        if (zuordnung instanceof ZuordnungImpl) {
            z = (ZuordnungImpl) zuordnung;
        }
        else {
            ObjektartZuordnungImpl mzImpl = mOAZRepository.retrieveUnique(context, zuordnung.getObjektartZuordnung());
            if (mzImpl == null) {
                throw new ZuordnungNichtMoeglichException();
            }
            z = ZuordnungImpl.kopiere(zuordnung, mzImpl);
        }
        mZRepository.add(context, z);
        commit(context);
    }

    /**
     * <p>Ändert eine Zuordnung in der Datenbank. Gibt es ihre Objektartzuordnung
     * nicht, wird {@link ZuordnungNichtGefundenException} geworfen.</p>
     * <p>Hat die Objektartzuordnung Verwaltungsinfos, werden diese mit dem
     * Benutzerkontext aktualisiert. Zurückgegeben wird die gespeicherte Zuordnung.</p>
     */
    public Zuordnung aendereZuordnung(Zuordnung zuordnung) throws ZuordnungDBException, ZuordnungNichtGefundenException {
        Context context = getDBContext();
        ObjektartZuordnungImpl mzImpl = mOAZRepository.retrieveUnique(context, zuordnung.getObjektartZuordnung());
        if (mzImpl == null) {
        	throw new ZuordnungNichtGefundenException();
        }
        // Without management info, the caller's object is stored and returned unchanged.
        if (mzImpl.hatVerwaltungsinfo()) {
            zuordnung = ZuordnungImpl.aendere(getBenutzerKontext(), zuordnung, mzImpl);
        }
        mZRepository.update(context, zuordnung);
        commit(context);
    	return zuordnung;
    }
    
    /**
     * Ändert die Objektinformationen aller Zuordnungen, die auf das Objekt
     * mit der angegebenen UISID verweisen.
     * @param uisid UISID des zu ändernden Objekts
     * @param info Neue Informationen des Objekts.
     * @throws ZuordnungDBException Datenbankfehler
     */
    public void aendereZuordnungen(FWUISID uisid, ObjektInfo info) throws ZuordnungDBException {
        Context context = getDBContext();
        mZRepository.updateAll(context, uisid, info);
        commit(context);
    }
    
    /**
     * Löscht eine Zuordnung in der Datenbank. Gibt es ihre Objektartzuordnung
     * nicht, wird {@link ZuordnungNichtGefundenException} geworfen.
     */
    public void loescheZuordnung(Zuordnung zuordnung) throws ZuordnungDBException, ZuordnungNichtGefundenException {
        Context context = getDBContext();
        // If the object-type assignment is missing, this throws before any commit.
        mZRepository.delete(context, zuordnung);
        commit(context);
    }

    /**
     * Löscht alle Zuordnungen zu einem Objekt mit der UISID uisid.
     * Ist {@code uisid} {@code null}, geschieht nichts.
     */
    public void loescheZuordnungen(FWUISID uisid) throws ZuordnungDBException {
        // Returns before any context is fetched.
        if (uisid == null)
            return;
        Context context = getDBContext();
        final ZuordnungenFilter filter = new ZuordnungenFilter();
        // A fresh filter, so only the UISID restricts the deletion.
        mZRepository.deleteAll(context, filter.setUisid1(uisid));
        commit(context);
    }    
    
    /**
     * Liefert zu der übergebenen Zuordnung die gespeicherte Zuordnung aus der Datenbank.
     *
     * @param zuordnung die gesuchte Zuordnung
     * @return gesuchte Zuordnung oder {@code null}, wenn nicht vorhanden.
     * @see #findeZuordnungen(ZuordnungenFilter)
     */
    public Zuordnung gibZuordnung(Zuordnung zuordnung) {
        Context context = getDBContext();
        return mZRepository.retrieveUnique(context, zuordnung);
    }
    
    /**
     * Liefert alle Zuordnungen, welche auf die angegebenen Suchkriterien zutreffen.
     *
     * @param filter Suchkriterien; bei {@code null} wird ein leerer Filter verwendet
     */
    public Vector<Zuordnung> findeZuordnungen(ZuordnungenFilter filter) {
        Context context = getDBContext();
    	if (filter == null) {
    		filter = new ZuordnungenFilter();
        }
    	// The caller's filter is used directly, not copied; retrieveAll is finished when this
    	// returns.
    	return cast(mZRepository.retrieveAll(context, filter));
    }
    
    /**
     * Liefert eine Enumeration über alle Zuordnungen, welche auf die angegebenen Suchkriterien zutreffen.
     * Der Filter wird dabei kopiert.
     *
     * @param filter Suchkriterien; bei {@code null} wird ein leerer Filter verwendet
     * @return die Enumeration
     * @see #findeZuordnungenEnum(List, ZuordnungenFilter)
     */
    public ResultEnumeration<Zuordnung> findeZuordnungenEnum(ZuordnungenFilter filter) {
        Context context = getDBContext();
    	if (filter == null) {
    		filter = new ZuordnungenFilter();
        }
    	else
        	filter = (ZuordnungenFilter) filter.clone();
    	return mZRepository.retrieveAllEnum(context, filter);
    }

    /**
     * Liefert eine Enumeration über alle Zuordnungen der übergebenen UISIDs.
     * Mehrfach enthaltene UISIDs werden nur einmal berücksichtigt.
     *
     * @param uisids die UISIDs, zu denen Zuordnungen gesucht werden
     * @param filter Suchkriterien; bei {@code null} wird ein leerer Filter verwendet
     * @return die Enumeration
     * @see #findeZuordnungenEnum(ZuordnungenFilter)
     */
    public ResultEnumeration<Zuordnung> findeZuordnungenEnum(List<? extends FWUISID> uisids, ZuordnungenFilter filter) {
        Context context = getDBContext();
    	if (filter == null) {
    		filter = new ZuordnungenFilter();
        }
    	else
        	filter = (ZuordnungenFilter) filter.clone();
    	return mZRepository.retrieveAllEnum(context, uisids, filter);
    }

    /**
     * Liefert alle UISIDs, welche eine Zuordnung zum Objekt mit der übergebenen UISID haben,
     * jede nur einmal.
     *
     * @param uisid ist die UISID des Knotenpunktes; bei {@code null} wird {@code null} geliefert
     * @param filter Suchkriterien, in denen uisid1 auf {@code uisid} gesetzt wird; bei
     *  {@code null} wird ein leerer Filter verwendet
     * @param infos wenn nicht {@code null}, wird die Liste geleert und mit den Objektinformationen
     *  zu den gelieferten UISIDs in derselben Reihenfolge gefüllt
     * @return die zugeordneten UISIDs
     * @see #findeZuordnungen(ZuordnungenFilter)
     */
    public Vector<FWUISID> findeZugeordneteUISIDs(FWUISID uisid, ZuordnungenFilter filter, List<ObjektInfo> infos) {
        if (uisid == null)
            return null;
        // A caller's non-null filter is changed in place: its uisid1 stays set to uisid after this
        // returns.
        if (filter == null)
            filter = new ZuordnungenFilter();
        
        Context context = getDBContext();
        Vector<ZuordnungImpl> v = mZRepository.retrieveAll(context, filter.setUisid1(uisid));
        Vector<FWUISID> t = new Vector<FWUISID>(v.size());
        if (infos != null) {
            infos.clear();
            // List has no ensureCapacity, so only these two classes are presized.
            if (infos instanceof Vector) {
                ((Vector)infos).ensureCapacity(v.size());
            }
            else if (infos instanceof ArrayList) {
                ((ArrayList)infos).ensureCapacity(v.size());
            }
        }
        for(Zuordnung z : v) {
        	FWUISID andereId = z.getAndereUISID(uisid);
        	// Linear search, so this is quadratic in the number of rows. For a UISID met several
        	// times, the info from its first assignment is kept, so t and infos stay aligned by
        	// index.
        	if (t.indexOf(andereId) < 0) {
        		t.addElement(andereId);
        		if (infos != null) {
        			infos.add(z.getObjektInfo(andereId));
        		}
        	}
        }
        return t;
    }
 


    /**
     * Liefert die Objektartzuordnung zur gegebenen Id.
     * @return Die Objektartzuordnung oder {@code null}
     */
    public ObjektartZuordnung findeObjektartZuordnung(Object id) {
        Context context = getDBContext();
        return mOAZRepository.retrieveUnique(context, id);
    }

    /**
     * Liefert alle Objektartzuordnungen zur angegebenen Tabelle.
     * @param tabelle Name der Tabelle
     * @return alle passenden Objektartzuordnungen
     * @see #findeObjektartZuordnungen(FWObjektArt, FWObjektArt, String)
     */
    public Vector<ObjektartZuordnung> findeObjektartZuordnungen(String tabelle) {
        Context context = getDBContext();
    	ZuordnungenFilter filter = new ZuordnungenFilter();
    	filter.setTabellenname(tabelle);
        return cast(mOAZRepository.retrieveAll(context, filter));
    }

    /**
     * Liefert alle Objektartzuordnungen zu den angegebenen Objektarten und dem Kurznamen.
     * @param art1 erste Objektart
     * @param art2 zweite Objektart
     * @param name Kurzname der Objektartzuordnung
     * @return alle passenden Objektartzuordnungen
     * @see #findeObjektartZuordnungen(String)
     */
    public Vector<ObjektartZuordnung> findeObjektartZuordnungen(FWObjektArt art1, FWObjektArt art2, String name) {
        Context context = getDBContext();
    	ZuordnungenFilter filter = new ZuordnungenFilter();
    	filter.setArt1(art1);
    	filter.setArt2(art2);
    	filter.setKurzname(name);
        return cast(mOAZRepository.retrieveAll(context, filter));
    }

    /**
     * Committet die aktuelle Transaktion, sofern
     * {@link #setCommitImplizit(boolean) implizites Commit} gesetzt ist.
     * @see Context#commit()
     */
    private void commit(Context context)
    throws ZuordnungDBException {
        try {
    	    // Without implicit commit the caller's transaction stays open; the caller has to
    	    // commit or roll back.
    	    if (mCommit) {
      	        context.commit();
    	    }
    	} catch (CommitFailure e) {
    		// CommitFailure is turned into the service's own exception type.
    		throw new ZuordnungDBException(e);
    	}
    }

    /**
     * Liefert den Datenbankkontext für diesen Dienst. Unterklassen können
     * ihn anders bestimmen.
     * @return Context
     */
    protected Context getDBContext() {
        // Fetched anew on every call, so every operation runs in the context that is current for
        // the calling code.
        return Context.current();
    }

    public final Connection getConnection() {
        // Reads the connection of whatever context getDBContext gives right now.
        return getDBContext().connection;
    }
    
    /**
     * Enumeration über Ergebnisse, die geschlossen werden kann und einen
     * aufgetretenen Fehler liefert.
     * @param <E> Elementtyp
     */
    public static interface ResultEnumeration<E>
    extends Enumeration<E>
    {
        /**
         * Gibt die belegten Ressourcen frei.
         */
        public void close();
        /**
         * Liefert ggf. einen bei der Enumeration aufgetretenen Fehler.
         * @return der Fehler oder {@code null}
         */
        public Throwable getError();
    }
    
    /**
     * Reinterprets the same Vector instance without copying. Elements added through either
     * reference appear in both.
     */
    private static <E> Vector<E> cast(Vector<? extends E> impl) {
        return (Vector<E>) impl;
    }
}
