/*
 * Holds one assignment between a master business object and a counterpart known by its FWUISID,
 * and maps it to and from Zuordnung records of a ZuordnungsDienst rather than to an entity, which
 * is why the entity hooks are empty and getEntityClass returns null. loadZuordnung fills the
 * fields from a stored record and works out which side the master is on. The setters set mChanges
 * only when a value really changes. saveZuordnung writes the current state as a new record and
 * swaps the two parties when the master is the second one. mapsToZuordnung and getUniqueValue
 * compare or key assignments by counterpart, adding the type and start date when the
 * ObjektartZuordnung defines them.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungAttr;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungNichtGefundenException;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.sql.SqlUtil;
import de.priletia.uis.fw.util.FWUtility;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.GeschaeftsobjektZuordnung;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.util.UniqueValue;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Basisklasse fuer Zuordnungsobjekte.
 * Diese Klasse bildet die Basisklasse zum Kombinieren verschiedener
 * UIS-Objekte, indem eine Beziehung zwischen zwei UIS-Objekten erzeugt wird.
 * Genauso wie die Zuordnungsobjekte aus der Mittelniveau-Schicht sind diese
 * Zuordnungsobjekte semantisch <b>nicht gerichtet</b>, semantisch soll
 * keine Beziehung von einem Objekt zum anderen gemeint sein! Die
 * Reihenfolge der Verbindung ist aber sofort definiert durch die Art des
 * Objektes, von dem die Operation durchgef&uuml;hrt wird.
 */
public abstract class GeschaeftsobjektOZImpl extends GeschaeftsobjektImpl implements GeschaeftsobjektZuordnung {

    private Zeitraum mZeitraum;
    /**
     * Kind of assignment; its hatTyp, hatVon and hatZusatzinfo flags decide which fields are
     * loaded, compared and used in keys.
     */
    private ObjektartZuordnung mObjektartZuordnung = null;
    private final GeschaeftsobjektModell mMaster;
    /**
     * The identity that gets stored. mZugeordnetObj below is an optional in-memory object that
     * updateZugeordnet can refresh it from; that object is dropped whenever the identity is set
     * directly or loaded.
     */
    private FWUISID mZugeordnet;
    private GeschaeftsobjektModell mZugeordnetObj;
    private ObjektInfo mZugeordnetObjektInfo;
    /**
     * Assignment type, or -1 when none is set; getZuordnungstyp turns any negative value into
     * null.
     */
    protected long mTyp;
    /**
     * Set to true once the assignment has been loaded from or written to the service.
     */
    protected transient boolean mPersistent;
    /**
     * Copy of mPersistent taken by backup, so restoreBackup can undo the flag that saveZuordnung
     * sets.
     */
    private transient boolean mPersistentBackup;
    /**
     * True when the master is the first party (UISID1) of the stored record and the counterpart
     * the second; false means the reverse.
     */
    protected boolean mRechteZuordnung = true;
    
    public GeschaeftsobjektOZImpl(GeschaeftsobjektModell master, ObjektartZuordnung azInfo) {
        mMaster = master;
        // mObjektartZuordnung must be set before hatVonBis, which reads it. When the kind has a
        // start date, the validity starts as a Zeitraum built from the current time.
        mObjektartZuordnung = azInfo;
        if (hatVonBis())
            mZeitraum = new Zeitraum(new Date());
    }

    @Override
    public boolean isPersistent() {
        return mPersistent;
    }
    
    @Override
	public final GeschaeftsobjektModell getContainer() {
        return mMaster;
    }
    
    @Override
	public final Zeitraum getGueltigkeit() {
        return mZeitraum;
    }
    
    @Override
	public void setGueltigkeit(Zeitraum t) {
        if (t == mZeitraum) {
            if (t!=null) {
                mZeitraum = t;
                mChanges = true;
            }
            return;
        }
        // A different but equal Zeitraum leaves both the state and the change flag untouched.
        if (mZeitraum!=null && mZeitraum.equals(t))
            return;
        mZeitraum = t;
        mChanges = true;
    }
    
    @Override
    public final ObjektartZuordnung getObjektartZuordnung() {
        return mObjektartZuordnung;
    }

    @Override
	public final FWUISID getZugeordnet() {
        return mZugeordnet;
    }

    public final GeschaeftsobjektModell getZugeordnetObj() {
        return mZugeordnetObj;
    }

