package de.priletia.uis.xfw.go.bdo;

import java.util.Comparator;

/**
 * Vergleicht Benutzerobjekte zuerst nach ihrer BDO-Art und bei gleicher Art dann nach Namen.
 */
public class BdoArtNameComparator implements Comparator<Benutzerobjekt> {
	
	@Override
	public int compare(Benutzerobjekt o1, Benutzerobjekt o2) {
		// BDOs are ordered by type first. For equal types, BdoComparator decides the order.
		int res = o1.getObjektArt().compareTo(o2.getObjektArt());
		if (res != 0) {
			return res;
		}
		return BdoComparator.getInstance().compare(o1, o2);
	}
	
}
