/*
 * Entity factory that, once preloading is switched on, loads all keys of its mapped class a single
 * time before the first unique lookup, retrieve or reference call is passed to the superclass. The
 * flag mLoaded records that the preload has started; flush clears it so the next access preloads
 * again. SchluesselVerwalter switches preloading on for every such factory in the current context.
 * Subclasses override preload to load their keys another way.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dbconnect.Entity;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity-Factory, die beim ersten Zugriff einmalig alle Schlüssel vorlädt,
 * sofern das Vorladen aktiviert ist.
 */
public class PreloadSchluesselEntityFactory extends SchluesselEntityFactory {
	private static final Logger logger = LoggerFactory.getLogger(PreloadSchluesselEntityFactory.class);
	
	private boolean mLoaded;
	private boolean mPreloadEnabled;
	
	public PreloadSchluesselEntityFactory() {
	}

	public void flush() {
		super.flush();
		
		// Resetting the flag lets the next access repeat the preload once the caches have been
		// emptied.
		mLoaded = false;
	}

	public final void setPreloadEnabled(boolean enable) { 
		mPreloadEnabled = enable;
	}
	
	public final boolean isPreloadEnabled() { 
		return mPreloadEnabled;
	}

	@Override
	public Entity doRetrieveUnique(Object primaryKey) {
		checkPreload(primaryKey);
		return super.doRetrieveUnique(primaryKey);
	}

	@Override
	public void doRetrieve(Entity e) {
		checkPreload();
		super.doRetrieve(e);
	}

	@Override
	public Entity typedReferenceTo(Object aPrimaryKey) {
		checkPreload(aPrimaryKey);
		return super.typedReferenceTo(aPrimaryKey);
	}

	/**
	 * Preloads only when enabled, not yet started, the key is non-null and the key is missing from
	 * the object cache; a cache hit returns without setting the flag, so a later miss can still
	 * trigger the preload.
	 */
	protected void checkPreload(Object primaryKey) {
		if (!mPreloadEnabled) { return; }
		if (mLoaded) { return; }

		if (primaryKey == null) { return; }
		
		if (objectCache.lookUp(primaryKey) != null) { return; }

		// The flag is set before preload runs, so a preload that throws is only logged and is not
		// retried until flush.
		mLoaded = true;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Preloading: "+getEntityClass());
			}
			preload();
		}
		catch (Throwable t) {
			handlePreloadError(t);
		}
	}

	/**
	 * Variant for retrieving an existing entity, where there is no key to check against the cache.
	 */
	protected void checkPreload() {
		if (!mPreloadEnabled) { return; }
		if (mLoaded) { return; }

		mLoaded = true;
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("Preloading: "+getEntityClass());
			}
			preload();
		}
		catch (Throwable t) {
			handlePreloadError(t);
		}
	}

	/**
	 * Loads all keys through SchluesselProvider only when the mapped class is a Schluessel type;
	 * for any other class nothing is loaded.
	 */
	protected void preload() throws Exception {
		Class<?> c = getEntityClass();
		if (Schluessel.class.isAssignableFrom(c)) {
			SchluesselProvider.getInstance().loadAlleSchluessel(c.asSubclass(Schluessel.class));
		}
	}

	private Class<?> getEntityClass() {
		return entityAdaptor.mapping.targetClass();
	}

	private void handlePreloadError(Throwable t) {
		if (logger.isWarnEnabled()) {
			logger.warn("Error when preloading: "+ getEntityClass(), t);
		}
	}
}
