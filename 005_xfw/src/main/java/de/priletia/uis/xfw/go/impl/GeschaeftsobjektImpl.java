package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.xfw.UncheckedFWException;
import de.priletia.uis.xfw.go.Pers;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Prinzipielle Implementation eines Geschaeftsobjektes, das basierend
 * auf einer Entitaet entsteht.
 * 
 * Eine solche Entitaet wird identifiziert durch einen Typ (<code>getEntityClass()</code>) 
 * und eine Entitaets-ID (<code>getID()</code>).
 */
public abstract class GeschaeftsobjektImpl extends AbstractGOModell {
    static final long serialVersionUID = 5949264952444059474L;

    /**
     * Transient, so a deserialized object always starts with caching off until
     * useEntitaetCache(true) is called again.
     */
    private transient EntitaetCache mEntitaetCache = null;
    

    /**
     * Laden der Daten zur aktuellen ID.
     * @exception FWEntitaetNichtGefundenException Entaet nicht gefunden.
     * @exception FWException Allgemeiner Fehler im System auf der Datenbankebene.
     */
    public final void load() throws FWEntitaetNichtGefundenException, FWException {
        Object id = getID();
        // Without an ID the entity is fetched through retrieveEntitaet(), which may use the cache,
        // and then loaded by its own ID. If nothing is found, nothing is loaded and no exception
        // is thrown.
        if (id == null) {
            // Wenn keine ID gesetzt ist, ueber Entitaetscache holen.
        	FWEntitaet entity = retrieveEntitaet();
            if (entity != null) {
                load(entity.getID());
            }
        }
        else {
            reload();
        }
    }
    
    /**
     * Gibt die aktuelle retrieved Entitaet zurueck. Ist der Cache mit
     * <code>useEntitaetCache(true)</code> aktiviert, wird sie dort zwischengespeichert,
     * ansonsten wird jedes Mal <code>retrieveEntitaetImpl()</code> durchgef&uuml;hrt.
     */
    public final FWEntitaet retrieveEntitaet() throws FWException {
        // The fill flag, not a null check, decides a hit, so a cached null result also counts as
        // filled and is returned without another call to retrieveEntitaetImpl().
        if (mEntitaetCache != null && mEntitaetCache.isFilled()) {
            return mEntitaetCache.get();
        }
        FWEntitaet o = retrieveEntitaetImpl();
        // The cache is only filled when retrieveEntitaetImpl() returns normally. An exception
        // leaves the cache empty.
        if (mEntitaetCache != null) {
            mEntitaetCache.put(o);
        }
        return o;
    }

    /**
     * Wie <code>retrieveEntitaet()</code>, es wird aber nur ein <code>{@link UncheckedFWException}</code> geworfen.
     */
    public final FWEntitaet retrieveEntitaetNoEx() {
        try {
            return retrieveEntitaet();
        }
        catch (FWException ex) {
            throw new UncheckedFWException(ex);
        }
    }

    /**
     * Aktiviert oder deaktiviert die Entitaetsholen-Caching-Methode von der Geschaeftsobjekt-Ebene.
     */
    public void useEntitaetCache(boolean enable) {
        // Enabling always creates a new, empty cache, so calling it again with true drops any
        // entity cached so far.
        if (enable) {
            mEntitaetCache = new EntitaetCache();
        }
        else {
            mEntitaetCache = null;
        }
    }

    /**
     * Gibt an, ob Entitaet Chaching aktiviert ist oder nicht.
     */
    public boolean getUseEntitaetCache() {
        return mEntitaetCache!=null;
    }
    
    public void flushEntitaetCache() {
        if (mEntitaetCache != null)
            mEntitaetCache.flush();
    }

    /**
     * Wie <code>getEntitaet()</code>, es wird aber nur ein <code>{@link UncheckedFWException}</code> geworfen.
     */
    public final FWEntitaet getEntitaetNoEx() {
        try {
            return getEntitaet();
        }
        catch (FWException ex) {
            throw new UncheckedFWException(ex);
        }
    }

    /**
     * Fuehrt die eigentliche L&ouml;schoperation aus und leert danach
     * den Entitaets-Cache.
     */
    @Override
    protected void deleteImpl() throws FWException {
        // The cache is flushed only after the delete succeeded. If super.deleteImpl() throws, the
        // cached entity stays.
        super.deleteImpl();
        flushEntitaetCache();
    }

    /**
     * Speichern der Daten auf die gesetzte ID oder zur neu erzeugten ID.
     * @exception FWEntitaetNichtGefundenException Entaet nicht gefunden.
     * @exception FWException Allgemeiner Fehler im System auf der Datenbankebene.
     */
    @Override
    protected void saveImpl(Object idParent) throws FWEntitaetNichtGefundenException, FWException {
    	// As in deleteImpl(), the flush happens after the save, so the next retrieveEntitaet()
    	// fetches the stored state again.
    	super.saveImpl(idParent);
        flushEntitaetCache();
    }
    