    @Override
	public final void setZugeordnet(FWUISID wert) {
        // Returns early only when the value is unchanged and the master is already the first
        // party. Otherwise it takes the value, drops any linked object, which would describe the
        // old counterpart, and resets the direction to master-first.
        if (FWUtility.areEqual(wert, mZugeordnet) && mRechteZuordnung)
            return;
        mZugeordnet = wert;
        mZugeordnetObj = null;
        mRechteZuordnung = true;
        mChanges = true;
    }

    public final void setZugeordnetObj(GeschaeftsobjektModell obj) {
        mZugeordnetObj = obj;
    }

    @Override
	public final void setZuordnungstyp(Integer id) {
        // A null type is stored as -1. For example, setZuordnungstyp(null) after
        // setZuordnungstyp(3) changes mTyp from 3 to -1 and marks a change.
        long newTyp = (id==null) ? -1L : id.longValue();
        if (mTyp == newTyp)
            return;
        mTyp = newTyp;
        mChanges = true;
    }

    @Override
	public final Integer getZuordnungstyp() {
        return (mTyp<0L) ? null : Integer.valueOf((int)mTyp);
    }

    public Integer getInversZuordnungstyp() {
    	return null;
	}

	@Override
	public final void setZugeordnetObjektInfo(ObjektInfo info) {
        // Only the null-to-null case is skipped; any other call marks a change, even with the same
        // info.
        if (mZugeordnetObjektInfo==null && info==null) {
            return;
        }
        mZugeordnetObjektInfo = info;
        mChanges = true;
    }

    @Override
	public final ObjektInfo getZugeordnetObjektInfo() {
        return mZugeordnetObjektInfo;
    }
    
    public final void setTypSchluessel(Schluessel wert) {
        // The key's ID must be a Number, and its long value becomes the type; a null key gives -1.
        long newTyp = (wert==null) ? -1L : ((Number)(wert.getID())).longValue();
        if (mTyp == newTyp)
            return;
        mTyp = newTyp;
        mChanges = true;
    }
    
    public final boolean istRechteZuordnung() {
        return mRechteZuordnung;
    }
    
    public final void setRechteZuordnung(boolean wert) {
        if (wert == mRechteZuordnung)
            return;
        mRechteZuordnung = wert;
        mChanges = true;
    }
    
    @Override
    public void copyFrom(GeschaeftsobjektZuordnung src) {
        // Copies through the setters, so mChanges is set only where a value differs. The direction
        // is not copied, and setZugeordnet may reset it to master-first.
        setZugeordnet(src.getZugeordnet());
        setZugeordnetObjektInfo(src.getZugeordnetObjektInfo());
        setZuordnungstyp(src.getZuordnungstyp());
        setGueltigkeit(src.getGueltigkeit());
    }

    /**
     * Makes this assignment the mirror of obj seen from the other side: same counterpart and
     * validity, the opposite direction, and the type obj reports as its inverse. That inverse is
     * null in this class, so the type is cleared unless a subclass overrides
     * getInversZuordnungstyp.
     */
    public void setInvers(GeschaeftsobjektOZImpl obj) {
        setZugeordnet(obj.getZugeordnet());
        setZugeordnetObj(obj.getZugeordnetObj());
        setZugeordnetObjektInfo(obj.getZugeordnetObjektInfo());
        // Must come after setZugeordnet, which resets the direction to master-first.
        setRechteZuordnung(!obj.istRechteZuordnung());
        Integer typ = obj.getInversZuordnungstyp();
        setZuordnungstyp(typ);
        setGueltigkeit(obj.getGueltigkeit());
    }
    
    public void updateZugeordnet() {
        if (mZugeordnetObj!=null) {
            // Takes the linked object's current identity and marks a change only if it differs
            // from the stored one.
            FWUISID newID = mZugeordnetObj.getFWUISID();
            if (!FWUtility.areEqual(mZugeordnet, newID)) {
                mZugeordnet = newID;
                mChanges = true;
            }
        }
    }
    
