/*
 * Detail set of assignments for one master, fixed to a single object-kind assignment that both new
 * elements and the query filter receive.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

/**
 * Default-Implementierung für Zuordnungen.
 *
 * Bei Bedarf von speziellen GOs abzuleiten.
 */
public class DefaultZuordnungenImpl extends GODetailSetOZImpl<DefaultZuordnungImpl> {

	/**
	 * Set once in the constructor and passed to every element created and to the filter.
	 */
	private ObjektartZuordnung mObjektartZuordnung = null;

	public DefaultZuordnungenImpl(GeschaeftsobjektModell master, ObjektartZuordnung oaz) {

		super(master);
		mObjektartZuordnung = oaz; 
	}
		
	@Override
	protected DefaultZuordnungImpl createElement() {

		return new DefaultZuordnungImpl(getMaster(), mObjektartZuordnung);
	}

	@Override
	protected ZuordnungenFilter initFilter() {

		return new ZuordnungenFilter().setObjektartZuordnung(mObjektartZuordnung);
	}

}
