/*
 * Orders Benutzerobjekt instances by name through the shared StringComparator. One stateless
 * instance sits in the static field and getInstance hands it out, while the private constructor
 * keeps other instances from being made.
 */
package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.util.StringComparator;

import java.util.Comparator;

/**
 * Vergleicht Benutzerobjekte nach ihrem Namen (deutsche Sortierung, <code>null</code> zuerst).
 * 
 * @see BdoArtNameComparator
 */
public final class BdoComparator implements Comparator<Benutzerobjekt> {

	private static final BdoComparator singleton = new BdoComparator();

	public static BdoComparator getInstance() {
		return singleton;
	}

	private BdoComparator() {
	}

	@Override
	public int compare(Benutzerobjekt o1, Benutzerobjekt o2) {
		// Only the names decide the order, and getName is called on both objects, so neither may
		// be null.
		return StringComparator.getInstance().compare(o1.getName(), o2.getName());
	}
}