    public void loadZuordnung(Zuordnung z) {
        FWUISID masterId = mMaster.getFWUISID();
        // If the master is UISID1, the counterpart is UISID2 and the direction is master-first.
        // Otherwise the master is assumed to be UISID2, without a check.
        if (z.getUISID1().equals(masterId)) {
            mZugeordnet = z.getUISID2();
            mRechteZuordnung = true;
        }
        else {
            mZugeordnet = z.getUISID1();
            mRechteZuordnung = false;
        }

        mObjektartZuordnung = z.getObjektartZuordnung();
        // Type and extra info are read only when the kind supports them; otherwise they become -1
        // and null.
        mTyp = (mObjektartZuordnung.hatTyp()) ? z.getTyp() : -1L;
        
        mZugeordnetObjektInfo = (mObjektartZuordnung.hatZusatzinfo()) ? z.getObjektInfo(mZugeordnet) : null;
        mZugeordnetObj = null;

        mZeitraum = getZeitraum(z);
        
        // The fields now match the record, so nothing counts as changed and the assignment counts
        // as persistent.
        mChanges = false;
        mPersistent = true;
    }

    public Zuordnung saveZuordnung(ZuordnungsDienst dienst) throws FWException {
        // The backup lets restoreBackup bring back the state from before this save, including
        // mPersistent.
        backup();
        mChanges = false;
        GeschaeftsobjektModell master = getContainer();
        // The record is built master-first; attr.swap below reverses it for a master-second
        // assignment.
        ZuordnungAttr attr = new ZuordnungAttr(master.getFWUISID(), getZugeordnet(), mTyp);
        attr.setObjektInfo1(master.getObjektInfo());
        attr.setObjektInfo2(getZugeordnetObjektInfo());
        
        //Wenn der Objektzeitraum durchgestellt wird, Datumsbereiche
        //unbedingt auf SQL-Timstamp-Ranges trimmen, damit die Exact-Referenzen
        //der Lesezugriffe erhalten bleiben.
        Zeitraum zeitraum = getGueltigkeit();
        // Null start or end dates are passed on as null and left alone locally. Non-null dates are
        // overwritten in place, so any other holder of the same Date objects also sees the trimmed
        // time.
        if (zeitraum!=null) {
            Timestamp von = SqlUtil.dateToTimestamp(zeitraum.getVon());
            Timestamp bis = SqlUtil.dateToTimestamp(zeitraum.getBis());
            attr.setVon(von);
            attr.setBis(bis);
            
            //Lokale Referenzen auf die Vor- und Bisdaten auch trimmen. Sonst
            //stimmen diese nicht mit den gespeicherten Daten ueberein.
            if (von!=null)
                zeitraum.getVon().setTime(von.getTime());
            if (bis!=null)
                zeitraum.getBis().setTime(bis.getTime());
        }
        // Example: for a master-second assignment the attributes start as (master, counterpart)
        // and are swapped, so the stored record reads (counterpart, master). loadZuordnung reads
        // that back with mRechteZuordnung false.
        if (!mRechteZuordnung) {
            attr.swap();
        }
        ObjektartZuordnung oaz = getObjektartZuordnung();
        // Always creates a new record; replacing an existing one goes through updateZuordnung.
        Zuordnung result = dienst.neueZuordnung(oaz, attr);
        mPersistent = true;
        return result;
    }

    public Zuordnung updateZuordnung(ZuordnungsDienst dienst, Zuordnung z) throws FWException {
        try {
            // The old record is deleted first and a missing one is ignored, so the outcome is
            // always a newly created record.
            dienst.loescheZuordnung(z);
        }
        catch (ZuordnungNichtGefundenException ex) {
        }
        return saveZuordnung(dienst);
    }

    public boolean needsUpdateMappedZuordnung() {
        return true;
    }

    public boolean mapsToZuordnung(Zuordnung z) {
        // Uses the comparison that ignores the record's direction by default.
        return mapsToZuordnungNoCheckPos(z);
    }

    protected boolean mapsToZuordnungNoCheckPos(Zuordnung z) {
        if (!((Object) mObjektartZuordnung).equals(z.getObjektartZuordnung()))
            return false;
        // The type is compared only when the kind has one, since loadZuordnung leaves mTyp at -1
        // otherwise.
        if (primaryKeyIncludesTyp()) {
            if (z.getTyp() != mTyp)
                return false;
        }
        FWUISID masterId = mMaster.getFWUISID();
        // Without both a master ID and a counterpart, no record matches.
        if (masterId!=null && mZugeordnet!=null) {
            // The UISID that z returns for the master must equal the counterpart. Unlike
            // mapsToZuordnungCheckPos, the record's direction is not checked here.
            FWUISID uisid = z.getAndereUISID(masterId);
                if (uisid!=null && uisid.equals(mZugeordnet)) {
                // The start date is compared only when the kind has one, using the Date read back
                // from the stored timestamp.
                if (primaryKeyIncludesVon()) {
                    Date vonZ = getVon(z);
                    Zeitraum zeitraum = getGueltigkeit();
                    Date von = (zeitraum==null) ? null : zeitraum.getVon();
                    if (!FWUtility.areEqual(von, vonZ))
                        return false;
                }
                return true;
            }
        }
        return false;
    }
    
