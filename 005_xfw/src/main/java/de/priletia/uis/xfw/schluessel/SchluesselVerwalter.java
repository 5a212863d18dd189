/*
 * Single shared instance that acts on the key factories and caches of the current database
 * context. enablePreload walks the schema's entity mappings and sets the preload flag on each
 * PreloadSchluesselEntityFactory; flushKeys empties the entity factories, the SchluesselProvider
 * and the list models, either for all keys or for one key class. Both rely on Context.current()
 * returning a context.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.EntityFactory;
import de.priletia.uis.fw.dbconnect.EntityMapping;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.modell.SchluesselEntityFactory;
import de.priletia.uis.fw.gui.SchluessellisteListModel;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;

import java.util.Enumeration;

/**
 * Verwalter für Schlüssel, z.B. zum Nachladen von Schlüsseln.
 */
public class SchluesselVerwalter {
	/**
	 * Built once when the class is initialised, through Environment rather than by a direct
	 * constructor call.
	 */
	private static final SchluesselVerwalter mInstance = 
		Environment.getInstance().instantiate(SchluesselVerwalter.class);
	
	
	public static SchluesselVerwalter getInstance() { 
		return mInstance; 
	}
	
	
	/**
	 * Abstract mappings are skipped, and only factories that are PreloadSchluesselEntityFactory
	 * instances get the flag; factories of other types are left untouched.
	 */
	protected void enablePreload(boolean enable) {
		Context context = Context.current();
		if (context == null) {
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}
		Enumeration<EntityMapping> en = context.schema.entities().elements();
		while (en.hasMoreElements()) {
			EntityMapping em = en.nextElement();
			if (em.getAbstract()) { continue; }

			EntityFactory factory = context.factoryFor(em.targetClass());
			if (factory instanceof PreloadSchluesselEntityFactory) {
				((PreloadSchluesselEntityFactory)factory).setPreloadEnabled(enable);
			}
		}
	}

	
	/**
	 * Preloading is only switched on here; the actual loading happens later, on the first access
	 * through each factory.
	 */
	public void preloadKeys(Aktivitaet akt) throws FWException {
		enablePreload(true);
	}
	
	/**
	 * Reloading is done by flushing, so keys are fetched again when they are next accessed.
	 */
	public void reloadKeys(Aktivitaet akt) throws FWException {
		flushKeys();
	}
	
	/**
	 * Flushes every SchluesselEntityFactory in the context, which for preloading factories also
	 * clears the loaded flag, and then the caches of the provider and of every list model.
	 */
	public void flushKeys() {
		Context context = Context.current();
		if (context == null) {
			throw new FWError("Kein Datenbank-Kontext vorhanden");
		}
		context.forEachEntityFactory(factory -> {
			if (factory instanceof SchluesselEntityFactory) {
				((SchluesselEntityFactory)factory).flush();
			}
		});
		
		SchluesselProvider.getInstance().flushAll();
		
		SchluessellisteListModel.flushAll();
	}
	
	/**
	 * Flush limited to one key class; the list model is flushed only when a list class is given,
	 * and null skips that step.
	 */
	public void flushKeys(Class<? extends Schluessel> keyClass, Class<? extends Schluesselliste> keyListClass) {
		EntityFactory factory = Context.current().factoryFor(keyClass);
		if (factory instanceof SchluesselEntityFactory) {
			((SchluesselEntityFactory)factory).flush();
		}

		SchluesselProvider.getInstance().flush(keyClass);
		
		if (keyListClass != null) { 
			SchluessellisteListModel.flush(keyListClass);
		}
	}

}
