/*
 * Replaces the generic preload with one bulk load of Gemeinde keys for the fixed Bundesland number
 * passed below, first logging the mapped target class when trace logging is enabled.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Gemeinde;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity-Factory für Gemeinde-Schlüssel.
 */
public class GemeindeSchluesselEntityFactory extends PreloadSchluesselEntityFactory {
	private static final Logger logger = LoggerFactory.getLogger(GemeindeSchluesselEntityFactory.class);
	
	@Override
	public void preload() {
		if (logger.isTraceEnabled()) {
			Class<?> c = entityAdaptor.mapping.targetClass();
			logger.trace("Preload: "+c);
		}
		Gemeinde.ladeAlleFuerBundesland(8);
	}

}
