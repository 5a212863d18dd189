/*
 * Concrete assignment element that hands its master and object-kind assignment straight to
 * GeschaeftsobjektOZImpl and adds no behaviour.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

public class DefaultZuordnungImpl extends GeschaeftsobjektOZImpl {

	public DefaultZuordnungImpl(GeschaeftsobjektModell master, ObjektartZuordnung oaz) {
		
		super(master, oaz);
	}
}
