/*
 * Preloads by fetching the TK25 key list from the SchluessellisteProvider and requesting all its
 * entries unsorted; the returned array is not kept, so only the call itself matters for
 * preloading.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.TK25Schluesselliste;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KartenblattSchluesselEntityFactory extends PreloadSchluesselEntityFactory {
	private static final Logger logger = LoggerFactory.getLogger(KartenblattSchluesselEntityFactory.class);

	@Override
	public void preload() {
		if (logger.isTraceEnabled()) {
			Class<?> c = entityAdaptor.mapping.targetClass();
			logger.trace("Preload: "+c);
		}
		// The cast relies on the provider returning an instance of the requested list class.
		TK25Schluesselliste tk25Schluesselliste = 
				(TK25Schluesselliste)SchluessellisteProvider.getInstance()
					.getSchluesselliste(TK25Schluesselliste.class);

		tk25Schluesselliste.holeAlleUnsortiert();
	}

}
