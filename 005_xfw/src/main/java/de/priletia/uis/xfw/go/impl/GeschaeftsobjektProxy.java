/*
 * Stands in for a business object known only by its numeric ID. Its identity comes from that ID
 * and the subclass's FWObjektArt, while container, validity and management info are delegated on
 * each call to the object that loadGeschaeftsobjekt returns.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.Zeitraum;

/**
 * Proxy fuer ein Geschaeftsobjekt.
 */
public abstract class GeschaeftsobjektProxy extends AbstractGeschaeftsobjekt {

    private long id_;
    /**
     * Derived from id_ and rebuilt on demand; not serialized.
     */
    private transient FWUISID uisid_;

    /**
     * Erfrage FWObjektArt vom Proxy-Objekt.
     */
    public abstract FWObjektArt getFWObjektArt();
    
    /**
     * Liefert ID im Proxy.
     */
    public final FWUISID getFWUISID() {
    	// Rebuilt whenever it is missing or its number no longer equals id_; for example, after
    	// setId(7) a cached ID with number 5 is replaced. The check is repeated inside the lock so
    	// that threads racing past the first check build it only once.
    	if (uisid_==null || uisid_.getNr()!=getId()) {
    		synchronized(this) {
    	    	if (uisid_==null || uisid_.getNr()!=getId()) {
	    	    	uisid_ = new FWUISID(getFWObjektArt(), getId());
    	    	}
    		}
    	}
    	return uisid_;
    }

    /**
     * Laedt Geschaeftsobjekt unterhalb des Proxies.
     */
    protected abstract Geschaeftsobjekt loadGeschaeftsobjekt();
    
    public final void setId(long id) {
        id_ = id;
    }
    
    public final long getId() {
        return id_;
    }
    
    @Override
	public final Geschaeftsobjekt getContainer() {
        return loadGeschaeftsobjekt().getContainer();
    }
    
    @Override
	public final Zeitraum getGueltigkeit() {
        return loadGeschaeftsobjekt().getGueltigkeit();
    }
    
    @Override
	public final void setGueltigkeit(Zeitraum t) {
        loadGeschaeftsobjekt().setGueltigkeit(t);
    }
    
    @Override
	public final de.priletia.uis.xfw.go.Verwaltungsinfo getVerwaltungsinfo() {
        return loadGeschaeftsobjekt().getVerwaltungsinfo();
    }

    @Override
    public final Object getID() {
        // Returns the numeric ID boxed as a Long.
        return getId();
    }

}
