/*
 * Replaces the generic preload with one bulk load of Teilgemeinde keys for the fixed Bundesland
 * number passed below, first logging the mapped target class when trace logging is enabled.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.Teilgemeinde;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeilgemeindeSchluesselEntityFactory extends PreloadSchluesselEntityFactory {
	private static final Logger logger = LoggerFactory.getLogger(TeilgemeindeSchluesselEntityFactory.class);
	
	@Override
	public void preload() {
		if (logger.isTraceEnabled()) {
			Class<?> c = entityAdaptor.mapping.targetClass();
			logger.trace("Preload: "+c);
		}
		Teilgemeinde.ladeAlleFuerBundesland(8);
	}

}