    protected boolean mapsToZuordnungCheckPos(Zuordnung z) {
        if (!((Object) mObjektartZuordnung).equals(z.getObjektartZuordnung()))
            return false;
        if (primaryKeyIncludesTyp()) {
            if (z.getTyp() != mTyp)
                return false;
        }
        FWUISID masterId = mMaster.getFWUISID();
        if (masterId!=null && mZugeordnet!=null) {
            if (primaryKeyIncludesVon()) {
                Date vonZ = getVon(z);
                Zeitraum zeitraum = getGueltigkeit();
                Date von = (zeitraum==null) ? null : zeitraum.getVon();
                if (!FWUtility.areEqual(von, vonZ))
                    return false;
            }
            // Example: with mRechteZuordnung true, a record (master, X) matches counterpart X, but
            // (X, master) does not.
            return (mRechteZuordnung) 
                        ? z.getUISID1().equals(masterId) && z.getUISID2().equals(mZugeordnet)
                        : z.getUISID2().equals(masterId) && z.getUISID1().equals(mZugeordnet);
        }
        return false;
    }

    protected Date getVon(Zuordnung z) {
        ZuordnungAttr attr = z.getAttributes();
        return SqlUtil.dateFromTimestamp(attr.getVon());
    }
    
    protected Zeitraum getZeitraum(Zuordnung z) {
        ZuordnungAttr attr = z.getAttributes();
        Date von = SqlUtil.dateFromTimestamp(attr.getVon());
        Date bis = SqlUtil.dateFromTimestamp(attr.getBis());
        Zeitraum zeitraum;
        // Any exception from building the Zeitraum yields null instead of making the load fail.
        try {
            zeitraum = new Zeitraum(von, bis);
        }
        catch (Exception ex) {
            zeitraum = null;
        }
        return zeitraum;
    }
    
    @Override
    public Object getUniqueValue() {
    	if (mZugeordnet==null)
    		return null;
        boolean typ = primaryKeyIncludesTyp();
        boolean von = primaryKeyIncludesVon();
        // Example: for a kind with neither type nor start date, the key is the counterpart alone,
        // so two assignments to the same counterpart collide. With a type, the keys for types 1
        // and 2 differ.
        if (!typ && !von)
            return mZugeordnet;
        // Parts that don't apply are null, so a composite key always has the same three slots.
        Object typValue = (typ) ? Long.valueOf(mTyp) : null;
        Date vonValue = null;
        if (von) {
            Zeitraum z = getGueltigkeit();
            vonValue = (z==null) ? null : z.getVon();
        }
        return new UniqueValue(mZugeordnet, typValue, vonValue);
    }
    
    @Override
	public boolean hatTyp() {
        return mObjektartZuordnung.hatTyp();
    }

    @Override
	public boolean hatVonBis() {
        return getObjektartZuordnung().hatVon();
    }

    /**
     * Kept separate from hatTyp and hatVonBis so that subclasses can change what takes part in
     * matching and keys on its own.
     */
    protected boolean primaryKeyIncludesTyp() {
        return mObjektartZuordnung.hatTyp();
    }

    protected boolean primaryKeyIncludesVon() {
        return getObjektartZuordnung().hatVon();
    }

    /**
     * Empty, because the data lives in Zuordnung records, not in an entity.
     */
    @Override
    protected final void loadFromEntitaet(FWEntitaet entity) throws FWException {
    }

    @Override
    protected final void saveToEntitaet(FWEntitaet e, boolean isNew) throws FWException {
    }

    @Override
    protected final Class<? extends FWEntitaet> getEntityClass() {
    	// With no entity class, the inherited createEntitaet returns null and retrieveEntitaet(id)
    	// goes to throwRetrieveUnsupported.
    	return null;
    }
    
    @Override
    protected void backup() {
    	// super.backup runs first, and restoreBackup undoes the steps in reverse order.
    	super.backup();
    	mPersistentBackup = mPersistent;
    }

    @Override
    protected void restoreBackup() {
    	mPersistent = mPersistentBackup;
    	super.restoreBackup();
    }
}