    @Override
    public final Class<? extends FWEntitaet> getEntitaetClass() {
        return getEntityClass();
    }

    /**
     * Wirft eine <code>FWEntitaetNichtGefundenException</code> fuer die angegebene ID.
     * @post Wirft immer eine Exception.
     */
    @Override
    protected void throwEntitaetNichtGefunden(Object id) throws FWEntitaetNichtGefundenException {
        // This is an anonymous subclass, so only the message text is fixed here; the ID and the
        // entity class still go to the exception.
        throw new FWEntitaetNichtGefundenException(id, getEntitaetClass()) {

			private static final long serialVersionUID = -5386103548027924990L;

        	@Override
			public String getMessage() {
                return "Objekt nicht in der Datenbank gefunden.";
            }
            
        };
    }

    /**
     * Holt die Entitaet ab.
     * 
     * Diese Implementierung wirft immer eine <code>UnsupportedOperationException</code>
     * und muss von Subklassen ueberschrieben werden.
     */
    protected FWEntitaet retrieveEntitaetImpl() throws FWException {
        // Diese Methode muss ueberdeckt werden, um zu funktionieren,
        // wir fuehren deshalb eine UnsupportedOperation aus. Wenn diese
        // Methode nicht verwendet wird, ist es auch unnoetig ihr zu
        // folgen.
        throw new UnsupportedOperationException("retrieveEntitaetImpl");
    }

    /* (non-Javadoc)
     * @see de.priletia.uis.xfw.go.impl.AbstractGOModell#createEntitaet()
     */
    @Override
	protected FWEntitaet createEntitaet() {
		Class<? extends FWEntitaet> entityClass = getEntityClass();
		// A subclass that returns null from getEntityClass() gets no entity instead of an
		// exception here.
		return (entityClass==null) ? null : Pers.create(entityClass);
	}

    /**
     * Overriden, um die Spezialbehandlung in Pers zu aktivieren.
     */
    @Override
	protected FWEntitaet retrieveEntitaet(Object id) throws FWException {
		Class<? extends FWEntitaet> entityClass = getEntityClass();
		// Without an entity class, throwRetrieveUnsupported() is expected to end the call before
		// Pers.retrieve is reached.
		if (entityClass==null)
			throwRetrieveUnsupported();
    	return Pers.retrieve(entityClass, id);
	}

    /**
     * Overriden, um die Spezialbehandlung in Pers zu aktivieren.
     */
    @Override
	protected void updateEntitaet(FWEntitaet entity) throws FWException {
		Pers.update(entity);
	}
	
    /**
     * Overriden, um die Spezialbehandlung in Pers zu aktivieren.
     */
    @Override
	protected void insertEntitaet(FWEntitaet entity) throws FWException {
		Pers.insert(entity);
	}
	
    /**
     * Overriden, um die Spezialbehandlung in Pers zu aktivieren.
     */
    @Override
	protected void deleteEntitaet(FWEntitaet entity) throws FWException {
		Pers.delete(entity);
	}
	
    /**
     * Overriden, um die Spezialbehandlung in Pers zu aktivieren und FWTransactionAbortedExceptions
     * zu behandeln.
     */
    @Override
	protected void runTransaction(FWTransaction t) throws FWException {
		try {
			Pers.runTransaction(t);
		} catch (FWTransactionAbortedException ex) {
			// Aborted transactions are passed to handleException(), which unwraps the cause that
			// was thrown inside the transaction.
			handleException(ex);
		}
	}
    
    /**
     * Behandelt eine <code>FWTransactionAbortedException</code>.
     */
    protected void handleException(FWTransactionAbortedException ex) throws FWException {
		Throwable t = ex.getOriginal();
		// One UncheckedFWException layer is removed, so an FWException thrown through the NoEx
		// methods comes back as a checked FWException. Any other cause rethrows the abort
		// exception itself.
		if (t instanceof UncheckedFWException) 
			t = t.getCause();
		if (t instanceof FWException) {
			throw (FWException)t;
		}
		throw ex;
    }

    protected abstract Class<? extends FWEntitaet> getEntityClass();
    
    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
    	super.writeExternal(out);
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    	super.readExternal(in);
    }

    
    /**
     * Holds at most one entity plus a fill flag. flush() only resets the flag, so the old
     * reference stays reachable until the next put().
     */
    private static class EntitaetCache {
        public FWEntitaet get() {
            return mEntity;
        }
        public boolean isFilled() {
            return mFilled;
        }
        public void flush() {
            mFilled = false;
        }
        public void put(FWEntitaet e) {
            mEntity = e;
            mFilled = true;
        }
        private boolean mFilled;
        private FWEntitaet mEntity;
    }

}
