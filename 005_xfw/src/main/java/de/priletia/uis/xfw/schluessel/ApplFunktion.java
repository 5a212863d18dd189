/*
 * Key type derived from AbstractSchluessel that adds only one public string constant.
 */
package de.priletia.uis.xfw.schluessel;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Anwendungsfunktion.
 */
public class ApplFunktion extends AbstractSchluessel {
	public static final String ID = "ID";
}
