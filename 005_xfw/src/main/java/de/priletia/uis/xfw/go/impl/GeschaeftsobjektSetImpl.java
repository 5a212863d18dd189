/*
 * Keeps the current members of a set of business objects plus a list of removed members, and
 * tracks whether the set changed. Membership changes set mChanges, and hasChanged and getChanged
 * also ask each current member. backup saves the removed list and the flag. confirm(false)
 * restores them, then confirm passes the outcome to every current and removed member.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Introduces the handling of changed object attributes.
 *
 * @param <G> Type of the geschaeftsobjekt objects.
 */
public abstract class GeschaeftsobjektSetImpl<G extends GeschaeftsobjektModell> extends AbstractGeschaeftsobjektSet<G> {

    /**
     * Current members; getAllList returns this live Vector, not a copy.
     */
    private Vector<G> mElements = new Vector<G>();
    /**
     * Removed members, kept so that confirm can still reach them; addObj takes an element back
     * out.
     */
    private Vector<G> mDeleted = new Vector<G>();
    protected boolean mChanges = false;

    protected transient boolean mBackupExists = false;
    private Vector<G> mDeletedBackup;
    private boolean mChangesBackup;
    
    @Override
    public List<G> getAllList() {
        return mElements;
    }

    @Override
    public final List<G> getDeleted() {
        return new ArrayList<G>(getDeletedElements()); 
    }
    
    @Override
    public void deleteObj(Geschaeftsobjekt deleteMe) {
        // Only an element actually present is moved to mDeleted, so deleting it twice records it
        // once.
        if (mElements.removeElement(deleteMe)) {
            mChanges = true;
            mDeleted.addElement((G)deleteMe);
        }
    }
    
    @Override
    public void deleteAll() {
        for (Iterator<G> it = mElements.iterator(); it.hasNext(); ) {
            Object elem = (Object) it.next();
            mDeleted.addElement((G)elem);
        }
        // Replaced by a new Vector rather than cleared, so lists obtained earlier from getAllList
        // keep the old members.
        mElements = new Vector<G>();
        mChanges = true;
    }
    
    @Override
    public void addObj(G addMe) {
        // Adding an element already present changes nothing; adding a deleted one back removes it
        // from mDeleted.
        if (!mElements.contains(addMe)) {
            mChanges = true;
            mElements.addElement(addMe);
            mDeleted.removeElement(addMe);
        }
    }

    @Override
    public final G createObj() {
        return createElement();
    }
    
    protected final Vector<G> getElements() {
        return mElements;
    }
    
    public boolean hasChanged() {
        if (mChanges)
            return true;
        // Members are checked only when the set's own flag is false; removed members are not
        // asked.
        for (Iterator<G> it = mElements.iterator(); it.hasNext(); ) {
            Object elem = (Object) it.next();
            if (hasChanged((G)elem))
                return true;
        }
        return false;
    }

    public void setChanged() {
    	mChanges = true;
    }
    
    public final List<G> getChanged() {
    	List<G> result = new ArrayList<G>(size());
    	for (Iterator<G> it = getElements().iterator(); it.hasNext(); ) {
    		G elem = (G) it.next();
    		if (hasChanged(elem))
    			result.add(elem);
    	}
    	return result;
    }
    
    /**
     * Wird immer mit Geschaeftsobjekt-Elementen aufgerufen,
     * die nicht <b>null</b> sind.
     * 
     * @pre obj!=null
     */
    protected boolean hasChanged(G obj) {
        return obj.hasChanged();
    }
    
    protected void confirm(G obj, boolean positiv) {
        obj.confirm(positiv);
    }
    
    protected abstract G createElement();

    /**
     * The given Vector is used directly, and the deleted list and change flag start out empty.
     */
    protected void initElements(Vector<G> v) {
        mElements = v;
        mDeleted = new Vector<G>();
        mChanges = false;
    }
    
    protected final Vector<G> getDeletedElements() {
        return mDeleted;
    }

    public void confirm(boolean positiv) {
        // The backup is used once: a negative outcome restores it, and a positive one discards it.
        if (mBackupExists) {
            if (!positiv) {
                restoreBackup();
            }
            mBackupExists = false;
        }
        for (Iterator<G> it = mElements.iterator(); it.hasNext(); ) {
            Object elem = (Object) it.next();
            confirm((G)elem, positiv);
        }
        for (Iterator<G> it = mDeleted.iterator(); it.hasNext(); ) {
            Object elem = (Object) it.next();
            confirm((G)elem, positiv);
        }
    }

    protected void backup() {
        // The deleted list is saved as a shallow clone, sharing the element objects, together with
        // the change flag.
        mDeletedBackup = (Vector<G>)mDeleted.clone();
        mChangesBackup = mChanges;
        mBackupExists = true;
    }

    protected void restoreBackup() {
        mDeleted = mDeletedBackup;
        mChanges = mChangesBackup;
    }
}
